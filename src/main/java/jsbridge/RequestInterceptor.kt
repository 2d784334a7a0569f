package jsbridge

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求压缩: a request body without Content-Encoding is sent gzipped (GzipRequestBody); other requests pass unchanged.
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Requests without a body, and bodies that already declare an encoding, pass unchanged so
        // nothing is encoded twice.
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(
            request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method, GzipRequestBody(body))
                .build()
        )
    }
}
