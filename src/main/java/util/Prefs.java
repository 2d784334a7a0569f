/*
 * Both methods open the private SharedPreferences file pay_sdk_prefs on each call. With a null
 * context, getString returns the default and putString does nothing. putString writes in the
 * background through apply.
 */
package util;

import android.content.Context;

/** The SDK's own settings file. */
public final class Prefs {
    private static final String FILE = "pay_sdk_prefs";

    private Prefs() {
    }

    public static String getString(Context context, String key, String def) {
        if (context == null) return def;
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
