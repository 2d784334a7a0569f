// Stand-in for the GetApps referrer library's listener type (com.miui.referrer, not served here).
// Only the type: the AppsFlyer SDK names it, and the JVM's verifier (unlike a device's) must load it to load the SDK.
// Without GetAppsReferrerClient the SDK finds no such library and goes on without it, as on such a device.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
