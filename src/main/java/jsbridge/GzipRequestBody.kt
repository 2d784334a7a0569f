/*
 * Wraps another request body and gzips its bytes as OkHttp writes them, keeping the wrapped
 * content type.
 */
package jsbridge

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * post压缩请求体
 */
class GzipRequestBody(val body: RequestBody?) : RequestBody() {
    override fun contentLength(): Long { // 获取压缩数据后的大小（无法获取），所以返回-1
        return -1
    }

    override fun contentType(): MediaType? { // 数据类型（与原始请求一致）
        return body!!.contentType()
    }

    override fun writeTo(sink: BufferedSink) { // 写入压缩数据
        val bufferedSinkGzip = GzipSink(sink).buffer()
        body!!.writeTo(bufferedSinkGzip)
        // Closing writes the gzip trailer. body must be non-null here and in contentType.
        bufferedSinkGzip.close()
    }
}
