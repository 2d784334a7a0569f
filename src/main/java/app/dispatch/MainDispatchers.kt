/*
 * Supplies the main-thread dispatcher and builds asynchronous Handlers by reflection. Main is null
 * if building the handler or dispatcher throws.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper

@Suppress("DEPRECATION", "SameParameterValue")
object MainDispatchers {
    @JvmField
    val Main: MainDispatcherBase? = runCatching { HandlerDispatcher(Looper.getMainLooper().createHandler(async = true)) }.getOrNull()

    @JvmStatic
    fun Looper.createHandler(async: Boolean): Handler {
        return if (!async) Handler(this) else {
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28, the static Handler.createAsync is called by reflection, which is
                // why the receiver passed is null.
                val createAsync = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                createAsync(null, this) as Handler
            } else {
                try {
                    // Below API 28, the (Looper, Callback, Boolean) constructor is used, with true
                    // requesting async messages. Only NoSuchMethodException falls back, and other
                    // reflection errors propagate.
                    val constructor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                    constructor.newInstance(this, null, true)
                } catch (e: java.lang.NoSuchMethodException) {
                    // Fallback to synchronous constructor
                    Handler(this)
                }
            }
        }
    }
}
