/*
 * Hosts a JSWebView for the session in launchParams, and closes immediately when none is present.
 * onCreate sets the theme and orientation from the config, binds the session to the web view, and
 * wires the back button. When the soft keyboard closes in full screen, it hides the system bars
 * again. When a page finishes, it reports code 1004 to the session callback and hides the loading
 * overlay.
 */
package com.calvenia.jsbridge.view

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import app.data.R
import jsbridge.JsLogger
import jsbridge.ResizeWorkaround
import jsbridge.SoftKeyboardWatcher
import jsbridge.WebBridgeActivity
import java.lang.ref.WeakReference

class JSWebViewActivity : WebBridgeActivity() {

    var loadingOverlay: FrameLayout? = null

    override fun onPageFinished(view: WebView?, url: String?) {
        // The callback fires only when the referenced activity exists and is not finishing.
        if (launchParams?.activityRef?.get()?.isFinishing == false) launchParams?.callback?.invoke(1004,"page loaded finish")
        runOnUiThread { loadingOverlay?.visibility = View.GONE }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val params = launchParams
        if (params == null){
            finish()
            return
        }
        fullScreen = params.jsConfig.isFullScreen
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(if (fullScreen) R.style.fullScreen else R.style.normal)

        setContentView(R.layout.web_view_activity)

        SoftKeyboardWatcher(this,
            object : SoftKeyboardWatcher.KeyboardVisibilityListener {
                override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
                    JsLogger.info("JsBridge", "onKeyboardVisibilityChange, $keyboardVisible")
                    if (!keyboardVisible) {
                        if (fullScreen) {
                            hideSystemBars()
                        }
                    }
                }
            })
        ResizeWorkaround(this)

        requestedOrientation = params.jsConfig.requestedOrientation

        webView = findViewById(R.id.webView)
        webView?.let { view ->
            view.bindJsContext(params)

            // The back button steps back through page history and closes the activity only when no
            // history remains.
            findViewById<ImageView>(R.id.back_button)!!.setOnClickListener {
                if (view.canGoBack()) {
                    view.goBack()
                } else {
                    finish()
                }
            }
        }
        // The params hold the view only weakly, so they don't keep it or this activity from being
        // garbage collected.
        params.webViewRef = WeakReference(webView)

        // This stays null until this point, and onPageFinished uses a safe call, so a null overlay
        // is simply skipped.
        loadingOverlay = findViewById(R.id.loadingOverlay)
    }
}
