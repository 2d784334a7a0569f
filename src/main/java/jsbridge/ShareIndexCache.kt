/*
 * Works out where a page is cached and which URL a share scene opens. Cache paths hash the URL
 * with MD5, so any URL maps to a fixed-length file name under sh_web_index in the app files
 * directory. Share URLs join a host, an optional path and the scene id, and each of the first two
 * comes from the arguments or else from the remote config.
 */
package jsbridge

import android.util.Log
import com.calvenia.jsbridge.JsKit
import com.calvenia.jsbridge.sharepopup.ShareScene
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 拉取首页并缓存
 */
internal object ShareIndexCache {

    fun cacheFilePath(url: String): String? {
        // Returns null when no application is configured, so callers skip caching.
        val shFilesDir = JsKit.bridgeConfig?.application?.filesDir ?: return null
        val digest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            Log.e("JsBridge", "Exception while getting digest", e)
            null
        }
        val messageDigest: MessageDigest = digest ?: return null
        messageDigest.update(url.toByteArray())
        // BigInteger drops leading zero digits, so the hex is left-padded to 32 characters; a
        // digest starting with byte 0x0a would otherwise yield only 31 characters.
        val md5 = BigInteger(1, messageDigest.digest()).toString(16)
        val md5Hex: String = String.format("%32s", md5).replace(' ', '0')
        return "${shFilesDir.absolutePath}/sh_web_index/$md5Hex.html"
    }

    /**
     * 获取首页url
     */
    fun buildShareUrl(
        sceneId: String,
        _shareHost: String? = null,
        _sharePath: String? = null
    ): String? {
        // With no host from either source the result is null. An empty sharePath counts as none,
        // so host h, path "" and scene s give h/s, while path p gives h/p/s.
        val shareHost = _shareHost
            ?: JsKit.remoteConfig?.shareHost
            ?: return null
        val sharePath = _sharePath
            ?: JsKit.remoteConfig?.sharePath
        return if (sharePath.isNullOrEmpty()) {
            "$shareHost/$sceneId"
        } else {
            "$shareHost/$sharePath/$sceneId"
        }
    }

    fun buildSceneUrl(
        scene: ShareScene,
        _shareHost: String? = null,
        _sharePath: String? = null
    ): String? {
        return buildShareUrl(scene.id, _shareHost, _sharePath)
    }
}
