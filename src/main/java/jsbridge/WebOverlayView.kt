/*
 * Holds one bridge web view as a popup, either inside a parent view or as its own window. bind
 * points the session at the hosting activity. dismiss removes the view from wherever it was added,
 * destroys the child web view, drops its entry from WebEventHub and tells JsKit the floating view
 * closed.
 */
package jsbridge

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.calvenia.jsbridge.JsKit
import com.calvenia.jsbridge.view.JSWebView
import java.lang.ref.WeakReference

/**
 * The translucent popup: holds one JSWebView over the activity's content (or in its own window when asDialog).
 */
class WebOverlayView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var launchParams: JsBridgeSession? = null
    var selfRef: WeakReference<WebOverlayView>? = null
    /**
     * When true, dismiss removes the view through the window manager rather than from its parent.
     */
    var asDialog = false

    fun bind(activity: Activity) {
        launchParams?.activityRef = WeakReference(activity)
    }

    fun dismiss() {
        if (asDialog) {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(this)
        } else {
            (parent as? ViewGroup)?.removeView(this)
        }
        (getChildAt(0) as? JSWebView)?.destroy()
        // A WeakReference is equal only to itself, so selfRef must be the very object added to the
        // list.
        WebEventHub.overlays.remove(selfRef)
        JsKit.onFloatingWebViewClose()
    }
}
