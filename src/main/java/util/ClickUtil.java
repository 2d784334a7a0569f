package util;

import android.os.SystemClock;

/** Filters a second tap that comes within half a second of the last accepted one. */
public final class ClickUtil {
    private static long lastClick;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // There is one static time for all callers. A rejected tap does not restart the window.
        if (now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
