/*
 * start stores the application context and installs a Logger adapter. It then begins loading the
 * advertising ID and copies channel data read by WalleHelper into AppInfoWrapper.
 * getApplicationContext returns null until start has run.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

// 启动上下文与配置信息
public class BaseWrapper {

    // 上下文
    private static Context sApplicationContext;

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    // 启动
    public static void start(Context context, String logTag, boolean logEnabled) {
        // The application context is kept rather than the passed one, so the static field never
        // holds an activity.
        sApplicationContext = context.getApplicationContext();
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(5)
                .tag(logTag)
                .build();
        // Whether logging is on stays fixed by logEnabled for the adapter's whole life. Each call
        // to start adds another adapter.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int level, String tag) {
                return logEnabled;
            }
        });

        // 提前加载广告 id
        AdvertisingUtils.asyncLoadGaid(getApplicationContext());

        // 获取渠道信息。
        String installChannel = WalleHelper.getChannel(getApplicationContext(), "");
        // This is the same call as for installChannel, so both hold the same value.
        String channel = WalleHelper.getChannel(getApplicationContext(), "");
        String subChannel = WalleHelper.getSubChannel(getApplicationContext(), "");
        String clickId = WalleHelper.getClickId(getApplicationContext(), "");

        // 写入渠道信息。
        if (installChannel.isEmpty() == false) {
            AppInfoWrapper.setInstallChanel(installChannel);
        }
        if (channel.isEmpty() == false) {
            AppInfoWrapper.setChanel(channel);
        }
        if (subChannel.isEmpty() == false) {
            AppInfoWrapper.setSubChanel(subChannel);
        }
        if (clickId.isEmpty() == false) {
            AppInfoWrapper.setClickId(clickId);
        }
    }
}
