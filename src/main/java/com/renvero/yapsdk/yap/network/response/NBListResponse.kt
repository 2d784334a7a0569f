package com.renvero.yapsdk.yap.network.response

import com.google.gson.annotations.SerializedName
import com.renvero.yapsdk.yap.model.NBModel

/** The net-banking list: the popular banks (shown as headers) and all banks. */
class NBListResponse : OdrResponse() {
    @SerializedName("msg")
    var msg: String? = null

    /**
     * Either list is null when it is missing from the answer.
     */
    @SerializedName("popular")
    var popular: List<NBModel>? = null

    @SerializedName("banks")
    var banks: List<NBModel>? = null
}
