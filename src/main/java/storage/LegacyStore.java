package storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept across orders (the KYC name and email), in the file older SDK versions also used. */
public final class LegacyStore {
    private static LegacyStore instance;
    private final SharedPreferences prefs;

    private LegacyStore(Context context) {
        // Application context, so the singleton never holds the first caller's activity.
        prefs = context.getApplicationContext().getSharedPreferences("pay_sdk_legacy", Context.MODE_PRIVATE);
    }

    public static synchronized LegacyStore getInstance(Context context) {
        // The first context wins; later calls ignore theirs.
        if (instance == null) instance = new LegacyStore(context);
        return instance;
    }

    public String getString(String key) {
        // Null when the key was never stored.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        // Removes every key in the file, not just the KYC ones.
        prefs.edit().clear().apply();
    }
}
