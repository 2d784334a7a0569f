/*
 * Loads scene configuration from a cached JSON file and from a remote endpoint, and keeps the
 * current result in a shared volatile field. Each fetch call starts two independent IO coroutines
 * on GlobalScope. One reads the file and fills the field only while it is still empty. The other
 * builds a query URL, downloads and parses the config, writes it to the file, then publishes it
 * and runs the completion callback. Writes to the field lock the object's monitor, so a slow cache
 * read cannot overwrite a fresh network result.
 */
package jsbridge

import android.util.Log
import com.google.gson.JsonSyntaxException
import com.calvenia.jsbridge.JsKit
import com.calvenia.jsbridge.model.SceneConfigInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.net.URLEncoder

/**
 * 拉取并缓存分享配置信息
 */
internal object ShareConfigFetcher {

    /**
     * Created lazily on first access; mkdir makes only this one directory level under the files
     * directory.
     */
    private val cacheDir by lazy {
        val cacheDir = File(JsKit.bridgeConfig?.application?.filesDir, "sh_config")
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        cacheDir
    }

    /**
     * Read without locking from any thread; it stays null until either the cache file or a network
     * fetch supplies a config.
     */
    @Volatile
    var cachedSceneConfig: SceneConfigInfo? = null

    // http<URL> = JsKit.remoteConfig.shareConfigHost + /update/get_scene_config?uid=xxxxx&ver=xxx
    fun fetchSceneConfig(settings: Map<String, String?>? = null, afterPullConfigDone: (() -> Unit)? = null) {
        JsLogger.info("JsBridge", "fetch scene config")


        // The cache read and the network fetch run as separate coroutines with no ordering; the
        // cached config is taken only while no fetched one is in memory.
        GlobalScope.launch(Dispatchers.IO) {
            JsLogger.error("JsBridge", "ShareConfigFetcher readCacheInfo")
            val infoFile = File(cacheDir, "scene_config")
            // A missing file yields null; only IOException is caught here, so other read or parse
            // failures end this coroutine.
            val cachedInfo = if (infoFile.exists()) {
                try {
                    GsonHelper.fromJson(infoFile.readText(), SceneConfigInfo::class.java)
                } catch (e: IOException) {
                    Log.e("JsBridge", "read cache info error", e)
                    null
                }
            } else null

            // Locking the object pairs with the network coroutine's write, so the cached value is
            // taken only if no fetched config has been stored yet.
            synchronized(this@ShareConfigFetcher) {
                if (cachedSceneConfig == null) cachedSceneConfig = cachedInfo
            }
        }

        // let makes configHostJob null when remoteConfig is absent; the check below then logs a
        // warning and no request is made.
        val configHostJob = JsKit.remoteConfig?.let { remoteConfig ->
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val shareConfigHost = remoteConfig.shareConfigHost
                    val pkgName = JsKit.bridgeConfig?.application?.packageName
                    val url = "$shareConfigHost/update/get_scene_config"
                    val params = HashMap<String, String?>()
                    // Only the package name and these five settings keys are forwarded, and null
                    // values and any other keys are dropped, so params never holds a null value.
                    pkgName?.let { params["pkg"] = it }
                    settings?.let {
                        it["pub"]?.let { value -> params["pub"] = value }
                        it["subpub"]?.let { value -> params["subpub"] = value }
                        it["subanm"]?.let { value -> params["subanm"] = value }
                        it["ver"]?.let { value -> params["ver"] = value }
                        it["uid"]?.let { value -> params["uid"] = value }
                    }

                    val urlWithParams = buildUrl(url, params)

                    JsLogger.info("JsBridge", "config fetch url: $urlWithParams")

                    // A null body becomes the text "null",
                    // which gson parses to null rather than throwing.
                    val result = HttpHelper.fetch(urlWithParams).value
                    JsLogger.info("JsBridge", "config fetch result: $result")
                    // A malformed body is logged and yields null, which leaves the cache file, the
                    // in-memory config and the callback untouched.
                    val sceneInfo = try {
                        GsonHelper.SceneConfigParser.gson
                            .fromJson(result.toString(), SceneConfigInfo::class.java)
                    } catch (e: JsonSyntaxException) {
                        Log.e("JsBridge", "gson toBean parse error:$e")
                        null
                    }

                    if (sceneInfo != null) {
                        JsLogger.info("JsBridge", "config fetch info: $sceneInfo")
                        // The file is written before the field is published, so by the time the
                        // callback runs the config is already on disk.
                        if (writeCacheInfo(sceneInfo)) {
                            synchronized(this@ShareConfigFetcher) { cachedSceneConfig = sceneInfo }
                            afterPullConfigDone?.invoke()
                        } else {
                            // delete all cache
                            JsLogger.error("JsBridge", "something error unexpected: delete all cache")
                            // If persisting fails, the existing cache file is deleted so a later
                            // cache read cannot load an outdated config; the field and the
                            // callback are skipped.
                            val infoFile = File(cacheDir, "scene_config")
                            infoFile.delete()
                        }
                    }
                    JsLogger.info("JsBridge", "sceneConfigInfo: $cachedSceneConfig")
                } catch (e: Exception) {
                    // Network and other errors are logged here, and the callback is not run.
                    Log.e("JsBridge", "fetchSceneConfig error: ${e.message}")
                }
            }
        }
        if (configHostJob == null) {
            JsLogger.warn("JsBridge", "jsBridgeConfig is null", null)
        }
    }


    /**
     * Serializes the config and overwrites the cache file, returning false instead of throwing on
     * any exception.
     */
    private fun writeCacheInfo(configInfo: SceneConfigInfo): Boolean {
        JsLogger.info("JsBridge", "ShareConfigFetcher writeCacheInfo")
        return try {
            val json = GsonHelper.toJson(configInfo)
            File(cacheDir, "scene_config").writeText(json)
            true
        } catch (e: Exception) {
            Log.e("JsBridge", "write cache info error", e)
            false
        }
    }

    /**
     * 给url设置参数
     */
    private fun buildUrl(url: String, params: Map<String, String?>): String {
        val stringBuilder = StringBuilder("$url?")
        // Keys and values are form-encoded; for example {pkg=com.app, ver=1 0} gives
        // url?pkg=com.app&ver=1+0, in the HashMap's unspecified order. With no params the URL ends
        // in a bare '?'.
        val elements = params.entries.map {
            if (it.value == null) ""
            else {
                "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
            }
        }
        stringBuilder.append(elements.joinToString("&"))

        return stringBuilder.toString()
    }
}
