/*
 * JsKit holds the bridge and remote configuration and opens web pages bound to a JsBridgeSession.
 * A page opens either as a translucent overlay over the current activity or as a separate
 * JSWebViewActivity. Builder collects JsConfig settings, then startWebView or startShareView picks
 * the path. init stores the config, warms WebViewPool and restores the remote config saved in
 * SharedPreferences. Preload methods wait on initLatch, which only a later initRemoteConfig call
 * with isInit false opens. startShareView shows one popup at a time through popupActive, and
 * onFloatingWebViewClose clears that flag.
 */
package com.calvenia.jsbridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.ConditionVariable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.calvenia.jsbridge.config.JsBridgeConfig
import com.calvenia.jsbridge.config.JsRemoteConfig
import com.calvenia.jsbridge.model.JsConfig
import com.calvenia.jsbridge.model.ResInfo
import com.calvenia.jsbridge.sharepopup.ShareScene
import com.calvenia.jsbridge.view.JSWebViewActivity

import androidx.core.view.accessibility.AccessibilityEventCompat

import jsbridge.ClosePageHandler
import jsbridge.JsBridgeSession
import jsbridge.JsLogger
import jsbridge.MainThreadHelper
import jsbridge.PublicEventHandler
import jsbridge.ResourceIndex
import jsbridge.SessionRegistry
import jsbridge.ShareConfigFetcher
import jsbridge.ShareIndexCache
import jsbridge.SharedPrefsWriter
import jsbridge.WebEventHub
import jsbridge.WebOverlayView
import jsbridge.WebViewPool
import jsbridge.downloadIndexAndCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object JsKit {
    /**
     * Read only by isCacheEnabled; while it is null, cached share pages count as unusable.
     */
    var resInfo: ResInfo? = null
    /**
     * Written only by init.
     */
    var bridgeConfig: JsBridgeConfig? = null
        private set
    /**
     * Written only by initRemoteConfig; init fills it from stored preference values before any
     * explicit call.
     */
    var remoteConfig: JsRemoteConfig? = null
        private set
    /**
     * Starts closed and stays open once opened, so every preload waits for the first
     * initRemoteConfig call made with isInit false. Later preloads then pass straight through.
     */
    private val initLatch = ConditionVariable()
    /**
     * Set by a successful startShareView and cleared only by onFloatingWebViewClose; while true,
     * further share popups return 2.
     */
    private var popupActive = AtomicBoolean(false)
    /**
     * Set only by preloadResource.
     */
    var contextRef: WeakReference<Context>? = null
    /**
     * Points at the JsConfig of whichever Builder last called startWebView.
     */
    var jsConfigRef: WeakReference<JsConfig>? = null

    /**
     * Each Builder owns one JsConfig and one JsBridgeSession built from it, so every setter below
     * changes what the next launch uses.
     */
    @Keep
    class Builder(private val activity: Activity, url: String) {

        private val jsConfig: JsConfig by lazy { JsConfig() }
        private val jsContext: JsBridgeSession by lazy { JsBridgeSession(jsConfig) }

        init {
            // Reading jsConfig here creates it lazily, so the URL is in place before any setter or
            // launch runs.
            jsConfig.url = url
        }

        /**
         * Sends data to the page through the "publicEvent" callback as a "publicResponseEvent".
         * bridgeName must be set first or this throws.
         */
        fun sendDataToWeb(data: String, code: Int = -1) {
            if (jsConfig.bridgeName == null)
                throw RuntimeException("bridgeName not be null !")
            val jsBridge = jsContext.bridge
            (jsBridge?.callbacks?.get("publicEvent") as PublicEventHandler?)
                ?.sendCallback("publicResponseEvent", data, code)
            // When the bridge is not ready yet, the safe calls above skip the send, so the data is
            // dropped and only this log is written.
            if (jsBridge == null) {
                Log.e(
                    "JsBridge", "jsbridge has not init, please wait some time to invoke!", null
                )
            }
        }

        /**
         * 双向JS回调监听
         */
        fun setCallBackListener(callback: (type: Int, content: String) -> Unit): Builder {
            // Stored on the session, where the bridge can invoke it with a type code and content.
            jsContext.callback = callback
            return this
        }

        fun setHeaderParamMap(headerParamMap: MutableMap<String, String>): Builder {
            jsConfig.headerParamMap = headerParamMap
            return this
        }

        fun setIsFullScreen(fullscreen: Boolean): Builder {
            jsConfig.isFullScreen = fullscreen
            return this
        }

        fun setIsTranslucent(isTranslucent: Boolean): Builder {
            jsConfig.isTranslucent = isTranslucent
            return this
        }

        fun setJsBridgeName(name: String): Builder {
            jsConfig.bridgeName = name
            return this
        }

        fun setJsDebug(debug: Boolean): Builder {
            jsConfig.isDebug = debug
            return this
        }

        /**
         * 如ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
         */
        fun setRequestedOrientation(requestedOrientation: Int): Builder {
            jsConfig.requestedOrientation = requestedOrientation
            return this
        }

        /**
         * Forces the overlay path for any URL, skipping the scene-config checks and the
         * popupActive flag; always returns 0.
         */
        fun debugShareView(url: String): Int {
            jsConfig.url = url
            setIsTranslucent(true)
            startWebView()
            return 0
        }

        fun finishWebView() {
            // Closes the page the same way a "closePage" event from the page would, with code
            // 1001.
            ClosePageHandler(jsContext).onEvent("closePage", "", 1001)
        }

        /**
         * Returns 0 when launched. Returns 1 when config or resources are not ready; a fetch is
         * started so a later call can succeed. Returns 2 when the scene has no popup or another
         * popup is showing.
         */
        fun startShareView(shareScene: ShareScene): Int {
            JsLogger.info("JsBridge", "startShareView: invoke")
            // With no cached scene config yet, only a fetch is started and the call gives up with
            // 1.
            val shareSceneConfig = ShareConfigFetcher.cachedSceneConfig ?: run {
                JsLogger.info("JsBridge", "startShareView: shareConfig is not ready")
                ShareConfigFetcher.fetchSceneConfig(jsConfig.headerParamMap)
                return 1
            }

            // 只有存在弹框内容，才从网络获取弹框资源和web资源
            val hasPopup = shareSceneConfig.data.orEmpty().any {
                it.sceneId == shareScene.id && it.popupIds.isNotEmpty()
            }

            if (!hasPopup) {
                JsLogger.info("JsBridge", "startShareView: ${shareScene.id} is close")
                // The config is refreshed even for a closed scene, so a scene opened on the server
                // can show on a later call.
                ShareConfigFetcher.fetchSceneConfig(jsConfig.headerParamMap)
                return 2
            }

            // A null URL makes isPopupRes false below, giving 1.
            val sceneUrl = ShareIndexCache.buildSceneUrl(shareScene)

            // Ready means the cached page file exists and resInfo allows the cache. For example,
            // the file exists but resInfo is null, so this is false and the call returns 1.
            // Preloading still starts either way.
            val isPopupRes = sceneUrl?.let { url ->
                val localFile = ShareIndexCache.cacheFilePath(url)
                val localExists = localFile != null && File(localFile).exists()
                val ready = localExists && isCacheEnabled()
                startPreLoadShareIndex(jsConfig.headerParamMap)
                startPreLoadRes()
                ready
            } ?: false

            if (!isPopupRes) {
                JsLogger.info("JsBridge", "startShareView: resources is not ready")
                return 1
            }

            // Atomic check-and-set, so two racing calls cannot both pass; the loser returns 2
            // without touching jsConfig.
            if (!popupActive.compareAndSet(false, true)) {
                JsLogger.info("JsBridge", "startShareView: only one popup permitted")
                return 2
            }

            JsLogger.info("JsBridge", "startShareView: success")
            // Non-null here because isPopupRes is false whenever sceneUrl is null, and that
            // case returned above.
            jsConfig.url = sceneUrl!!
            // isPopupRes is true here, so the share page always uses the translucent overlay path.
            setIsTranslucent(isPopupRes)
            startWebView()

            return 0
        }

        /**
         * Translucent configs become an overlay built on the main thread; all others open
         * JSWebViewActivity.
         */
        fun startWebView() {
            jsConfigRef = WeakReference(jsConfig)
            if (jsConfig.isTranslucent) {//透明用dialog
                MainThreadHelper.runOnMainThread {
                    // The session and the overlay reference each other, the session weakly. The
                    // overlay is also registered weakly in WebEventHub.overlays.
                    val overlay = WebOverlayView(activity, null)
                    overlay.launchParams = jsContext
                    jsContext.hostRef = WeakReference(overlay)
                    overlay.bind(activity)
                    overlay.selfRef = WeakReference(overlay)
                    WebEventHub.overlays.add(overlay.selfRef!!)

                    // Prefers the activity's content view and falls back to the window decor view.
                    // If both are missing, the overlay is added straight to the WindowManager
                    // below.
                    var decorView: ViewGroup? = activity.findViewById<View>(android.R.id.content) as? ViewGroup
                    if (decorView == null) {
                        decorView = activity.window.decorView as? ViewGroup
                    }

                    overlay.setBackgroundColor(Color.TRANSPARENT)
                    overlay.background.alpha = 0

                    // A pooled WebView is reused if its weak reference still holds one; otherwise
                    // a new one is created for this activity. On reuse the pool is refilled, and a
                    // MutableContextWrapper context is switched to this activity.
                    val webView = if (WebViewPool.pool.isNotEmpty()) {
                        val weakWebView = WebViewPool.pool.pop()
                        weakWebView.get()?.also {
                            WebViewPool.initPool()
                            (it.context as? MutableContextWrapper)?.setBaseContext(activity)
                        } ?: WebViewPool.createView(activity)
                    } else {
                        WebViewPool.createView(activity)
                    }
                    // Software layer, transparent background and no overscroll are set on every
                    // WebView, pooled or new, before it is attached.
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    webView.setBackgroundColor(Color.TRANSPARENT)
                    webView.background?.alpha = 0
                    webView.overScrollMode = View.OVER_SCROLL_NEVER
                    overlay.addView(webView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                    // launchParams was set to jsContext above, so the non-null assertion holds.
                    webView.bindJsContext(overlay.launchParams!!)
                    // The params class must match the parent that receives them: WindowManager
                    // params when there is no parent view, otherwise the parent's own LayoutParams
                    // type.
                    val viewLayout: ViewGroup.LayoutParams =
                        if (decorView == null) {
                            WindowManager.LayoutParams().apply {
                                width = MATCH_PARENT;height = MATCH_PARENT
                                format = PixelFormat.TRANSLUCENT
                                gravity = Gravity.CENTER
                                flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
                            }
                        } else if (decorView is FrameLayout) {
                            FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        } else if (decorView is RelativeLayout) {
                            RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        } else if (decorView is LinearLayout) {
                            LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        } else {
                            ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        }
                    // removeView does nothing when the overlay is not a child, so adding it below
                    // cannot fail for an existing parent.
                    if (decorView != null) {
                        decorView.removeView(overlay)
                        // Raises the overlay to the highest elevation among the siblings. For
                        // example, with siblings at 0 and 8, the overlay gets 8. Being added last
                        // plus bringToFront then puts it on top among equals.
                        var elevation = overlay.elevation
                        for (i in 0 until decorView.childCount) {
                            val elv = decorView.getChildAt(i).elevation
                            if (elv > elevation)
                                elevation = elv
                        }
                        overlay.elevation = elevation
                        decorView.addView(overlay, viewLayout)
                    } else {
                        // With no parent view, the overlay goes in as an application sub-panel
                        // window. Any earlier attachment is removed, with failure ignored, before
                        // adding. Status bar, navigation bar and IME are hidden; the bars come
                        // back briefly on swipe.
                        overlay.asDialog = true
                        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        runCatching { wm.removeView(overlay) }
                        wm.addView(overlay, viewLayout)
                        ViewCompat.getWindowInsetsController(overlay)?.apply {
                            //状态栏
                            hide(WindowInsetsCompat.Type.statusBars())
                            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                            //底部导航栏
                            hide(WindowInsetsCompat.Type.navigationBars())
                            hide(WindowInsetsCompat.Type.ime())
                        }
                    }
                    overlay.bringToFront()
                    // Announce the overlay as focused for accessibility services
                    val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    AccessibilityEventCompat.asRecord(event).setSource(overlay)
                    try {
                        overlay.sendAccessibilityEventUnchecked(event)
                    } catch (e: IllegalStateException) {
                    }
                    overlay.requestFocus()
                }
            } else {
                startWebViewActivity()
            }
        }


        private fun startWebViewActivity() {
            // The session is registered under its id, and only that key travels in the intent
            // extra "intent_context_key"; the session object itself stays in SessionRegistry.
            val key = jsContext.sessionId
            SessionRegistry.sessions[key] = jsContext
            val intent = Intent()
            intent.setClass(activity, JSWebViewActivity::class.java)
            intent.putExtra("intent_context_key", key)
            activity.startActivity(intent)

        }
    }

    @JvmStatic
    fun init(config: JsBridgeConfig?) {
        // Without an application, WebViewPool and SharedPrefsWriter are not set up here.
        this.bridgeConfig = config
        JsLogger.info("JsBridge", "jsbridge init")
        bridgeConfig?.application?.let {
            WebViewPool.application = it
            WebViewPool.initPool()
            SharedPrefsWriter.instance = it.getSharedPreferences("JsBridge", Context.MODE_PRIVATE)
        }
        ShareConfigFetcher.fetchSceneConfig()
        GlobalScope.launch(Dispatchers.IO) {
            ResourceIndex.readOldInfo()
        }
        // Values stored by an earlier initRemoteConfig replace the builder defaults, so the last
        // remote config carries over to the next start.
        val builder = JsRemoteConfig.Builder()
        builder.shareHost = SharedPrefsWriter.instance.getString("share_host", builder.shareHost)
        builder.sharePath = SharedPrefsWriter.instance.getString("share_path", builder.sharePath)!!
        builder.shareConfigHost = SharedPrefsWriter.instance.getString("share_config_host", builder.shareConfigHost)
        builder.resFetchUrl = SharedPrefsWriter.instance.getString("share_res_fetch_url", builder.resFetchUrl)

        // isInit true keeps initLatch closed, so preloads still wait for the host's own
        // initRemoteConfig call.
        initRemoteConfig(builder.build(), true)
    }

    /**
     * 请保证在预加载弹框资源前调用 此方法
     */
    @JvmStatic
    fun initRemoteConfig(config: JsRemoteConfig?, isInit: Boolean) {
        // Each non-null field is saved for init to read next time. A null config clears
        // remoteConfig and saves nothing.
        JsLogger.info("JsBridge", "initRemoteConfig: $config")
        this.remoteConfig = config
        remoteConfig?.shareHost?.let {
            SharedPrefsWriter.saveString("share_host", it)
        }
        remoteConfig?.sharePath?.let {
            SharedPrefsWriter.saveString("share_path", it)
        }

        remoteConfig?.shareConfigHost?.let {
            SharedPrefsWriter.saveString("share_config_host", it)
        }

        remoteConfig?.resFetchUrl?.let {
            SharedPrefsWriter.saveString("share_res_fetch_url", it)
        }
        // Only calls from outside init release waiting preloads.
        if (!isInit) {
            initLatch.open()
        }
    }

    /**
     * 请保证在预加载弹框资源前调用 initRemoteConfig 方法
     */
    @JvmStatic
    fun startPreLoadRes() {
        // The coroutine blocks its Default-dispatcher thread until initLatch opens. It then posts
        // the resource check to the main thread's idle handler using the remote resFetchUrl.
        GlobalScope.launch {
            initLatch.block()
            MainThreadHelper.postIdleHandler {
                remoteConfig?.resFetchUrl?.let {
                    ResourceIndex().checkResources(it)
                }
                false
            }
        }
    }

    @JvmStatic
    fun preloadResource(context: Context, resFetchUrl: String, mobile: Boolean) {
        // Unlike startPreLoadRes, this does not wait on initLatch and uses the URL passed in
        // instead of the remote config.
        contextRef = WeakReference(context)
        MainThreadHelper.postIdleHandler {
            ResourceIndex().checkResources(resFetchUrl)
            false
        }
    }

    /**
     * 请保证在此方法前调用 initRemoteConfig 方法
     */
    @JvmStatic
    fun startPreLoadShareIndex(headerParamMap: Map<String, String>?) {
        // Waits for initLatch like startPreLoadRes, then fetches the scene config. It downloads
        // and caches the page of every scene that has popups, one IO coroutine per scene.
        GlobalScope.launch {
            initLatch.block()
            MainThreadHelper.postIdleHandler {
                ShareConfigFetcher.fetchSceneConfig(headerParamMap) {
                    val shareSceneConfig = ShareConfigFetcher.cachedSceneConfig ?: return@fetchSceneConfig
                    for (data in shareSceneConfig.data.orEmpty()) {
                        if (data.popupIds.isEmpty()) continue

                        // Scenes are skipped while shareHost is null. URL example: host "h", scene
                        // 5 gives "h/5" with an empty sharePath and "h/p/5" with sharePath "p".
                        val sceneId = data.sceneId
                        val shareHost = remoteConfig?.shareHost ?: continue
                        val sharePath = remoteConfig?.sharePath
                        val sceneUrl = if (TextUtils.isEmpty(sharePath)) {
                            "$shareHost/$sceneId"
                        } else {
                            "$shareHost/${sharePath}/${sceneId}"
                        }

                        // Headers combine the caller's map with client parameters derived from the
                        // application.
                        val headers = JsConfig.buildClientParamHeaders(headerParamMap, bridgeConfig?.application)
                        if (TextUtils.isEmpty(sceneUrl)) continue
                        GlobalScope.launch(Dispatchers.IO) {
                            downloadIndexAndCache(sceneUrl, headers)
                        }
                    }
                }
                false
            }
        }
    }

    /**
     * Lets the next startShareView launch a popup again.
     */
    fun onFloatingWebViewClose() {
        JsLogger.info("JsBridge", "onFloatingWebViewClose")
        popupActive.set(false)
    }

    /**
     * False when resInfo is null.
     */
    fun isCacheEnabled(): Boolean {
        return resInfo?.useCache() ?: false
    }
}
