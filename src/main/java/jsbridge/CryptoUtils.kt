package jsbridge

import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

object CryptoUtils {
    /**
     * True when the file's MD5 (32 hex digits) equals md5, ignoring case; false for a missing file or empty md5.
     */
    fun verifyMd5(md5: String, file: File): Boolean {
        if (md5.isEmpty() || !file.exists()) return false
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            var len: Int
            // Stops at -1, the end of the file.
            while (input.read(buf).also { len = it } > 0) {
                digest.update(buf, 0, len)
            }
        }
        // BigInteger drops leading zeros, and padding to 32 restores them. For example, a digest
        // starting 0x0a gives "0a…", not "a…".
        val hex = String.format("%32s", BigInteger(1, digest.digest()).toString(16)).replace(' ', '0')
        return hex.equals(md5, ignoreCase = true)
    }
}
