package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

// 本地缓存：ConstantCacheKey.SP_FILE_NAME 文件中的键值对
public class CacheWrapper {

    /**
     * Looked up on every call from BaseWrapper's application context.
     */
    private static SharedPreferences sp() {
        return BaseWrapper.getApplicationContext().getSharedPreferences(ConstantCacheKey.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return sp().getString(key, def);
    }

    public static void put(String key, String value) {
        // apply() writes in the background, but a get right after already sees the new value.
        sp().edit().putString(key, value).apply();
    }
}
