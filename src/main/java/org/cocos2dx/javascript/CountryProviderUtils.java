/*
 * Resolves the device country code from the SIM, then the network, then the locale, and caches the
 * first non-empty result in a static field. A code that came from the locale and is US or GB is
 * replaced by OTHERS.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * 获取国家信息
 */
public class CountryProviderUtils {
	public final static String OTHERS_COUNTRY = "OTHERS";

	private static final String COUNTRY_CN = "CN";
	private static final String COUNTRY_US = "US";
	private static final String COUNTRY_GB = "GB";
	private static final String COUNTRY_IN = "IN";

	private static final int COUNTRY_FROM_NONE = 0;
	private static final int COUNTRY_FROM_SIM = 1;
	private static final int COUNTRY_FROM_NETWORK = 2;
	private static final int COUNTRY_FROM_LANGUAGE = 3;

	/**
	 * Empty means not yet resolved, so a lookup that finds nothing is retried on the next call.
	 */
	private static String mCountryIsoSystem = "";
	private static int mCountryFrom = COUNTRY_FROM_NONE;

	/**
	 * 获取国家信息，依次尝试直到成功：sim -》network -》language
	 * @param context 上下文
	 * @return 国家信息
	 */
	public static String getCountry(Context context) {
		if (!TextUtils.isEmpty(mCountryIsoSystem)) {
			return mCountryIsoSystem;
		}
		// getCountryIso also sets mCountryFrom, which the check below reads, so it must run first.
		mCountryIsoSystem = getCountryIso(context);
		// 如果获取的国家信息为 US/GB 且来自系统语言，则返回 OTHERS_COUNTRY。
		if (mCountryFrom == COUNTRY_FROM_LANGUAGE &&
				(COUNTRY_US.equalsIgnoreCase(mCountryIsoSystem) ||
						COUNTRY_GB.equalsIgnoreCase(mCountryIsoSystem))) {
			mCountryIsoSystem = OTHERS_COUNTRY;
		}
		return mCountryIsoSystem;
	}

	/**
	 * 获取国家信息，依次尝试直到成功：sim -》network -》language
	 * @param context 上下文
	 * @return 国家信息
	 */
	private static String getCountryIso(Context context){
		// The reset keeps a failed lookup from carrying over the source of an earlier one.
		mCountryFrom = COUNTRY_FROM_NONE;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String iso;

			// 根据 sim 卡获取国家信息
			iso = manager.getSimCountryIso();
			if (!TextUtils.isEmpty(iso)) {
				mCountryFrom = COUNTRY_FROM_SIM;
				return iso.toUpperCase(Locale.getDefault());
			}

			// 根据 network 获取国家信息
			iso = manager.getNetworkCountryIso();
			if (!TextUtils.isEmpty(iso)) {
				mCountryFrom = COUNTRY_FROM_NETWORK;
				return iso.toUpperCase(Locale.getDefault());
			}

			// 根据语言获取国家信息。
            // 1. Locale 上获取；
            // 2.Resources 上获取；
			iso = Locale.getDefault().getCountry();
			if (TextUtils.isEmpty(iso)) {
                // Falls back to the first locale of the system configuration when the default
                // locale has no country.
                iso = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
            }

			if (!TextUtils.isEmpty(iso)) {
				mCountryFrom = COUNTRY_FROM_LANGUAGE;
				return iso.toUpperCase(Locale.getDefault());
			}
			return "";
		}
		catch (Exception e){
			// A missing telephony service or any other error gives "", which is left uncached.
			e.printStackTrace();
			return "";
		}
    }
}
