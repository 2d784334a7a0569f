/*
 * Wraps the AppsFlyer SDK behind static calls. `init` registers a conversion listener that derives
 * a source, campaign and campaign id from the conversion data and stores them through
 * `CacheWrapper`. Unless the app already carries its own channel and sub-channel, it also pushes
 * source and campaign into `AppInfoWrapper`. `init` must run first, because it saves the
 * application context that `getAppsFlyerUid` and the context-less `logEvent` overloads depend on.
 * Before that, those calls return an empty string or drop the event. The getters read the cached
 * values back, with empty strings as the default.
 */
package org.cocos2dx.javascript.appsflyer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

import org.cocos2dx.javascript.AppInfoWrapper;
import org.cocos2dx.javascript.CacheWrapper;
import org.cocos2dx.javascript.JsonUtils;

import com.orhanobut.logger.Logger;

public class AppsFlyerWrapper {
    /**
     * Passed as the first argument of `setPreinstallAttribution`, with the channel and sub-channel
     * as the other two.
     */
    private static final String PRE_INSTALL_ATTRIBUTION = "adsqixi_int";
    /**
     * Null until `init` runs; every context-less call here checks it, directly or through the
     * `Context` overload of `logEvent`.
     */
    private static Context sApplicationContext;

    private static final String SP_KEY_SOURCE = "af_source";
    private static final String SP_KEY_CAMPAIGN = "af_campaign";
    private static final String SP_KEY_CAMPAIGN_ID = "af_campaign_id";
    private static final String SP_KEY_SHARE_CODE = "af_share_code";

    /**
     * Set by `init` when both `AppInfoWrapper` channel values are non-empty. Conversion results
     * are then still cached but no longer overwrite `AppInfoWrapper`'s channel and sub-channel.
     */
    private static boolean sHasWalleChannel = false;

    /**
     * Each listener method logs only when `debug` is true, then forwards to `callback`, which may
     * be null. The preinstall attribution is set before the SDK's `init` and `start` are called.
     */
    public static void init(Context context, boolean debug, String devKey, AppsFlyerConversionListener callback) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                if (debug) {
                    for (String attrName : conversionData.keySet())
                        Logger.d("AppsFlyer: onConversionDataLoaded: attribute: %s = %s", attrName, conversionData.get(attrName));
                }

                try {
                    // Source rules, traced: an `af_status` of "Organic" keeps "Organic" as is,
                    // since only the comparison is lowercased. "Non-organic" with a `media_source`
                    // of "x" yields "x", and a missing `media_source` yields "". Any other status,
                    // or a missing one, yields "".
                    String source = "";
                    Object afStatus = conversionData.get("af_status");
                    if (afStatus != null) {
                        source = afStatus.toString();
                        if (source.toLowerCase().equals("organic")) {
                            // organic installs keep the status itself as the source
                        } else if (source.toLowerCase().equals("non-organic")) {
                            Object mediaSource = conversionData.get("media_source");
                            source = mediaSource != null ? mediaSource.toString() : "";
                        } else {
                            source = "";
                        }
                    }
                    Object afCampaignSrc = conversionData.get("campaign");
                    String campaign = afCampaignSrc != null ? afCampaignSrc.toString() : "";

                    Object afCampaignIdSrc = conversionData.get("campaign_id");
                    String campaignId = afCampaignIdSrc != null ? afCampaignIdSrc.toString() : "";

                    // All three keys are overwritten on every successful conversion, even with
                    // empty strings.
                    CacheWrapper.put(SP_KEY_SOURCE, source);
                    CacheWrapper.put(SP_KEY_CAMPAIGN, campaign);
                    CacheWrapper.put(SP_KEY_CAMPAIGN_ID, campaignId);

                    if (!sHasWalleChannel) {
                        AppInfoWrapper.setChanel(source);
                        AppInfoWrapper.setSubChanel(campaign);
                    }
                } catch (Throwable e) {
                    // A failure while deriving or storing is only printed, so the forwarding to
                    // `callback` below still runs.
                    e.printStackTrace();
                }

