/*
 * Adds "Accept-Encoding: gzip" to every request. For a successful response marked gzip, it reads
 * the whole body, inflates it into a UTF-8 string and returns a rebuilt response with that text
 * and no Content-Encoding header. Unsuccessful or unmarked responses pass through untouched.
 */
package jsbridge

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 压缩拦截器
 */
class GzipInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // The header is set here rather than by OkHttp itself, so OkHttp does not inflate the
        // response and the decoding below does that work.
        val builder = originalRequest.newBuilder()
            .header("Accept-Encoding", "gzip")
        val response = chain.proceed(builder.build())
        if (response.isSuccessful) {
            val contentEncoding = response.header("Content-Encoding")
            if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                val responseBody = response.body
                // bytes() consumes the body, so every return path after this must attach a new
                // body.
                val bytes = responseBody?.bytes()
                var content: String? = null
                if (bytes != null && bytes.isNotEmpty()) {
                    var gzipIS: GZIPInputStream? = null
                    val out = ByteArrayOutputStream()
                    var bis: ByteArrayInputStream? = null
                    try {
                        bis = ByteArrayInputStream(bytes)
                        gzipIS = GZIPInputStream(bis)
                        val buf = ByteArray(256)
                        var len: Int
                        // Copies up to 256 bytes per read until read returns -1 at end of stream;
                        // for example, 600 inflated bytes take at least three reads.
                        while (gzipIS.read(buf).also { len = it } >= 0) {
                            out.write(buf, 0, len)
                        }
                        gzipIS.close()
                        content = out.toString("UTF-8")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            gzipIS?.close()
                            bis?.close()
                            out.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                if (content != null && content.isNotEmpty()) {
                    val newResponseBody = ResponseBody.create(responseBody?.contentType(), content)
                    return response.newBuilder()
                        .body(newResponseBody)
                        .removeHeader("Content-Encoding")
                        .build()
                }
                // The body was read above, so the bytes as received go on in a new body.
                return response.newBuilder().body(ResponseBody.create(responseBody?.contentType(), bytes ?: ByteArray(0))).build()
            }
        }
        return response
    }
}
