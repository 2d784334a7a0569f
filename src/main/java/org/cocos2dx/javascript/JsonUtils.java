package org.cocos2dx.javascript;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// JSON 与 Map 转换
public class JsonUtils {

    /** JSON 对象的第一层键值；无效的 JSON 返回 null。 */
    public static Map<String, Object> convertJsonToMap(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay org.json types: nested objects and arrays are not converted, and
                // JSON null is JSONObject.NULL.
                map.put(key, obj.get(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, Object> convertBundleToMap(Bundle b) {
        if (b == null) {
            // A null bundle gives null, not an empty map.
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : b.keySet()) {
            map.put(key, b.get(key));
        }
        return map;
    }
}
