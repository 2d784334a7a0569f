/*
 * The card list answer: the status from OdrResponse plus a message and the saved cards, filled by
 * Gson.
 */
package com.renvero.yapsdk.yap.network.response

import com.google.gson.annotations.SerializedName
import com.renvero.yapsdk.yap.model.Card

class CardListResponse : OdrResponse() {
    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("card_list")
    var cardList: MutableList<Card>? = null
}
