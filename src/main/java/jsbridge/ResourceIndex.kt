/*
 * Keeps a downloaded resource zip and its info JSON up to date under the app's files directory in
 * "sh_web_res". checkResources posts one task to a private worker thread. That task reads the
 * cached info and fetches the latest info from a URL. If the latest info is newer, it downloads
 * the zip, checks its MD5, swaps it in and writes the info. The result is then published to
 * JsKit.resInfo. The store, directory and lock live in the companion, so every instance shares the
 * same files and updates never overlap.
 */
package jsbridge

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.calvenia.jsbridge.JsKit
import com.calvenia.jsbridge.model.ResInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

class ResourceIndex {

    /**
     * Each instance starts its own thread in init. checkResourcesTask quits it after its check, so
     * one instance serves one check.
     */
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null

    init {
        workerThread = HandlerThread("web_res_load")
        workerThread?.start()
        workerHandler = Handler(workerThread!!.looper)
    }

    /**
     * 检查资源并下载
     */
    fun checkResources(resUrl: String) {
        JsLogger.verbose("JsBridge", "checkResources")
        workerHandler?.post {
            // The task runs on the worker thread because the fetch, download and file writes all
            // block.
            checkResourcesTask(resUrl, this)
        }
    }

    /**
     * 下载资源
     */
    fun downloadResources(resInfo: ResInfo, tmpFile: File) {
        JsLogger.info("JsBridge", "downloadResources url=" + resInfo.getUrl())
        // 下载文件
        val request = HttpHelper.buildRequest(resInfo.getUrl(), null, null, "get")
        // execute is synchronous, and an IOException from it propagates through updateResources
        // into the catch in checkResourcesTask.
        val response = HttpHelper.createClient(true)
            .newCall(request)
            .execute()
        val fileBytes = response.body?.bytes()
        // A null body writes nothing, so tmpFile stays missing when the MD5 step runs. A non-null
        // body is held fully in memory before it is written.
        if(fileBytes != null) {
            FileOutputStream(tmpFile).use { fos -> fos.write(fileBytes, 0, fileBytes.size) }
        }
    }

    /**
     * 下载更新资源
     */
    fun updateResources(resInfo: ResInfo):Boolean {
        // Taking a companion-wide lock makes updates from any instance run one at a time on the
        // shared temp and zip files. The finally block releases it on every return and exception.
        updateLock.lock()
        try {
            // 1. 下载文件
            val tmpFile = File(cacheStore.getDir(), "resfile.zip.download")
            // A leftover partial download is removed so that the new one starts from an empty
            // file.
            if (tmpFile.exists()) {
                tmpFile.delete()
            }
            downloadResources(resInfo, tmpFile)

            // 2. MD5 校验
            if(!CryptoUtils.verifyMd5(resInfo.getMd5(), tmpFile)) {
                JsLogger.warn("JsBridge", "res file md5 check failed")
                return false
            }

            // 3. 替换文件
            if(!cacheStore.replaceFile(tmpFile)) {
                JsLogger.warn("JsBridge", "replace res file failed")
                return false
            }

            // If the info cannot be written, both the zip and the info file are deleted, so a new
            // zip is never paired with stale info.
            if(cacheStore.writeCacheInfo(resInfo)) {
                return true
            } else {
                JsLogger.warn("JsBridge", "write cache file failed")
                JsLogger.info("JsBridge", "something error unexpected: delete all cache")
                val file = File(cacheStore.getDir(), "resfile.zip")
                file.delete()
                val resInfoTmpFile = File(cacheStore.getDir(), "resinfo")
                resInfoTmpFile.delete()
                return false
            }
        } finally {
            JsLogger.debug("JsBridge", "updateResourceLock unlock")
            updateLock.unlock()
        }
    }

    /**
     * Both files sit under getDir(): the zip as "resfile.zip" and the info JSON as "resinfo".
     */
    class ResCacheStore {
        fun readCacheInfo(): ResInfo? {
            JsLogger.info("JsBridge", "WebResourcesLoad readCacheInfo")
            // A missing info file and an IOException both yield null, which callers treat as no
            // cache.
            return try {
                val resInfoJsFile = File(getDir(), "resinfo")
                if (!resInfoJsFile.exists()) {
                    return null
                }
                val resInfoStr = resInfoJsFile.readText()
                GsonHelper.fromJson(resInfoStr, ResInfo::class.java)
            } catch (e: IOException) {
                Log.e("JsBridge", "read cache info error", e)
                null
            }
        }

