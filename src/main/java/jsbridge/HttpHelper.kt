/*
 * Builds OkHttp GET or POST requests from a URL plus optional header and parameter maps, and runs
 * them through a client made fresh for each call. fetch is the GET path: it builds the request,
 * executes it on the calling thread and wraps the body text in a ValueHolder.
 */
package jsbridge

import java.util.Locale

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpHelper {
    fun fetch(url: String, header: Map<String, String>? = null, data: Map<String, String>? = null, retry: Boolean = false): ValueHolder<String> {
        val request = buildRequest(url, header, data, "get")
        val client = createClient(retry)
        // execute blocks and sits outside the try, so network failures throw to the caller.
        val resp = client.newCall(request).execute()
        val result = ValueHolder<String>()
        try {
            // Only status 200 fills the holder; any other code leaves value null.
            if (resp.code == 200) {
                resp.body?.string()?.let {
                    result.value = it
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            resp.close()
        }
        return result
    }

    fun createClient(retry: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(RequestInterceptor())
        // Interceptors run in the order added, so the retry loop sits inside the gzip handling,
        // which sees only the final response.
        builder.addInterceptor(GzipInterceptor())

        if (retry) {
            builder.addInterceptor(RetryInterceptor(3))
        }
        return builder.build()
    }

    fun buildRequest(urlStr: String, header: Map<String, String>?, data: Map<String, String>?, method: String): Request {
        val builder = Request.Builder()
        // 配置根据method不同，拼接参数方式也不同
        when (method.lowercase(Locale.ROOT)) {
            "get" -> {
                if (data != null) {
                    val httpBuilder = urlStr.toHttpUrlOrNull()!!.newBuilder()
                    for ((key, value) in data) {
                        if (value != null) {
                            httpBuilder.addQueryParameter(key, value)
                        }
                    }
                    builder.url(httpBuilder.build())
                } else {
                    builder.url(urlStr)
                }
            }

            else -> {
                builder.url(urlStr)
            }
        }
        builder.header("User-Agent", "")
        if (header != null) {
            for ((key,value) in header) {
                // header() replaces earlier values, so a map entry overrides the User-Agent set
                // above.
                builder.header(key, value)
            }
        }
        builder.tag(builder)
        when (method.lowercase(Locale.ROOT)) {
            "get" -> builder.get()

            "post" -> {
                val formBody = FormBody.Builder()
                // 遍历map集合
                if (data != null) {
                    for ((key, value) in data) {
                        formBody.add(key, value ?: "")
                    }
                }
                builder.post(formBody.build())
            }
            else -> {
                throw RuntimeException("wrong http method: $method")
            }
        }
        return builder.build()

    }
}
