/*
 * Closes the page on a bridge event. It does nothing once the activity is gone or finishing.
 * Otherwise it reports 1001 to the session callback, then dismisses the host on the UI thread if
 * one is still referenced, or else finishes the activity.
 */
package jsbridge

import android.app.Activity

class ClosePageHandler(jsContext: JsBridgeSession) : BaseJsHandler(jsContext) {
    override fun onEvent(name: String, data: String, uniqueCode: Int) {
        JsLogger.info("JsBridge", "ClosePageEvent execute")
        val act: Activity = jsContext.activityRef?.get() ?: return
        if (act.isFinishing) {
            return
        }
        jsContext.callback?.invoke(1001, "closePage")
        val host = jsContext.hostRef?.get()
        if (host != null) {
            act.runOnUiThread {
                host.dismiss()
            }
        } else {
            act.finish()
        }
    }
}
