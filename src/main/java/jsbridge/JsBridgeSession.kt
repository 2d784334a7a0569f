/*
 * Per-session state under a random UUID: the config, plus weak references to the activity, host
 * and web view so they are not kept alive. The bridge and callback are held strongly.
 */
package jsbridge

import android.app.Activity

import com.calvenia.jsbridge.model.JsConfig
import com.calvenia.jsbridge.view.JSWebView

import java.lang.ref.WeakReference
import java.util.UUID

class JsBridgeSession(var jsConfig: JsConfig) {

    var sessionId: String = UUID.randomUUID().toString()
    var activityRef: WeakReference<Activity>? = null
    var hostRef: WeakReference<WebOverlayView>? = null
    var webViewRef: WeakReference<JSWebView>? = null
    var bridge: JsBridge? = null
    var callback: ((Int, String) -> Unit)? = null
}
