package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.os.ConfigurationCompat;

import java.io.File;
import java.util.Locale;

// 设备信息
public class DeviceUtils {

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state but absent or unknown counts as a SIM, so a locked or not-ready SIM gives
        // true.
        int state = tm.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isRoot() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String dir : dirs) {
            // Only checks whether an su file exists in these directories; nothing is run.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getLanguage() {
        // The process's default locale, which can differ from the system locale below.
        return Locale.getDefault().getLanguage();
    }

    private static Locale systemLocale() {
        // The first locale of the system configuration, not the app's own resources.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }

    public static String getLocalCountry() {
        return systemLocale().getCountry();
    }

    public static String getLocalLanguage() {
        return systemLocale().getLanguage();
    }

    public static boolean isVpnOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // Only the active network is checked; no network or no capabilities gives false.
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        // versionCode is deprecated from API 28 and holds only the low 32 bits of the long version
        // code.
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }
}
