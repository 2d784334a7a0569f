/*
 * Downloads a page over HTTP and writes its body to a local file whose path ShareIndexCache
 * derives from the URL. An empty or null body, or a null cache path, ends the call without
 * writing.
 */
package jsbridge

import android.util.Log
import java.io.File
import java.io.FileWriter

/**
 * 下载页面并保存至本地
 */
internal suspend fun downloadIndexAndCache(uri: String, header: Map<String, String>?) {
    try {
        JsLogger.info("JsBridge", "downloadIndexAndCache url: $uri, header: $header")
        val content = HttpHelper.fetch(uri, header).value
        if (content.isNullOrEmpty()) return
        val cacheFilePath = ShareIndexCache.cacheFilePath(uri)
        cacheFilePath?.let { filePath ->
            val cacheFile = File(filePath)
            // Missing parent directories are created first, because the file cannot be created or
            // opened under a directory that does not exist.
            cacheFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }
            // FileWriter truncates the file, and createNewFile above is redundant with it.
            FileWriter(cacheFile).use { fw -> fw.write(content) }
        }
    } catch (e: Exception) {
        // Any failure is only logged; the caller gets no signal that caching failed.
        Log.e("JsBridge", "downloadIndexAndCache: ${e.message}")
    }
}
