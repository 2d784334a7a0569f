/*
 * Opens Android share sheets through the host activity for plain text, an installed app's APK
 * file, or an image with optional text. Each method builds a send intent, can pin it to one target
 * package, wraps it in a system chooser and starts it from BaseActivity.Instance. File shares use
 * a FileProvider content URI on API 24 and up and a file URI below that, and grant the receiver
 * read permission. The two public methods return whether a chooser was started.
 */
package org.cocos2dx.javascript.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.javascript.wrapper.BaseActivity;

/**
 * 分享
 */
public class ShareUtils {

    /**
     * 分享文字
     */
    public static boolean shareText(String title, String content, String pkgName) {
        // Returns true only when some activity can take the share; any exception also returns
        // false.
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // 添加FLAG_ACTIVITY_NEW_TASK
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            // A non-empty pkgName limits the share to that one app. If that app is not installed,
            // resolveActivity below finds nothing and the method returns false.
            if (!TextUtils.isEmpty(pkgName)) {
                shareIntent.setPackage(pkgName);
            }
            Intent chooserIntent;
            if (TextUtils.isEmpty(title)) {
                chooserIntent = Intent.createChooser(shareIntent, null);
            } else {
                chooserIntent = Intent.createChooser(shareIntent, title);
            }
            // The check runs on the inner intent, not the chooser, because the system chooser
            // itself would always resolve.
            if (shareIntent.resolveActivity(BaseActivity.Instance.getPackageManager()) != null) {
                BaseActivity.Instance.startActivity(chooserIntent);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Shares the APK of pkgApp, or of this app when pkgApp is empty, by reading its sourceDir.
     * Returns false when the package is not found, when no app accepts the share, or on any
     * Throwable.
     */
    public static boolean shareApk(String title, String pkgName, String pkgApp) {
        try {
            String packageName = TextUtils.isEmpty(pkgApp) ? BaseActivity.Instance.getPackageName() : pkgApp;
            File sourceApkFile = null;
            try {
                // getApplicationInfo throws for an unknown package. The inner catch turns that
                // into a null file and a false result.
                ApplicationInfo applicationInfo = BaseActivity.Instance.getPackageManager().getApplicationInfo(packageName, 0);
                sourceApkFile = new File(applicationInfo.sourceDir);
            } catch (Throwable error) {
                error.printStackTrace();
            }

            if (sourceApkFile == null) {
                return false;
            }
            Uri apkURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkURI = FileProvider.getUriForFile(BaseActivity.Instance, BaseActivity.Instance.getPackageName() + ".FileProvider", sourceApkFile);
            } else {
                apkURI = Uri.fromFile(sourceApkFile);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the receiving app read the content URI without holding its own access to this
            // app's files.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("*/*");
            //通过内容提供者Uri共享文件路径，不是真实的路径
            shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI);

            if (!TextUtils.isEmpty(pkgName)) {
                shareIntent.setPackage(pkgName);
            }

            Intent chooserIntent;
            if (TextUtils.isEmpty(title)) {
                chooserIntent = Intent.createChooser(shareIntent, null);
            } else {
                chooserIntent = Intent.createChooser(shareIntent, title);
            }

            if (shareIntent.resolveActivity(BaseActivity.Instance.getPackageManager()) != null) {
                BaseActivity.Instance.startActivity(chooserIntent);
                return true;
            }
            return false;
        } catch (Throwable error) {
            error.printStackTrace();
            return false;
        }
    }

    /** 分享图片和文字 */
    static void shareImageAndText(final String thisContent,final String thisPathImg, final String pkgName, final String title) {
        // A null path or a missing file ends the call silently, without telling the caller.
        if (thisPathImg == null) {
            return;
        }

        Intent shareIntent = new Intent();

        // ============图片================
        File fileImg = new File(thisPathImg);
        if (!fileImg.exists()){
            return;
        }

        Uri contentUriImg = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUriImg = FileProvider.getUriForFile(BaseActivity.Instance,
                    BaseActivity.Instance.getPackageName() + ".FileProvider", fileImg);
        } else {
            contentUriImg = Uri.fromFile(fileImg);
        }

        // ACTION_SEND_MULTIPLE expects a list of stream URIs, so the single image goes into a list
        // of one.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // 添加FLAG_ACTIVITY_NEW_TASK
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("*/*");

        ArrayList<Uri> imageUris = new ArrayList<>();

        if (contentUriImg != null) {
            imageUris.add(contentUriImg);
        }
        // 跳过预览界面
        shareIntent.putExtra("skip_preview", true);
        if (!thisContent.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, thisContent);
        }

        if (!imageUris.isEmpty()) {
            // 传多张图片，不能用putExtra才行
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        }


        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(pkgName)) {
            shareIntent.setPackage(pkgName);// 针对某个app分享
        }

        // This method has no resolveActivity check, and a failure to start the chooser is only
        // printed.
        Intent chooserIntent = Intent.createChooser(shareIntent, title);
        try {
            BaseActivity.Instance.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sysShareImg Exception:" + e.getMessage());
        }
    }

}
