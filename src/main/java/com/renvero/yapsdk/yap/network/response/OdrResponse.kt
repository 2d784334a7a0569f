package com.renvero.yapsdk.yap.network.response

import com.google.gson.annotations.SerializedName

/** The status every order answer carries; each subclass declares its own msg and fields. */
open class OdrResponse {
    @SerializedName("status")
    var status: Int? = null

    /**
     * A null status, or any status other than 1 and 2, counts as neither success nor order error.
     */
    val isSuc: Boolean get() = status == 1

    /** An order error: the message is shown to the user. */
    val isOdrError: Boolean get() = status == 2
}
