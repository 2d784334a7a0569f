package util;

/** Filters a second tap that comes within half a second of the last accepted one. */
public final class ClickUtil {
    private static long lastClick;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
