/*
 * Response model holding a status, a message and optional data with count and total.
 */
package com.calvenia.jsbridge.model

import androidx.annotation.Keep

@Keep
data class FissionAmount(
    val status: Int,
    val msg: String,
    val data: Data?
) {
    @Keep
    data class Data(
        val count: Int,
        val total: Int
    )
}
