package com.calvenia.jsbridge.sharepopup

import androidx.annotation.Keep
import com.calvenia.jsbridge.model.FissionAmount

/**
 * 用于获取裂变金额的回调
 */
@Keep
interface IFissionAmountCallback {

    /**
     * 裂变金额回调
     * @param amount 裂变金额对象
     */
    fun onFetch(amount: FissionAmount)
}
