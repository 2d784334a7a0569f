package com.renvero.ipu.network

import com.google.gson.annotations.SerializedName
import com.renvero.yapsdk.yap.network.response.OdrResponse

/** The UPI order as the pay server created it, with the deeplink to pay it and the web page to fall back on. */
data class IPUOdrResponse(
    @SerializedName("m_order_id") val mOdrId: String?,
    @SerializedName("order_id") val odrId: String?,
    @SerializedName("mid") val mid: String?,
    @SerializedName("uid") val uid: String?,
    @SerializedName("pay_amount") val tranAmt: String?,
    @SerializedName("deeplink") val deeplink: String?,
    @SerializedName("jump_url") val jumpUrl: String?,
    @SerializedName("msg") val msg: String?,
) : OdrResponse()
