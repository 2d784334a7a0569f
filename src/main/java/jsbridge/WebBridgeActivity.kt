/*
 * Hosts a bridge web page in an activity. onCreate looks up the session stored under the intent's
 * "intent_context_key" and points its activity reference back at this activity. Results from the
 * file chooser (request 1001) go to webView, and permission results go to the page's
 * requestPermission callback. Both webView and fullScreen must be set for those paths to act.
 * OfflineWebViewClient calls onPageFinished when a JSWebView's session points here.
 */
package jsbridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.WebView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.calvenia.jsbridge.events.RequestPermissionEvent
import com.calvenia.jsbridge.view.JSWebView
import java.lang.ref.WeakReference

/**
 * Base of the web page activity: takes its session from SessionRegistry by the intent's key, and hands the file
 * chooser's and the permission dialog's results back to the page.
 */
open class WebBridgeActivity : Activity() {
    /**
     * Null when the key is missing or no session is registered under it. Every use in this class
     * is null-safe.
     */
    var launchParams: JsBridgeSession? = null
    var fullScreen = false
    var webView: JSWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchParams = SessionRegistry.sessions[intent.getStringExtra("intent_context_key")]
        // A weak reference, so the session does not keep a finished activity alive.
        launchParams?.activityRef = WeakReference(this)
    }

    fun hideSystemBars() {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Bars that the user swipes in show only for a while, then hide again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after a dialog, can bring the bars back, so they are hidden
        // again here whenever fullScreen is set.
        if (hasFocus && fullScreen) hideSystemBars()
    }

    /**
     * An empty hook that subclasses override to react when a page has loaded.
     */
    open fun onPageFinished(view: WebView?, url: String?) {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored, and with no webView the result is dropped.
        if (requestCode == 1001) webView?.handleFileChooserResult(resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the bridge's own permission request is answered. Any other request code ends here.
        if (requestCode != RequestPermissionEvent.REQUEST_PERMISSION_EVENT_CODE) return
        // 0 when every permission was granted, as when they were held already; 1 otherwise
        val r = if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) 0 else 1
        (launchParams?.bridge?.callbacks?.get("requestPermission") as? RequestPermissionEvent)?.sendCallback(
            RequestPermissionEvent.REQUEST_PERMISSION_EVENT_RETURN, RequestPermissionEvent.CallbackData(r), RequestPermissionEvent.eventId
        )
    }
}
