/*
 * Re-sends the request while the response is not 2xx, up to maxRetry extra times, closing each
 * failed response first; with 3, that is at most four attempts. Exceptions are not retried.
 */
package jsbridge

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 重试拦截器
 */
class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var retryCount = 0
        // 尝试获取首先的Response，如果失败则自动进行重试
        val request: Request = chain.request()
        var response = chain.proceed(request)
        while (!response.isSuccessful && retryCount < maxRetry) {
            retryCount++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}
