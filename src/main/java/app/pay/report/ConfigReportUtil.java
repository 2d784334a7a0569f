package app.pay.report;

import com.google.gson.Gson;
import com.renvero.yapsdk.yap.network.response.ConfigResponse;

public final class ConfigReportUtil {
    private ConfigReportUtil() {
    }

    /** The pay config as JSON, for the report. */
    public static String toReportString(ConfigResponse config) {
        // A null config is reported as the text "null" rather than left out.
        return config == null ? "null" : new Gson().toJson(config);
    }
}
