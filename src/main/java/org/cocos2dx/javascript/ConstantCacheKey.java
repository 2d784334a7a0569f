package org.cocos2dx.javascript;

public class ConstantCacheKey {
    //////////////// 缓存 Key Value 对应表 /////////////
    public static final String COMMON_PARAMS_DID = "did"; // 设备唯一ID
    /**
     * Changing any key string means values stored under the old string are no longer read.
     */
    public static final String COMMON_PARAMS_GAID = "gaid"; // 谷歌 ID
    public static final String COMMON_PARAMS_CHANNEL = "cha"; // 渠道
    public static final String COMMON_PARAMS_INSTALL_CHANNEL = "install_channel"; // 渠道信息
    public static final String COMMON_PARAMS_SUB_CHANNEL = "subpub"; // 渠道信息
    
    public static final String COMMON_PARAMS_CLICK_ID = "click_id"; // 渠道 - 点击 ID
    public static final String COMMON_PARAMS_DEEP_ID = "deep_id"; // 渠道 - deeplink Id

    public static String SP_FILE_NAME = "ff";
}