                // Forwarded after the caching above, so the callback can already read the new
                // values through the getters, unless that step threw.
                if (callback != null)
                    callback.onConversionDataSuccess(conversionData);
            }

            @Override
            public void onConversionDataFail(String error) {
                if (debug)
                    Logger.e("AppsFlyer: onConversionFailure: %s", error);

                if (callback != null)
                    callback.onConversionDataFail(error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                if (debug) {
                    for (String attrName : attributionData.keySet())
                        Logger.d("AppsFlyer: onAppOpenAttribution: attribute: %s = %s", attrName, attributionData.get(attrName));
                }

                if (callback != null)
                    callback.onAppOpenAttribution(attributionData);

            }

            @Override
            public void onAttributionFailure(String error) {
                if (debug)
                    Logger.e("AppsFlyer: onAttributionFailure: %s", error);

                if (callback != null)
                    callback.onAttributionFailure(error);
            }
        };

        // Only the application context is kept, so an `Activity` passed in is not held by the
        // static field.
        sApplicationContext = context.getApplicationContext();

        // a channel baked into the package takes precedence over the attributed one
        if (!AppInfoWrapper.channel().isEmpty() && !AppInfoWrapper.subChannel().isEmpty()) {
            // Runs before `init` and `start` below, so the SDK has the preinstall values when it
            // starts.
            AppsFlyerLib.getInstance().setPreinstallAttribution(PRE_INSTALL_ATTRIBUTION,
                    AppInfoWrapper.channel(),
                    AppInfoWrapper.subChannel());
            sHasWalleChannel = true;
        }

        AppsFlyerLib.getInstance().init(devKey, conversionListener, sApplicationContext);
        AppsFlyerLib.getInstance().start(sApplicationContext);
    }

    /**
     * Returns "" until `init` has stored a context.
     */
    public static String getAppsFlyerUid() {
        if (sApplicationContext != null) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(sApplicationContext);
        } else {
            return "";
        }
    }

    /**
     * These overloads all pass the saved context to the `Context` overload, which drops the event
     * if `init` has not run.
     */
    public static void logEvent(String eventName) {
        logEvent(sApplicationContext, eventName, null);
    }

    public static void logEvent(String eventName, String bundle) {
        // A null or empty JSON string sends the event with no parameters; otherwise `JsonUtils`
        // turns the JSON into the parameter map.
        if (TextUtils.isEmpty(bundle)) {
            logEvent(sApplicationContext, eventName, null);
        } else {
            logEvent(sApplicationContext, eventName, JsonUtils.convertJsonToMap(bundle));
        }
    }

    public static void logEvent(String eventName, Map<String, Object> params) {
        logEvent(sApplicationContext, eventName, params);
    }

    public static void logEvent(String eventName, Bundle params) {
        logEvent(sApplicationContext, eventName, JsonUtils.convertBundleToMap(params));
    }

    /**
     * The result arrives asynchronously in the request listener. Success and failure are both only
     * logged at debug level, with the SDK's error code and message on failure.
     */
    public static void logEvent(Context context, final String eventName, Map<String, Object> params) {
        if (context == null)
            return;

        AppsFlyerLib.getInstance().logEvent(context, eventName, params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.d("AppsFlyer logEvent %s success", eventName);
            }

            @Override
            public void onError(int code, @NonNull String message) {
                Logger.d("AppsFlyer logEvent %s fail, code : %d, msg : %s", eventName, code, message);
            }
        });
    }

    /**
     * Returns the source derived in `onConversionDataSuccess`, or "" if none has been stored.
     */
    public static String getTrackerName() {
        return CacheWrapper.get(SP_KEY_SOURCE, "");
    }

    public static String getCampaign() {
        return CacheWrapper.get(SP_KEY_CAMPAIGN, "");
    }

    public static String getCampaignId() {
        return CacheWrapper.get(SP_KEY_CAMPAIGN_ID, "");
    }

    public static String getShareCode() {
        return CacheWrapper.get(SP_KEY_SHARE_CODE, "");
    }
}
