/*
 * Connects a WebView's JavaScript to native handlers. Page script calls callAppFunc, which hops to
 * the main thread and hands the name, data and event id to the callback registered under that
 * name. callJs runs script in the page on the main thread. The WebView is held weakly, so calls
 * made after it is collected are dropped.
 */
package jsbridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import java.lang.ref.WeakReference

class JsBridge(webView: WebView) {
    val webViewRef = WeakReference<WebView>(webView)
    val handler = Handler(Looper.getMainLooper())
    val callbacks = HashMap<String, EventCallback>()

    private fun onCallback(r: String?) {
        JsLogger.debug("JsBridge", "onAppFuncCallback js callback $r")
    }

    @JavascriptInterface
    fun callAppFunc(optName: String, data: String, eventId: Int) {
        JsLogger.info("JsBridge", "callAppFunc name:$optName---data=$data---eventId:$eventId")
        // JavascriptInterface methods run on a WebView background thread, so dispatch is posted to
        // the main looper.
        handler.post { dispatch(optName, data, eventId) }
    }

    private fun dispatch(optName: String, data: String, eventId: Int) {
        if (!callbacks.containsKey(optName)) {
            Log.w("JsBridge", "NoEvent execute , name = $optName , data = $data , eventId = $eventId")
        } else {
            val callback: EventCallback? = callbacks[optName]
            callback?.onEvent(optName, data, eventId)
        }
    }

    fun registerHandler(eventName: String, callback: EventCallback) {
        callbacks[eventName] = callback
    }

    @JavascriptInterface
    fun onCallBackToWeb(message: String) {
        JsLogger.info("JsBridge", "onCallBackToWeb: $message")
    }

    fun callJs(jsStr: String) {
        val view = webViewRef.get()
        if (view != null) {
            JsLogger.info("JsBridge", "call js=$jsStr")
            // evaluateJavascript must run on the UI thread.
            handler.post { evaluate(view, jsStr) }
        }
    }

    private fun evaluate(view: WebView, jsStr: String) {
        view.evaluateJavascript(jsStr) { r -> onCallback(r) }
    }
}
