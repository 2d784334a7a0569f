package com.renvero.yapsdk.yap.network.response

import com.google.gson.annotations.SerializedName

/** A payment's status: 2 succeeded, 3 failed (res_msg tells why), anything else pending. */
class SendTranParamResponse {
    /**
     * Null when absent, which counts as pending.
     */
    @SerializedName("tran_status")
    var tranStatus: Int? = null

    @SerializedName("res_msg")
    var resMsg: String? = null
}
