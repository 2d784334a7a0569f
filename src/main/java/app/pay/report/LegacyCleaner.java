package app.pay.report;

import android.content.Context;
import android.content.SharedPreferences;

/** Removes what older SDK versions left behind: the legacy file, and every SDK setting but version_code. */
public final class LegacyCleaner {
    private LegacyCleaner() {
    }

    public static void clean(Context context) {
        if (context == null) return;
        context.getSharedPreferences("pay_sdk_legacy", Context.MODE_PRIVATE).edit().clear().apply();
        SharedPreferences prefs = context.getSharedPreferences("pay_sdk_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removals go through one editor, so the getAll map is only read during the loop.
        for (String key : prefs.getAll().keySet()) {
            if (!"version_code".equals(key)) editor.remove(key);
        }
        // One apply commits every removal together, without waiting on the disk.
        editor.apply();
    }
}
