// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not part of this project).
// No GL view and no native library: runOnGLThread posts the runnable to the UI thread, in order, where the
// engine would queue it on its GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable r) {
        // Runs only when a test idles the main looper.
        handler.post(r);
    }
}
