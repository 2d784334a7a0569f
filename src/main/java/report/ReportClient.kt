package report

import android.content.Context
import app.core.HttpClientHolder
import app.core.NetConfigHolder
import app.data.TranSdk
import app.lifecycle.CachedVersion
import app.pay.report.AppKeys
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Sends report events to the report URL of the NetConfig, in the background. The answer is ignored
 * and nothing is thrown: a report must never break a payment.
 */
class ReportClient private constructor() {

    /** kv holds key, value pairs; an odd trailing key is dropped. */
    fun report(ctx: Context?, event: String?, uid: String?, vararg kv: String?) {
        try {
            val params = JsonObject()
            var i = 0
            // Pairs are read two at a time; e.g. 5 values give 2 pairs and the fifth is dropped.
            while (i + 1 < kv.size) {
                // A null key becomes an empty string; a null value is added as JSON null.
                params.addProperty(kv[i] ?: "", kv[i + 1])
                i += 2
            }
            val body = JsonObject()
            body.addProperty("event", event)
            body.addProperty("uid", uid)
            // Milliseconds since the epoch, from this device's clock.
            body.addProperty("ts", System.currentTimeMillis())
            body.addProperty("sdk_version", AppKeys.sdkVersion)
            // Falls back to TranSdk.application when ctx is null; if both are null, pkg is null.
            body.addProperty("pkg", (ctx ?: TranSdk.application)?.packageName)
            body.addProperty("install_channel", CachedVersion.sharedChannel)
            body.add("params", params)
            val request = Request.Builder()
                .url(NetConfigHolder.netConfig.getReportUrl()!!)
                .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            // Fire and forget: failures are ignored, and the response is closed to free the
            // connection.
            HttpClientHolder.httpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        } catch (e: Exception) {
            // no report URL or no network config yet: the event is dropped
        }
    }

    companion object {
        /**
         * One eager instance; the class holds no state.
         */
        private val instance = ReportClient()

        @JvmStatic
        fun getInstance(): ReportClient {
            return instance
        }
    }
}
