// Stand-in for the Play Install Referrer library's listener type (com.android.installreferrer, not served here).
// Only the type: the AppsFlyer SDK names it, and the JVM's verifier (unlike a device's) must load it to load the SDK.
// Without InstallReferrerClient the SDK finds no referrer library and goes on without it, as on such a device.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
