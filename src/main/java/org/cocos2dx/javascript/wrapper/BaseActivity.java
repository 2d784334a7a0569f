package org.cocos2dx.javascript.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import org.cocos2dx.javascript.pay.PayWrapper;
import org.cocos2dx.javascript.util.SystemUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

// 启动页：引擎的 Activity；支付页的结果交给 PayWrapper
public class BaseActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate and never cleared; JsApi posts to the GL thread through it.
     */
    public static BaseActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 引擎在 super.onCreate 中启动脚本，脚本可能立即使用 Instance
        Instance = this;
        super.onCreate(savedInstanceState);
        SystemUtils.myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches PayWrapper after the engine's own handling, whatever the request
        // code.
        PayWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
