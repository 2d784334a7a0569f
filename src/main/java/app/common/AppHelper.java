/*
 * The static init keeps the application context as a fallback for helpers built with a null
 * context. start spawns a worker thread that runs findChannel, stores the result in CachedVersion,
 * then posts the callback to the main looper. Each call to start spawns a new thread and reports
 * again.
 */
package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.lifecycle.CachedVersion;

/**
 * Finds the install channel off the main thread (the installer package, else the "channel" meta-data, else
 * "unknown"), keeps it in CachedVersion.sharedChannel and tells the callback once on the main thread.
 */
public class AppHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private final Context context;
    public ChannelCheckCallback callback;

    public AppHelper(Context context) {
        // If the context is null and init never ran, context stays null; findChannel then throws
        // inside its try and returns "unknown".
        this.context = context != null ? context.getApplicationContext() : appContext;
    }

    public void start() {
        new Thread(() -> {
            String channel = findChannel();
            // Stored before the callback is posted, so code run by the callback already reads this
            // channel from the cache.
            CachedVersion.Companion.setSharedChannel(channel);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The callback field is read only when the post runs, so a callback assigned after
                // start but before that point is still called.
                if (callback != null) callback.onChannelChecked(channel);
            });
        }).start();
    }

    @SuppressWarnings("deprecation")
    private String findChannel() {
        try {
            PackageManager pm = context.getPackageManager();
            String installer = pm.getInstallerPackageName(context.getPackageName());
            // A null or empty installer name falls through to the meta-data lookup.
            if (!TextUtils.isEmpty(installer)) return installer;
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // String.valueOf turns a non-string meta-data value such as the integer 12 into "12".
            if (meta != null && meta.get("channel") != null) return String.valueOf(meta.get("channel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public interface ChannelCheckCallback {
        void onChannelChecked(String channel);
    }
}
