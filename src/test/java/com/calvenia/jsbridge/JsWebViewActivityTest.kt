/*
 * Opens JSWebViewActivity through JsKit.Builder.startWebView under Robolectric and plays the
 * page's calls into the app by invoking the JsBridge interface that the web view registers. Each
 * handler does one of two things. It reports to the host listener, whose code and string pairs
 * collect in calls. Or it answers the page by evaluating onAppFunctionCallback with JSON holding
 * the response name, the data and the eventId, which the tests read back as the last evaluated
 * script. The open method builds the activity from the intent startWebView fired, so every test
 * starts with the page loaded and the bridge registered.
 */
package com.calvenia.jsbridge

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.data.R
import com.calvenia.jsbridge.view.JSWebView
import com.calvenia.jsbridge.view.JSWebViewActivity
import jsbridge.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.TestSupport

/** The web page activity and the page's calls to the app (played through JsBridge.callAppFunc). */
@RunWith(RobolectricTestRunner::class)
class JsWebViewActivityTest {
    /**
     * A share scene page on the test server, which the activity is expected to load unchanged.
     */
    private val url = TestSupport.server() + "/share/fissionPopup/scene_login"
    /**
     * Every code and content pair the host listener receives, in order; the tests check the last
     * one.
     */
    private val calls = ArrayList<Pair<Int, String>>()
    private lateinit var builder: JsKit.Builder
    private lateinit var page: JSWebViewActivity
    private lateinit var webView: JSWebView

