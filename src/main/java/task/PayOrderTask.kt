package task

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.core.ClientConfig
import app.core.HttpClientHolder
import app.data.TranSdk
import com.google.gson.Gson
import com.renvero.ipu.network.IPUOdrResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * POSTs the config's parameters (plus sdk_version and pkg) form-encoded to host + path, parses the JSON answer
 * into the config's response type and hands it to the config's callback on the main thread.
 */
class PayOrderTask(private val activity: Activity?, private val config: ClientConfig<*>, private val path: String?) {

    fun execute() {
        val form = FormBody.Builder(Charsets.UTF_8)
        // Null values are skipped, so a key without a value is not sent.
        config.params?.forEach { (k, v) -> if (v != null) form.add(k, v) }
        // Added after the params; a param named sdk_version or pkg is sent twice.
        form.add("sdk_version", TranSdk.sdkVersion)
        val context: Context? = activity ?: TranSdk.getApplication()
        if (context != null) form.add("pkg", context.packageName)
        val cb = config.callback
        // Without a response type the answer parses as IPUOdrResponse.
        val type = config.responseType ?: IPUOdrResponse::class.java
        // Every callback is posted to the main thread, whichever thread the network answers on.
        val main = Handler(Looper.getMainLooper())
        val request = try {
            // An empty or malformed URL makes url() throw; the failure still reaches the callback.
            Request.Builder().url((config.host ?: "") + (path ?: config.path ?: "")).post(form.build()).build()
        } catch (e: IllegalArgumentException) {
            main.post { cb?.onFailure(e, null) }
            return
        }
        HttpClientHolder.httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { cb?.onFailure(e, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response; the body is read only on success.
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                if (!response.isSuccessful) {
                    main.post { cb?.onFailure(IOException("HTTP " + response.code), null) }
                    return
                }
                val result: Any? = try {
                    // Unparsable JSON gives a null result, but the callback still gets onSuccess
                    // with the raw body.
                    Gson().fromJson<Any>(body, type)
                } catch (e: Exception) {
                    null
                }
                main.post { cb?.onSuccess(result, body, false) }
            }
        })
    }
}
