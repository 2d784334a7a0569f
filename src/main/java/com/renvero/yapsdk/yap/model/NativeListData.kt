package com.renvero.yapsdk.yap.model

import com.google.gson.annotations.SerializedName

/** One item of the pay config: a pay option, the channel type that serves it, and (for wallets) name and icon. */
data class NativeListData(
    @SerializedName("view_type") val viewType: String?,
    @SerializedName("sdk_pay_type") val sdkTranType: String?,
    @SerializedName("code") val code: String?,
    @SerializedName("p_mid_group") val pMidGroup: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("icon") val icon: String?,
)
