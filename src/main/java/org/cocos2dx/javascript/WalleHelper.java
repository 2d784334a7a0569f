/*
 * Looks up five string values by key through TranCallback.getValue and caches each in its own
 * static field for the life of the process. Each getter follows one pattern: while its field is
 * empty it queries the key, logs and swallows any exception, then falls back to the caller's
 * default if the result is null or empty. Later calls return the cached value without a lookup, so
 * the first caller's default sticks.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.text.TextUtils;

import w1.TranCallback;
import com.orhanobut.logger.Logger;

public class WalleHelper {

    /**
     * Keys passed to TranCallback.getValue, one per cached field below.
     */
    private final static String KEY_PUB = "pub";
    private final static String KEY_SUB_PUB = "subpub";
    private final static String KEY_OFFER_ID = "offerid";
    private final static String KEY_CLICK_ID = "clickid";
    private final static String KEY_DEEP_ID = "deepid";

    /**
     * An empty string means not yet resolved, so the lookup is retried.
     */
    private static String mPub = "";
    private static String mSubPub = "";
    private static String mOfferId = "";
    private static String mClickId = "";
    private static String mDeepId = "";

    public static String getChannel(Context context, String defaultChannel) {
        // If both the lookup and the default give "", this branch runs again on the next call.
        if (mPub.isEmpty()) {
            try {
                mPub = TranCallback.getValue(context, KEY_PUB);
            } catch (Exception e) {
                Logger.d("getChannel fail :" + e.getMessage());
            }
            // TextUtils.isEmpty treats both null and "" from the lookup as missing.
            if (TextUtils.isEmpty(mPub)) {
                mPub = defaultChannel;
            }
        }
        return mPub;
    }

    /**
     * Same lookup, cache and fallback steps as getChannel, for the sub-channel key.
     */
    public static String getSubChannel(Context context, String defaultSubChannel) {
        if (mSubPub.isEmpty()) {
            try {
                mSubPub = TranCallback.getValue(context, KEY_SUB_PUB);
            } catch (Exception e) {
                Logger.d("getSubPub fail :" + e.getMessage());
            }
            if (TextUtils.isEmpty(mSubPub)) {
                mSubPub = defaultSubChannel;
            }
        }
        return mSubPub;
    }

    /**
     * Same pattern, for the offer id key.
     */
    public static String getOfferId(Context context, String defaultOfferId) {
        if (mOfferId.isEmpty()) {
            try {
                mOfferId = TranCallback.getValue(context, KEY_OFFER_ID);
            } catch (Exception e) {
                Logger.d("getOfferId fail :" + e.getMessage());
            }
            if (TextUtils.isEmpty(mOfferId)) {
                mOfferId = defaultOfferId;
            }
        }
        return mOfferId;
    }

    /**
     * Same pattern, for the click id key.
     */
    public static String getClickId(Context context, String defaultClickId) {
        if (mClickId.isEmpty()) {
            try {
                mClickId = TranCallback.getValue(context, KEY_CLICK_ID);
            } catch (Exception e) {
                Logger.d("getClickId fail :" + e.getMessage());
            }
            if (TextUtils.isEmpty(mClickId)) {
                mClickId = defaultClickId;
            }
        }
        return mClickId;
    }

    /**
     * Same pattern, for the deep id key.
     */
    public static String getDeepId(Context context, String defaultDeepId) {
        if (mDeepId.isEmpty()) {
            try {
                mDeepId = TranCallback.getValue(context, KEY_DEEP_ID);
            } catch (Exception e) {
                Logger.d("getClickId fail :" + e.getMessage());
            }
            if (TextUtils.isEmpty(mDeepId)) {
                mDeepId = defaultDeepId;
            }
        }
        return mDeepId;
    }

}
