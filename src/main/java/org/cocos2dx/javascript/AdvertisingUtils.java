/*
 * Fetches the advertising ID on a background pool. It tries the Play services client first and
 * falls back to YapHelper's binder query when that yields nothing. The ID is kept in a static
 * field and in CacheWrapper, and getGaid serves the field, refilling it from the cache while it is
 * empty.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import adid.AdIdResult;
import app.core.YapHelper;

/**
 * 广告ID
 */
public class AdvertisingUtils {

    private static String sGaidCache;

    /**
     * 提前加载广告 ID，取数据时不阻塞当前线程。
     *
     * @param context 上下文
     */
    public static void asyncLoadGaid(final Context context) {
        // Both lookups block and refuse the main thread, so they run on CachePool.
        GlobalPoolUtils.CachePool.execute(new Runnable() {
            @Override
            public void run() {
                // 优先使用 Google 的官方推荐的接口
                String gaid = getGaidByGoogleApi(context);
                if (TextUtils.isEmpty(gaid)) {
                    // 使用反射方式获取 gaid
                    gaid = getGaidByReflect(context);
                }
                // Only a non-empty ID is stored, so a failed lookup keeps any earlier cached
                // value.
                if (!TextUtils.isEmpty(gaid)) {
                    sGaidCache = gaid;
                    CacheWrapper.put(ConstantCacheKey.COMMON_PARAMS_GAID, gaid);
                }
            }
        });
    }

    /**
     * 获取广告 ID
     * <p/>
     * 必须先通过 {@link #asyncLoadGaid(Context)} 方法加载，否则无法将数据写入到本地。
     *
     * @param context 上下文
     * @return 返回之前获取的广告 ID
     */
    public static String getGaid(Context context) {
        // Warning：如果 disable 广告ID ，这里仍旧获取到之前获取的 ID。
        if (TextUtils.isEmpty(sGaidCache)) {
            // Returns "" until a load has finished or an earlier run left an ID in the cache.
            sGaidCache = CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_GAID, "");
        }
        return sGaidCache;
    }

    /**
     * 获取广告 ID
     *
     * @param context 上下文
     * @return gaid
     */
    private static String getGaidByGoogleApi(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Can not be called in main thread!");
        }
        String advertisingId = null;
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
        try {
            // Any client exception is printed and leaves the result null, which triggers the
            // fallback.
            adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adInfo != null) {
            advertisingId = adInfo.getId();
        }
        return advertisingId;
    }

    /**
     * 通过反射方式获取 GAID
     *
     * @param context 上下文
     * @return gaid
     */
    private static String getGaidByReflect(Context context) {
        String advertisingId = null;
        try {
            // A missing Play Store, a failed bind or a transaction error is caught here and gives
            // null.
            AdIdResult adInfo = YapHelper.queryAdIdInfo(context);
            if (adInfo != null) {
                advertisingId = adInfo.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingId;
    }
}
