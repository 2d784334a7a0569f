package com.renvero.yapsdk.yap.model

import com.google.gson.annotations.SerializedName

/** Extra switches of the pay config; kyc == 1 asks for the KYC form. */
data class ExtObj(@SerializedName("kyc") val kyc: Int?)
