/*
 * Maps a config response from JSON into nullable fields using Gson SerializedName keys, so any
 * absent key leaves its field null; only status is mutable.
 */
package com.renvero.yapsdk.yap.network.response

import com.google.gson.annotations.SerializedName
import com.renvero.yapsdk.yap.model.ExtObj
import com.renvero.yapsdk.yap.model.NativeListData

data class ConfigResponse(
    @SerializedName(value = "ui_type")
    val uiType: String?,
    @SerializedName(value = "default_sdk_pay_type")
    val defaultSdkTranType: String?,
    @SerializedName(value = "default_p_mid_group")
    val defaultPMidGroup: String?,
    @SerializedName(value = "config")
    val configList: List<NativeListData>?,
    @SerializedName(value = "ext_obj")
    val extObj: ExtObj?,
    @SerializedName(value = "status")
    var status: Int?
)