        fun writeCacheInfo(resInfo: ResInfo): Boolean {
            JsLogger.debug("JsBridge", "WebResourcesLoad writeCacheInfo")
            return try {
                val resInfoStr = GsonHelper.toJson(resInfo)
                val resInfoJsFile = File(getDir(), "resinfo")
                resInfoJsFile.writeText(resInfoStr)
                true
            } catch (e: Exception) {
                Log.e("JsBridge", "write cache info error", e)
                false
            }
        }

        /**
         * The old zip is deleted before the rename, so a failed rename leaves no zip at all and
         * returns false.
         */
        fun replaceFile(tmpFile: File): Boolean {
            JsLogger.info("JsBridge", "replaceFile")
            // 先删除老文件
            val zipFile = File(getDir(), "resfile.zip")
            if (zipFile.exists()) {
                zipFile.delete()
            }
            // 替换为新文件
            if (!tmpFile.renameTo(zipFile)) {
                JsLogger.warn("JsBridge", "replace download file failed")
                return false
            }
            return true
        }

        fun getDir(): File {
            return cacheDir
        }
    }

    companion object {
        private val cacheStore: ResCacheStore = ResCacheStore()

        /**
         * The application from bridgeConfig is used first, then contextRef. If both are null, the
         * !! throws when the directory is first used. mkdir creates only the last level.
         */
        private val cacheDir by lazy {
            var context: Context? = JsKit.bridgeConfig?.application
            if (context == null) {
                context = JsKit.contextRef?.get()
            }
            File(context?.filesDir!!, "sh_web_res").apply {
                if (!exists()) {
                    mkdir()
                }
            }
        }

        private val updateLock = ReentrantLock()

        /**
         * Reads the saved resource info, unless a network check has already set one.
         */
        fun readOldInfo() {
            // This also runs when the saved info is missing, and in that case resInfo stays null.
            if (JsKit.resInfo == null) JsKit.resInfo = cacheStore.readCacheInfo()
        }

        /**
         * needUpdate is true when the remote info is missing, when there is no cache, or when the
         * remote lastTime is larger. For example, a cached 100 against a remote 120 updates, while
         * a remote 100 does not. A download still needs a non-null resInfo, no noUpdate flag and a
         * successful updateResources. Otherwise JsKit.resInfo receives the cached info, which may
         * be null.
         */
        fun checkResourcesTask(resUrl: String, resourceIndex: ResourceIndex) {
            // 1.读取缓存的资源文件内容
            val cacheInfo = cacheStore.readCacheInfo()
            // 2.读取最新资源内容
            JsLogger.info("JsBridge", "check url=$resUrl")
            try {
                val content = HttpHelper.fetch(resUrl).value
                JsLogger.info("JsBridge", "resources content=$content")
                val resInfo = GsonHelper.ResInfoParser.parse(content.toString())
                JsLogger.info("JsBridge", "newInfo=$resInfo")
                // 3.比较是否需要更新
                val needUpdate = resInfo == null || cacheInfo == null || resInfo.lastTime > cacheInfo.lastTime
                // 4.如果更新则重新加载
                var tmpCacheInfo = cacheInfo
                if (resInfo != null && needUpdate && !resInfo.noUpdate() && resourceIndex.updateResources(resInfo)) {
                    tmpCacheInfo = resInfo
                } else {
                    JsLogger.info("JsBridge", "no need update")
                }

                // set res info 放在后面，有可能没有更新，但是 info 还是需要设置的
                JsKit.resInfo = tmpCacheInfo
            } catch (e: IOException) {
                // Only an IOException is caught here. In that case JsKit.resInfo is left
                // unchanged.
                Log.e("JsBridge", "checkResources error", e)
            } finally {
                // The worker thread quits after one check, whether the check succeeded or failed,
                // and already queued work still finishes.
                resourceIndex.workerThread?.quitSafely()
            }
        }

    }
}
