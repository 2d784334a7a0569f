package org.cocos2dx.javascript.wrapper;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import app.data.R;
import crypto.CipherKeys;

import org.cocos2dx.javascript.AppInfoWrapper;
import org.cocos2dx.javascript.BaseWrapper;
import org.cocos2dx.javascript.appsflyer.AppsFlyerWrapper;
import org.cocos2dx.javascript.game.BuildConfig;
import org.cocos2dx.javascript.pay.PayWrapper;

// 应用入口：启动脚本无法调用的部分（渠道与广告 id、归因、支付 SDK），配置取自字符串资源
public class BaseApplication extends Application {

    public static BaseApplication Instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
        // BaseWrapper starts first, since CacheWrapper reads its application context.
        BaseWrapper.start(this, getString(R.string.game_log_tag), BuildConfig.DEBUG);
        AppsFlyerWrapper.init(this, BuildConfig.DEBUG, getString(R.string.game_af_dev_key), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Only a Boolean true counts; a missing key or the string "true" gives false.
                AppInfoWrapper.setFirstOpen(Boolean.TRUE.equals(conversionData.get("is_first_launch")));
            }

            // Failures and open attributions are ignored, so first-open is left as it was.
            @Override
            public void onConversionDataFail(String error) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        });
        // The key is set before the pay SDK starts.
        CipherKeys.setKey(getString(R.string.game_pay_card_key));
        // All pay endpoints come from string resources; the DEBUG flag is passed along.
        PayWrapper.init(this, getString(R.string.game_pay_app_id), BuildConfig.DEBUG,
                getString(R.string.game_pay_server_url), getString(R.string.game_pay_url),
                getString(R.string.game_pay_log_url), getString(R.string.game_pay_config_url),
                getString(R.string.game_pay_report_url), getString(R.string.game_pay_callback_url));
    }
}
