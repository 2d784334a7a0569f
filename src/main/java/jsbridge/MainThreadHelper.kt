/*
 * Routes work onto the Android main thread through one lazily created Handler bound to the main
 * looper.
 */
package jsbridge

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue

object MainThreadHelper {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun postIdleHandler(handler: MessageQueue.IdleHandler) {
        // Posting first makes sure the idle handler goes into the main queue, because
        // Looper.myQueue returns the queue of the calling thread.
        mainHandler.post {
            //runs in main looper thread
            Looper.myQueue().addIdleHandler(handler)
        }
    }

    fun runOnMainThread(runnable: Runnable) {
        // On the main thread already, the runnable runs synchronously instead of being queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        }
        else {
            mainHandler.post(runnable)
        }
    }
}
