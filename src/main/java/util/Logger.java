/*
 * Each call writes through android.util.Log under its LogTag's name. isEnabled reads TranService's
 * debug flag on every debug or info call rather than once, so a change to that flag applies at
 * once. String.valueOf makes a null message print as the text null.
 */
package util;

import android.util.Log;

import app.data.TranService;

/** The SDK's log: debug and info only while TranService is in debug mode, warn and error always. */
public final class Logger {
    private Logger() {
    }

    public static final class LogTag {
        public final String name;

        public LogTag(String name) {
            this.name = name;
        }
    }

    public static boolean isEnabled() {
        return TranService.getInstance().isDebug();
    }

    public static void debug(LogTag tag, String msg) {
        if (isEnabled()) Log.d(tag.name, String.valueOf(msg));
    }

    public static void info(LogTag tag, String msg) {
        if (isEnabled()) Log.i(tag.name, String.valueOf(msg));
    }

    public static void warn(LogTag tag, String msg) {
        Log.w(tag.name, String.valueOf(msg));
    }

    public static void error(LogTag tag, String msg) {
        Log.e(tag.name, String.valueOf(msg));
    }
}
