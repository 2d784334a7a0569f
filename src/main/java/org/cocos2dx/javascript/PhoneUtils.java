package org.cocos2dx.javascript;

import android.content.Context;
import android.telephony.TelephonyManager;

// 运营商信息
public class PhoneUtils {

    private static TelephonyManager tm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getNetOperator(Context context) {
        // Name of the registered network; empty when not registered.
        return tm(context).getNetworkOperatorName();
    }

    public static String getCountryIso(Context context) {
        // Lowercase two-letter country code, e.g. "in".
        return tm(context).getNetworkCountryIso();
    }

    public static String getSimOperator(Context context) {
        // Name from the SIM, which may differ from the network name when roaming.
        return tm(context).getSimOperatorName();
    }
}
