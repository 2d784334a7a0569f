/*
 * A WebView that enables JavaScript, DOM storage and file access, loads pages through an
 * OfflineWebViewClient, and handles file picking through a FileChooserClient. bindJsContext must
 * run before jsContext is read. It stores the session, exposes a JsBridge with its handlers under
 * the configured name, and loads the configured URL with headers. The host activity forwards its
 * result to handleFileChooserResult. That method hands the picked or captured Uri to the pending
 * callback, then clears the chooser state. Translucent configurations turn scrolling off.
 */
package com.calvenia.jsbridge.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import com.calvenia.jsbridge.events.BackBtnVisibleEvent
import com.calvenia.jsbridge.events.CopyClipboardEvent
import com.calvenia.jsbridge.events.QueryAppInstallEvent
import com.calvenia.jsbridge.events.RequestPermissionEvent
import com.calvenia.jsbridge.events.ShareAppEvent
import com.calvenia.jsbridge.events.WakeAppEvent
import jsbridge.ClosePageHandler
import jsbridge.ExternalUrlHandler
import jsbridge.JsBridge
import jsbridge.JsBridgeSession
import jsbridge.JsLogger
import jsbridge.FileChooserClient
import jsbridge.OfflineWebViewClient
import jsbridge.PublicEventHandler

class JSWebView: WebView {

    /**
     * Lazy so that initSettings, bindJsContext and handleFileChooserResult all share one client,
     * which keeps the pending fileCallback and imageUri between a chooser request and its result.
     */
    private val jsWebChromeClient by lazy { FileChooserClient() }

    /**
     * lateinit: reading it before bindJsContext throws UninitializedPropertyAccessException.
     */
    lateinit var jsContext: JsBridgeSession

    /**
     * bindJsContext sets this to false for translucent configs, and overScrollBy and scrollTo read
     * it on every scroll.
     */
    var scrollEnabled = true

    constructor(context: Context, attrs: AttributeSet? = null):super(context, attrs){
        initSettings()
    }



    @SuppressLint("SetJavaScriptEnabled")
    fun initSettings(){
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            useWideViewPort = true
        }

        webViewClient = OfflineWebViewClient()

        webChromeClient = jsWebChromeClient
    }

    /**
     * The result maps this way: RESULT_OK with no intent gives imageUri (asserted non-null);
     * RESULT_OK with a data Uri gives that Uri; RESULT_OK with no data, or any other code, gives
     * null, which WebView treats as a cancelled pick. Without a pending callback it only logs.
     */
    fun handleFileChooserResult(resultCode: Int, intent: Intent?){
        if (jsWebChromeClient.fileCallback != null) {
            if (Activity.RESULT_OK == resultCode) {
                jsWebChromeClient.notifyMediaScanner()
                // A null intent is treated as a camera capture whose output was written to
                // imageUri.
                if (intent == null) { //take photo
                    jsWebChromeClient.fileCallback?.let { callback ->
                        val arr = arrayOfNulls<Uri>(1)
                        arr[0] = jsWebChromeClient.imageUri!!
                        callback.onReceiveValue(arr.requireNoNulls())
                    }
                } else {
                    val data = intent.data
                    if (data != null) {
                        val arr = arrayOfNulls<Uri>(1)
                        arr[0] = data
                        jsWebChromeClient.fileCallback?.onReceiveValue(arr.requireNoNulls())
                    } else {
                        jsWebChromeClient.fileCallback?.onReceiveValue(null)
                    }
                }
            } else {
                jsWebChromeClient.fileCallback?.onReceiveValue(null)
            }
            // Cleared so a later result is not delivered to a callback that has already been
            // answered.
            jsWebChromeClient.fileCallback = null
        } else{
            JsLogger.error("JsBridge", "onActivityResult error")
        }
        // Reset on every path, including the no-callback path.
        jsWebChromeClient.imageUri = null
    }

    fun bindJsContext(jsContext: JsBridgeSession){
        this.jsContext = jsContext
        jsWebChromeClient.jsContext = jsContext
        // For example, isTranslucent = true makes scrollEnabled false, so the page stays pinned at
        // 0,0.
        scrollEnabled = !jsContext.jsConfig.isTranslucent

        jsContext.jsConfig.let {
            val map = it.getJsHeaderMap(jsContext.activityRef?.get())
            JsLogger.debug("JsBridge", "map=$map")

            val bridgeName = it.bridgeName
            // With no bridgeName, no bridge or handlers exist and jsContext.bridge stays unset,
            // but the URL still loads.
            if (bridgeName != null){
                addJavascriptInterface(JsBridge(this).also { bridge -> jsContext.bridge = bridge }, bridgeName)

                jsContext.bridge?.apply {
                    registerHandler("closePage", ClosePageHandler(jsContext))
                    registerHandler("copyClipboard", CopyClipboardEvent(jsContext))
                    registerHandler("queryAppInstall", QueryAppInstallEvent(jsContext))
                    registerHandler("shareApp", ShareAppEvent(jsContext))
                    registerHandler("backBtnVisibility", BackBtnVisibleEvent(jsContext))
                    registerHandler("requestPermission", RequestPermissionEvent(jsContext))
                    registerHandler("publicEvent", PublicEventHandler(jsContext))
                    registerHandler("wakeApp", WakeAppEvent(jsContext))
                    registerHandler("download", ExternalUrlHandler(jsContext))
                }
            }
            // This runs after addJavascriptInterface because WebView exposes injected objects only
            // to pages loaded after they are added.
            loadUrl(it.url, map)
        }
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // When scrolling is disabled, over-scroll is refused instead of passed to the base
        // handling.
        if (!scrollEnabled){
            return false
        }
        return super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent
        )
    }

    /**
     * When scrolling is disabled, every request is pinned to the origin, so scrollTo(0, 500)
     * becomes scrollTo(0, 0).
     */
    override fun scrollTo(x: Int, y: Int) {
        if (!scrollEnabled) {
            super.scrollTo(0, 0)
        } else{
            super.scrollTo(x, y)
        }
    }
}
