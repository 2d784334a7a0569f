package org.cocos2dx.javascript.wrapper.js;

import org.json.JSONException;
import org.json.JSONObject;

// 事件参数：JSON 对象
public class Json {

    public static class ObjectBuilder {
        private final JSONObject obj = new JSONObject();

        /**
         * A JSONException is only logged; the pair is left out and chaining goes on.
         */
        public ObjectBuilder put(String key, int v) {
            try {
                obj.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        // A null value leaves the key out, as org.json does.
        public ObjectBuilder put(String key, String v) {
            try {
                obj.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Each call serialises the current pairs; the builder can keep growing afterwards.
         */
        public String build() {
            return obj.toString();
        }
    }
}
