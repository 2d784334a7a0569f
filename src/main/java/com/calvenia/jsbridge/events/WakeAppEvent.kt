/*
 * Opens a deep link from the page and replies with whether an activity was started. The link is
 * parsed as an intent URI and narrowed before launch: only browsable activities can match, and any
 * explicit component, selector or URI-grant flags in the link are dropped. If launching throws, a
 * toast is shown and cancelled once the web view detaches. A boolean reply is sent on every path
 * after the JSON parses.
 */
package com.calvenia.jsbridge.events

import android.content.Intent
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.view.doOnDetach
import com.google.gson.annotations.SerializedName
import jsbridge.AbstractJsBridge
import jsbridge.GsonHelper
import jsbridge.JsBridgeSession
import jsbridge.JsLogger
import jsbridge.ToastUtil

class WakeAppEvent(
    jsContext: JsBridgeSession
) : AbstractJsBridge<Boolean>(
    jsContext
) {

    @Keep
    data class Data(
        @SerializedName("deeplink") val deeplink: String
    )

    override fun invokeAction(
        name: String,
        data: String,
        eventId: Int
    ) {
        JsLogger.info("JsBridge","WakeAppEvent execute, name: $name, data: $data, eventId: $eventId")
        val eventData = GsonHelper.fromJson<Data>(data)
        if (eventData == null) {
            JsLogger.error("JsBridge","WakeAppEvent json to bean parse error", null)
            return
        }
        val uri = eventData.deeplink
        /**
         * Stays false if the activity is gone, if parseUri throws (runCatching swallows it), or if
         * startActivity fails.
         */
        var result = false
        jsContext.activityRef?.get()?.let {
            runCatching {
                val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                if (intent != null) {
                    // With the browsable category added, only activities that declare it can
                    // receive the intent. Clearing the component and selector keeps the link from
                    // naming a specific activity.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    // Clears the four URI-grant bits and keeps the rest. For example, 0x10000001
                    // (new task plus read grant) becomes 0x10000000.
                    intent.flags = intent.flags and (
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                        ).inv()
                    try {
                        it.startActivity(intent)
                        result = true
                    } catch (e: Exception) {
                        // Inside these lambdas, this refers to the WakeAppEvent instance, and it
                        // refers to the activity.
                        val toast = ToastUtil.show(this, it, "Failed to pull up, please check if the app is installed", Toast.LENGTH_SHORT)
                        toast?.let { shown ->
                            // Cancel the toast once the web view is detached from the window
                            jsContext.webViewRef?.get()?.doOnDetach {
                                shown.cancel()
                            }
                        }
                    }
                }
            }
        }
        /**
         * Sent once per parsed request with the outcome in result.
         */
        sendCallback(WAKE_ENTRY_EVENT_RETURN, result, eventId)
    }

    companion object {
        const val WAKE_ENTRY_EVENT_RETURN = "wakeAppResponse"
    }
}
