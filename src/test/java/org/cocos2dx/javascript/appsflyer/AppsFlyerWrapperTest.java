/*
 * Checks that AppsFlyerWrapper caches conversion data and forwards events, with the SDK's internal
 * class shadowed so none of its own code runs. The shadow's init records the listener the start
 * passes in, and the tests then call that listener directly; logEvent records the last event name
 * and map. The recorded values are static, so they carry over from one test to the next.
 */
package org.cocos2dx.javascript.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.cocos2dx.javascript.AppInfoWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Attribution: the start's init hands its listener to the SDK; the SDK (6.12.2) is shadowed to record its calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFlyerWrapperTest.ShadowAppsFlyer.class, instrumentedPackages = "com.appsflyer")
public class AppsFlyerWrapperTest {

    /**
     * instrumentedPackages on the test class lets Robolectric shadow this non-Android class; the
     * methods below replace the named class's own.
     */
    @Implements(className = "com.appsflyer.internal.AFa1eSDK", isInAndroidSdk = false)
    public static class ShadowAppsFlyer {
        static AppsFlyerConversionListener listener;
        static String event;
        static Map<String, Object> params;

        @Implementation
        public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
            listener = conversionListener;
            return null;
        }

        /**
         * The empty body means no SDK start work runs.
         */
        @Implementation
        public void start(Context context) {
        }

        @Implementation
        public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener l) {
            event = eventName;
            params = eventValues;
        }
    }

    private static Map<String, Object> data(String status, String source) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", status);
        data.put("media_source", source);
        data.put("campaign", "c");
        data.put("campaign_id", "1");
        return data;
    }

    @Test
    public void conversionDataIsCached() {
        // Organic data with no is_first_launch key: the tracker name is the status itself and
        // first open stays false.
        ShadowAppsFlyer.listener.onConversionDataSuccess(data("Organic", "m"));
        assertEquals("Organic", AppsFlyerWrapper.getTrackerName());
        assertFalse(AppInfoWrapper.isFirstOpen());
        Map<String, Object> first = data("Non-organic", "m");
        first.put("is_first_launch", true);
        // Non-organic data with is_first_launch true: the tracker name becomes media_source and
        // the campaign values are cached.
        ShadowAppsFlyer.listener.onConversionDataSuccess(first);
        assertTrue(AppInfoWrapper.isFirstOpen());
        assertEquals("m", AppsFlyerWrapper.getTrackerName());
        assertEquals("c", AppsFlyerWrapper.getCampaign());
        assertEquals("1", AppsFlyerWrapper.getCampaignId());
    }

    @Test
    public void logEventPassesJsonParams() {
        // The JSON params arrive as a map, with the number parsed as Integer 1 and the string as
        // x.
        AppsFlyerWrapper.logEvent("e", "{\"a\":1,\"b\":\"x\"}");
        assertEquals("e", ShadowAppsFlyer.event);
        assertEquals(1, ShadowAppsFlyer.params.get("a"));
        assertEquals("x", ShadowAppsFlyer.params.get("b"));
        // The one-argument form logs with null params.
        AppsFlyerWrapper.logEvent("f");
        assertEquals(null, ShadowAppsFlyer.params);
    }
}
