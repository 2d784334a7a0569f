package org.cocos2dx.javascript.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

// 应用商店详情页与安装包
public class PackageUtil {

    public static boolean openGpDetailPage(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Only the Play Store app may answer; without it startActivity throws and false is
            // returned.
            intent.setPackage("com.android.vending");
            // Needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void installApk(Context context, String absFilePath) {
        try {
            File file = new File(absFilePath);
            Uri uri;
            // 同 ShareUtils：Android N 起用 FileProvider 的 content Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match the declared provider: package name plus
                // ".FileProvider".
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no result.
            e.printStackTrace();
        }
    }
}
