/*
 * Response model with status, message, lasttime and entries carrying md5, url and a cache flag;
 * the helpers give fallbacks for a null list or null first entry.
 */
package com.calvenia.jsbridge.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResInfo(
    val status: Int,
    val msg: String,
    @SerializedName("lasttime")
    val lastTime: Long,
    val data: List<Data?>?
) {

    /**
     * Only the first entry counts; an empty list gives the fallback.
     */
    fun getMd5(): String {
        return data?.getOrNull(0)?.md5 ?: ""
    }

    fun getUrl(): String {
        return data?.getOrNull(0)?.url ?: ""
    }

    fun noUpdate(): Boolean {
        // Only status 0 means no update; any other value makes this false.
        return status == 0
    }

    fun useCache(): Boolean {
        // Only a cache value of exactly 1 is true; a missing entry reads as 0.
        return (data?.getOrNull(0)?.cache ?: 0) == 1
    }

    @Keep
    data class Data(
        val cache: Int,
        val id: Int,
        val md5: String,
        val url: String,
        val utype: String?
    )
}
