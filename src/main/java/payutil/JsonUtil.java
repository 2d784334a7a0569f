package payutil;

import com.google.gson.Gson;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String toJson(Object o) {
        // A new Gson per call; by Gson's default, null fields are left out.
        return new Gson().toJson(o);
    }
}
