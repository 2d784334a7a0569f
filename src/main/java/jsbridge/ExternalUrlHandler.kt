/*
 * Opens the URL sent from JavaScript in a browsable external activity, started as a new task.
 */
package jsbridge

import android.content.Intent
import android.net.Uri

class ExternalUrlHandler(jsContext: JsBridgeSession) : BaseJsHandler(jsContext) {

    override fun onEvent(name: String, data: String, eventId: Int) {
        JsLogger.debug("JsBridge", "url: $data")
        // With no live activity, the event is dropped without any error.
        val activity = jsContext.activityRef?.get() ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(data)
        activity.startActivity(intent)
    }
}
