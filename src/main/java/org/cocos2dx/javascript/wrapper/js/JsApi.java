package org.cocos2dx.javascript.wrapper.js;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

// 向脚本发送事件
public class JsApi {

    /** 在 GL 线程执行一条脚本语句：JsApi.callBackEvent("<event>", <json>); */
    public static void callBackEvent(String event, String json) {
        // event is quoted, but json is inserted as is and must be a valid JSON value, e.g. from
        // Json.ObjectBuilder.build.
        final String js = "JsApi.callBackEvent(" + JSONObject.quote(event) + ", " + json + ");";
        // Throws if no BaseActivity has been created yet.
        BaseActivity.Instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