    @Before
    fun open() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        builder = JsKit.Builder(host, url).setJsBridgeName("JsBridge").setCallBackListener { t, c -> calls += t to c }
        builder.startWebView()
        // startWebView only fires an intent, and Robolectric records it without launching it, so
        // the activity is built from it by hand.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(JSWebViewActivity::class.java.name, started.component!!.className)
        page = Robolectric.buildActivity(JSWebViewActivity::class.java, started).setup().get()
        webView = page.findViewById(R.id.webView)!!
    }

    /** The page's call; returns the reply script the bridge evaluated last. */
    private fun call(name: String, data: String, eventId: Int): String? {
        (shadowOf(webView).getJavascriptInterface("JsBridge") as JsBridge).callAppFunc(name, data, eventId)
        // Runs queued main-thread work, so a handler that posts its reply has evaluated it before
        // it is read.
        TestSupport.idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    /**
     * The form every reply script takes: the JSON in single quotes as the only argument.
     */
    private fun reply(json: String) = "javascript:onAppFunctionCallback('$json')"

    @Test
    fun loadsThePageAndReportsItLoaded() {
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The extra header carries the client params as JSON, including ver 1.0.
        assertTrue(shadowOf(webView).lastAdditionalHttpHeaders["X-CLIENT-PARAMS"]!!.contains("\"ver\":\"1.0\""))
        // Robolectric never finishes a page load, so the test calls onPageFinished itself.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        TestSupport.idle()
        assertEquals(1004 to "page loaded finish", calls.last())
        assertEquals(View.GONE, page.findViewById<View>(R.id.loadingOverlay)!!.visibility)
    }

    @Test
    fun finishWebViewClosesThePage() {
        // Closing from the host reports the same 1001 and closePage as the page's own close and
        // finishes the activity.
        builder.finishWebView()
        assertEquals(1001 to "closePage", calls.last())
        assertTrue(page.isFinishing)
    }

    @Test
    fun handlersThatReply() {
        // copyClipboard puts copyStr on the clipboard, replies with result true and passes the
        // text to the host with 1006.
        assertEquals(reply("{\"name\":\"copyClipboardResponse\",\"data\":{\"result\":true},\"eventId\":2}"),
            call("copyClipboard", "{\"copyStr\":\"code 42\"}", 2))
        assertEquals("code 42", page.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals(1006 to "code 42", calls.last())
        // bad JSON is dropped without a reply
        val before = shadowOf(webView).lastEvaluatedJavascript
        assertEquals(before, call("copyClipboard", "{bad", 3))

        // The app's own package resolves, so installed is true; an unknown package gives false.
        // The package name is echoed back in both cases.
        assertEquals(reply("{\"name\":\"queryAppInstallResponse\",\"data\":{\"package_name\":\"${page.packageName}\",\"installed\":true},\"eventId\":4}"),
            call("queryAppInstall", page.packageName, 4))
        assertEquals(reply("{\"name\":\"queryAppInstallResponse\",\"data\":{\"package_name\":\"no.such.app\",\"installed\":false},\"eventId\":5}"),
            call("queryAppInstall", "no.such.app", 5))

        // publicEvent hands its raw data to the host. sendDataToWeb is the host's answer, sent to
        // the page as publicResponseEvent with the eventId it is given.
        call("publicEvent", "{\"ask\":1}", 6)
        assertEquals(1003 to "{\"ask\":1}", calls.last())
        builder.sendDataToWeb("answer", 7)
        TestSupport.idle()
        assertEquals(reply("{\"name\":\"publicResponseEvent\",\"data\":\"answer\",\"eventId\":7}"), shadowOf(webView).lastEvaluatedJavascript)

        // held already: answered at once; not held: answered after the system dialog
        shadowOf(page.application).grantPermissions(Manifest.permission.CAMERA)
        // A permission already held is answered at once with result 0. One not held is requested
        // with code 1002 and answered only when onRequestPermissionsResult arrives, here denied,
        // giving result 1.
        assertEquals(reply("{\"name\":\"requestPermissionResponse\",\"data\":{\"result\":0},\"eventId\":8}"),
            call("requestPermission", "{\"permissionName\":[\"${Manifest.permission.CAMERA}\"]}", 8))
        val asked = arrayOf(Manifest.permission.RECORD_AUDIO)
        call("requestPermission", "{\"permissionName\":[\"${asked[0]}\"]}", 9)
        assertEquals(1002, shadowOf(page).lastRequestedPermission.requestCode)
        page.onRequestPermissionsResult(1002, asked, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.idle()
        assertEquals(reply("{\"name\":\"requestPermissionResponse\",\"data\":{\"result\":1},\"eventId\":9}"),
            shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun handlersThatActOnTheApp() {
        val pm = shadowOf(page.packageManager)
        // One activity that handles ACTION_SEND text/plain in the target package, so shareApp can
        // aim its intent at it.
        val shareTarget = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "Share" } }
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget)
        call("shareApp", "{\"package_name\":\"com.whatsapp\",\"share_url\":\"$url\"}", 1)
        // The listener gets 1005 with the short string the handler sends for this package.
        assertEquals(1005 to "wa", calls.last())
        val shared = shadowOf(page).nextStartedActivity
        assertEquals("com.whatsapp", shared.`package`)
        assertEquals(url, shared.getStringExtra(Intent.EXTRA_TEXT))
        // once the page's activity is gone, a share is dropped quietly
        webView.jsContext.activityRef = null
        // With the activity reference cleared, this share starts nothing and throws nothing. The
        // next line sets the reference back so later handlers have an activity.
        call("shareApp", "{\"package_name\":\"com.whatsapp\",\"share_url\":\"$url\"}", 7)
        webView.jsContext.activityRef = java.lang.ref.WeakReference(page)

        // download hands the URL to an ACTION_VIEW intent instead of fetching it in the app.
        call("download", "$url/app.apk", 2)
        val download = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(Uri.parse("$url/app.apk"), download.data)

        val back = page.findViewById<ImageView>(R.id.back_button)!!
        // Gravity 1 mirrors the button with scaleX -1 and gravity 0 sets it back to 1. The visible
        // flag switches between GONE and VISIBLE.
        call("backBtnVisibility", "{\"visible\":false,\"gravity\":1}", 3)
        assertEquals(View.GONE, back.visibility)
        assertEquals(-1f, back.scaleX)
        call("backBtnVisibility", "{\"visible\":true,\"gravity\":0}", 4)
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals(1f, back.scaleX)

        // a link that resolves opens its app; one that does not is answered false with a toast
        shadowOf(page.application).checkActivities(true)
        // checkActivities makes startActivity throw for intents nothing resolves. Only the
        // registered BROWSABLE game link opens; the other is answered false and a toast follows.
        val game = Intent(Intent.ACTION_VIEW, Uri.parse("game://open")).addCategory(Intent.CATEGORY_BROWSABLE)
        pm.addResolveInfoForIntent(game, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.game"; name = "Main" } })
        assertEquals(reply("{\"name\":\"wakeAppResponse\",\"data\":true,\"eventId\":5}"), call("wakeApp", "{\"deeplink\":\"game://open\"}", 5))
        assertEquals(Uri.parse("game://open"), shadowOf(page).nextStartedActivity.data)
        assertEquals(reply("{\"name\":\"wakeAppResponse\",\"data\":false,\"eventId\":6}"), call("wakeApp", "{\"deeplink\":\"none://open\"}", 6))
        // Runs queued work so the toast has been shown before its text is read.
        TestSupport.idle()
        assertEquals("Failed to pull up, please check if the app is installed", ShadowToast.getTextOfLatestToast())
    }
}
