/*
 * Drives JsKit end to end against a local test server under Robolectric. Init and the remote
 * config point the share host, the scene config and the resource info at that server. The resource
 * archive preload and the share index preload then fill files under filesDir, and the share
 * popup's web view client serves those files. The first test keeps the order that matters: archive
 * preload, a popup refused before the scene config is fetched, index preload, the popup shown,
 * then closed through the bridge. The second test covers the retry interceptor, a ResInfo with no
 * entries and scene URL overrides.
 */
package com.calvenia.jsbridge

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import com.calvenia.jsbridge.config.JsBridgeConfig
import com.calvenia.jsbridge.config.JsRemoteConfig
import com.calvenia.jsbridge.sharepopup.ShareScene
import com.calvenia.jsbridge.view.JSWebView
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import com.calvenia.jsbridge.model.ResInfo
import jsbridge.HttpHelper
import jsbridge.JsBridge
import jsbridge.RetryInterceptor
import jsbridge.ShareIndexCache
import jsbridge.WebOverlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.OkHttpClient
import standin.PayRoutes
import standin.StandInServer
import testsupport.TestSupport

/** Init, remote config, resource and share index preloads, the share popup and its offline pages, through JsKit. */
@RunWith(RobolectricTestRunner::class)
class JsKitShareTest {
    private val base = TestSupport.server()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter, so each use builds the path from filesDir again. The archive lands
     * here as resfile.zip.download and is kept as resfile.zip only after its md5 check passes.
     */
    private val resDir get() = File(app.filesDir, "sh_web_res")

    /**
     * A minimal main-frame GET with no headers, which is all shouldInterceptRequest needs to look
     * the URL up in the caches.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun preloadsThenShowsAndClosesTheSharePopup() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = ArrayList<Pair<Int, String>>()
        val builder = JsKit.Builder(activity, "").setJsBridgeName("JsBridge").setCallBackListener { t, c -> calls += t to c }
        JsKit.init(JsBridgeConfig.Builder(app, true).build())
        JsKit.initRemoteConfig(JsRemoteConfig.Builder().apply {
            shareHost = "$base/share"
            shareConfigHost = "$base/share/"
            resFetchUrl = "$base/share/res/info"
        }.build(), false)

        // an archive whose md5 differs from the info's is dropped and the cache stays off
        val info = StandInServer.data("share-resinfo.json")
        val infoText = info.readText()
        // Puts 32 zeros in place of the %MD5% placeholder so the archive fails its digest check.
        // The finally block restores the file for the next preload.
        info.writeText(infoText.replace("%MD5%", "0".repeat(32)))
        try {
            JsKit.startPreLoadRes()
            TestSupport.waitFor {
                // Waits until the partial file exists and the web_res_load thread has ended, so
                // the checks below see the finished check and not a running download.
                File(resDir, "resfile.zip.download").exists() && Thread.getAllStackTraces().keys.none { it.name == "web_res_load" }
            }
            assertFalse(JsKit.isCacheEnabled())
            assertFalse(File(resDir, "resfile.zip").exists())
        } finally {
            info.writeText(infoText)
        }
        JsKit.startPreLoadRes()
        TestSupport.waitFor { JsKit.isCacheEnabled() }
        assertTrue(File(resDir, "resfile.zip").exists())

        // the scene config is not fetched yet
        assertEquals(1, builder.startShareView(ShareScene.LOGIN))

        val sceneUrl = "$base/share/fissionPopup/scene_login"
        // Index pages are named by the MD5 of the scene URL as 32 lowercase hex digits. padStart
        // puts back leading zeros that BigInteger.toString(16) drops: a digest starting with byte
        // 0x0a gives only 31 digits before padding.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(sceneUrl.toByteArray())).toString(16).padStart(32, '0')
        val page = File(app.filesDir, "sh_web_index/$md5.html")
        JsKit.startPreLoadShareIndex(mapOf("uid" to "7"))
        TestSupport.waitFor { page.length() > 0 } // the page file is created empty, then written
        assertTrue(page.readText().contains("data-scene=\"scene_login\""))

        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // With the page cached, the popup is added to the activity content as a WebOverlayView, so
        // it is the last child.
        assertEquals(0, builder.startShareView(ShareScene.LOGIN))
        val overlay = content.getChildAt(content.childCount - 1) as WebOverlayView
        val webView = overlay.getChildAt(0) as JSWebView
        assertEquals(sceneUrl, shadowOf(webView).lastLoadedUrl)
        // While the overlay is up, any further call returns 2, whether it comes from this builder
        // or a new one and whatever the scene.
        assertEquals(2, builder.startShareView(ShareScene.LOGIN))
        assertEquals(2, JsKit.Builder(activity, "").startShareView(ShareScene.BACK_LOBBY))

        // the web view gets the cached page and the archive's entries from the caches
        val client = shadowOf(webView).webViewClient
        // The client serves the cached index file as text/html for the scene URL and app.js from
        // the archive. It returns null for a file the archive lacks, which leaves the web view to
        // fetch it itself.
        val served = client.shouldInterceptRequest(webView, get(sceneUrl))!!
        assertEquals("text/html", served.mimeType)
        assertEquals(page.readText(), served.data.reader().readText())
        val js = client.shouldInterceptRequest(webView, get("$base/app.js"))!!
        assertEquals(StandInServer.read("share-res-app.js"), js.data.reader().readText())
        assertNull(client.shouldInterceptRequest(webView, get("$base/other.js")))

        // the page closes itself: the host hears 1001 and the popup can show again
        (shadowOf(webView).getJavascriptInterface("JsBridge") as JsBridge).callAppFunc("closePage", "", 1)
        // Runs queued main-thread work so the close has taken effect before the checks.
        TestSupport.idle()
        assertEquals(1001 to "closePage", calls.last())
        assertNull(overlay.parent)
        // Removing the overlay clears the showing state, so startShareView returns 0 again instead
        // of 2.
        assertEquals(0, builder.startShareView(ShareScene.LOGIN))
    }

    @Test
    fun retriesEmptyResourceInfoAndSceneUrlOverrides() {
        // every request gets its retries, however many an earlier one used on the same interceptor
        val config = StandInServer.data("pay-config.json")
        val saved = config.readText()
        // A 500 status makes every pay config call fail, so each request uses up all its retries.
        config.writeText("""{"http_status": 500}""")
        try {
            // RetryInterceptor(3) means one try plus three retries, hence 4 hits per order id. The
            // second id shows the count is not shared between requests on the same interceptor.
            val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(3)).build()
            for (id in listOf("retry-1", "retry-2")) {
                client.newCall(HttpHelper.buildRequest("$base/pay/config", null, mapOf("m_order_id" to id), "post")).execute().close()
                assertEquals(4, PayRoutes.CONFIGS.count { it == id })
            }
        } finally {
            config.writeText(saved)
        }

        // an empty list gives the fallbacks
        val empty = ResInfo(1, "", 0, emptyList())
        // With no entries, both getters return an empty string and useCache is false.
        assertEquals("", empty.getUrl())
        assertEquals("", empty.getMd5())
        assertFalse(empty.useCache())

        // a host and path given win over the remote config
        assertEquals("http://h/p/scene_login", ShareIndexCache.buildSceneUrl(ShareScene.LOGIN, "http://h", "p"))
    }
}
