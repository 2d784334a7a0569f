/*
 * Receives the binder in the connection callback and puts it in a one-slot queue, so another
 * thread can block on that queue until the service connects.
 */
package adid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Hands the advertising-id service's binder to the waiting thread. */
public class AdServiceConnection implements ServiceConnection {
    public boolean used;
    /**
     * With capacity 1, offer drops a second binder instead of blocking the main thread.
     */
    public final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
