package com.calvenia.jsbridge.sharepopup

import androidx.annotation.Keep

/**
 * 分享页面点击回调状态码描述对象
 */
@Keep
object SharePopupCode {

    /**
     * 成功
     */
    const val SUCCESS = 0

    /**
     * 分享失败
     */
    const val FAIL = 1

    /**
     *  点击关闭
     */
    const val CLOSE = 2
}
