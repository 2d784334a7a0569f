package com.calvenia.jsbridge.sharepopup

import androidx.annotation.Keep

/**
 * 分享场景
 */
@Keep
enum class ShareScene(var id:String) {
    /**
     * 登录后分享
     */
    LOGIN("scene_login"),

    /**
     * 返回大厅分享
     */
    BACK_LOBBY("scene_back_game"),

    /**
     * 提现按钮点击后分享
     */
    WITHDRAW_CLICKED("scene_withdraw")
}
