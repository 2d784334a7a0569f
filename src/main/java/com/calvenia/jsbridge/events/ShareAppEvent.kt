/*
 * Shares a URL from the page as plain text. It builds an ACTION_SEND intent, asks the package
 * manager which activities can handle it, and pins the intent to the first one whose package name
 * starts with the requested prefix. If none matches, the intent keeps no package and the system
 * resolves it among all handlers. Before launching, it reports the target to the session callback
 * with code 1005 and a short tag.
 */
package com.calvenia.jsbridge.events

import android.content.Intent
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Locale
import jsbridge.BaseJsHandler
import jsbridge.GsonHelper
import jsbridge.JsBridgeSession
import jsbridge.JsLogger
import android.util.Log

class ShareAppEvent(
    jsContext: JsBridgeSession
) : BaseJsHandler(
    jsContext
) {
    @Keep
    data class Data(
        @SerializedName("package_name") val packageName: String,
        @SerializedName("share_url") val shareUrl: String
    )

    override fun onEvent(
        name: String,
        data: String,
        eventId: Int
    ) {
        val eventData = GsonHelper.fromJson<Data>(data)
        if (eventData == null) {
            Log.e("JsBridge", "share json to bean parse error", null)
            return
        }
        val shareUrl = eventData.shareUrl
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        /**
         * Without a live activity there is no package manager, so nothing is launched and no
         * callback fires.
         */
        val packageManager = jsContext.activityRef?.get()?.packageManager ?: return
        val activitiesLists = packageManager.queryIntentActivities(intent, 0)
        for (info in activitiesLists) {
            // Only the installed name is lowercased, and the requested prefix is used as given, so
            // "com.facebook" matches "com.facebook.katana".
            if (info.activityInfo.packageName.lowercase(Locale.US)
                    .startsWith(eventData.packageName)
            ) {
                intent.setPackage(info.activityInfo.packageName)
                break
            }
        }
        JsLogger.info("JsBridge", "shareUrl = $shareUrl")
        jsContext.activityRef?.get()?.apply {
            if (!isFinishing) {
                jsContext.callback?.invoke(
                    1005,
                    eventData.packageName.run {
                        when {
                            contains("facebook") -> {
                                "fb"
                            }

                            contains("whatsapp") -> {
                                "wa"
                            }

                            else -> {
                                this
                            }
                        }
                    }
                )
                // The callback above runs before this launch, so the share is reported before the
                // target activity starts.
                startActivity(intent)
            }
        }
    }
}
