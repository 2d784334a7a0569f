package payflow;

import android.app.Activity;

import com.renvero.yapsdk.yap.model.TranOdr;

import java.lang.ref.WeakReference;

import app.data.TranService;

/** What a start of an order needs to go on once the pay config is known. */
public class TranOptionCallback {
    public final TranService service;
    public final WeakReference<Activity> activityRef;
    /**
     * Held strongly next to activityRef, so this object keeps the activity alive as long as it
     * lives.
     */
    public final Activity activity;
    public final TranOdr odr;
    public final int requestCode;

    public TranOptionCallback(TranService service, WeakReference<Activity> activityRef, Activity activity, TranOdr odr,
                              int requestCode) {
        this.service = service;
        this.activityRef = activityRef;
        this.activity = activity;
        this.odr = odr;
        this.requestCode = requestCode;
    }
}
