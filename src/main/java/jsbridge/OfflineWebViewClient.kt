package jsbridge

import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calvenia.jsbridge.JsKit
import com.calvenia.jsbridge.view.JSWebView
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipFile

/**
 * Serves GET requests from the caches while JsKit.isCacheEnabled(): the cached popup page of that URL, else the
 * entry of the resource archive named by the URL's path (without the leading "/"); anything else goes to the network.
 */
class OfflineWebViewClient : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Returning null lets the WebView load from the network. Non-GET requests are never served
        // from the caches.
        if (request == null || request.method != "GET" || !JsKit.isCacheEnabled()) return null
        val url = request.url.toString()
        // For the same URL, the cached page wins over the archive.
        val index = ShareIndexCache.cacheFilePath(url)?.let { File(it) }
        if (index != null && index.exists()) {
            return WebResourceResponse("text/html", "UTF-8", FileInputStream(index))
        }
        val zip = File(ResourceIndex.ResCacheStore().getDir(), "resfile.zip")
        // Entry names have no leading slash. For example, path /js/app.js looks up entry
        // js/app.js.
        val name = request.url.path?.removePrefix("/")
        if (!zip.exists() || name.isNullOrEmpty()) return null
        // The archive is opened for each request and closed before returning. The entry is read
        // fully into memory.
        val bytes = ZipFile(zip).use { z -> z.getEntry(name)?.let { z.getInputStream(it).use { s -> s.readBytes() } } }
            ?: return null
        // An unknown extension gives a null MIME type.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
        return WebResourceResponse(mime, "UTF-8", ByteArrayInputStream(bytes))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Forwarded only when the session's activity is a WebBridgeActivity; other hosts are not
        // told.
        super.onPageFinished(view, url)
        ((view as? JSWebView)?.jsContext?.activityRef?.get() as? WebBridgeActivity)
            ?.onPageFinished(view, url)
    }
}
