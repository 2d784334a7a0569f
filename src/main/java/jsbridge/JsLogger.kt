package jsbridge

import android.util.Log
import com.calvenia.jsbridge.JsKit

/**
 * 日志: verbose, debug and info print only when JsBridgeConfig.isDebug is set; warn and error always print.
 */
object JsLogger {
    /**
     * A missing config counts as off, so before the bridge is configured only warn and error
     * print.
     */
    private fun enabled() = JsKit.bridgeConfig?.isDebug == true

    fun verbose(tag: String, msg: String) {
        if (enabled()) Log.v(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        if (enabled()) Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (enabled()) Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }

    fun error(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
