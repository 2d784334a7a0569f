/*
 * Carries settings for loading a page (url, debug flag, bridge name, extra header params,
 * full-screen, orientation and translucency) as a Serializable value, and turns the extra params
 * into one JSON header. getJsHeaderMap hands headerParamMap to buildClientParamHeaders, which
 * copies the params and fills in ver and verc. Those values come from GlobalState or, when unset
 * there, from the package info, and are then stored in GlobalState so later calls skip the package
 * read.
 */
package com.calvenia.jsbridge.model

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.os.Build
import androidx.annotation.Keep
import jsbridge.GlobalState
import jsbridge.GsonHelper
import java.io.Serializable
import java.util.HashMap

/**
 *JS配置类
 */
@Keep
data class JsConfig(
    var url: String = "",
    var isDebug: Boolean = false,
    var bridgeName: String? = null,
    var headerParamMap: Map<String, String>? = null,
    /**
     * 添加全屏/横屏属性
     */
    var isFullScreen: Boolean = false,
    var requestedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR,
    /**
     * 是否设置为true，true状态栏变透明，true会Activity铺满整个屏幕
     */
    var isTranslucent: Boolean = false,
) : Serializable {

    /**
     * Context may be null; then no package read happens, so with nothing cached in GlobalState,
     * verc becomes "0".
     */
    fun getJsHeaderMap(context: Context? = null): Map<String, String> {
        return buildClientParamHeaders(headerParamMap, context)
    }

    companion object {
        /**
         * Fixed so a serialized JsConfig can still be read back after the class is rebuilt.
         */
        private const val serialVersionUID = 1L

        fun buildClientParamHeaders(clientParams: Map<String, String>?, context: Context?): Map<String, String> {
            //补充头
            val headers = HashMap<String, String?>(clientParams ?: hashMapOf())
            // A "ver" passed in by the caller wins; otherwise GlobalState.versionName is used, read from
            // the package only the first time.
            headers["ver"] = headers["ver"] ?: (GlobalState.versionName ?: run {
                try {
                    // A failing getPackageInfo is caught and printed, and the cached value,
                    // possibly still null, is used.
                    val pkInfo: PackageInfo? = context?.packageManager?.getPackageInfo(context.packageName, 0)
                    pkInfo?.run {
                        GlobalState.versionName = versionName
                        // longVersionCode exists only from API 28; older devices widen the int
                        // versionCode to Long.
                        GlobalState.versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            this.longVersionCode
                        } else {
                            this.versionCode.toLong()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@run GlobalState.versionName
            })
            // A "verc" passed in wins; versionCode of 0 or less counts as unset and triggers a
            // package read, e.g. versionCode 42 gives "42".
            headers["verc"] =
                headers["verc"] ?: ((if (GlobalState.versionCode > 0) GlobalState.versionCode else {
                    try {
                        val pkInfo: PackageInfo? = context?.packageManager?.getPackageInfo(context.packageName, 0)
                        pkInfo?.run {
                            GlobalState.versionName = versionName
                            GlobalState.versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                this.longVersionCode
                            } else {
                                this.versionCode.toLong()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    GlobalState.versionCode
                }).toString())
            val headerMap = HashMap<String, String>()
            // All params, including ver and verc, go out as one JSON string under a single header,
            // such as {"ver":"1.2","verc":"42"}.
            headerMap["X-CLIENT-PARAMS"] = GsonHelper.toJson(headers)
            return headerMap
        }
    }

}
