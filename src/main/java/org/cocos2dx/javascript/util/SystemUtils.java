/*
 * Small device helpers that all go through BaseActivity.Instance: screen orientation, clipboard
 * copy and read, and vibration. Orientation changes and clipboard writes are posted to the UI
 * thread, while the clipboard read runs on the caller's thread and returns at once. The clipboard
 * manager is fetched lazily and cached, and the vibrator is a public static field that this class
 * never fills.
 */
package org.cocos2dx.javascript.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;

import org.cocos2dx.javascript.wrapper.BaseActivity;

/**
 * 系统工具类
 */
public class SystemUtils {

    /** 剪切板 */
    private static ClipboardManager clipboard;
    /**
     * Must be assigned from outside before vibrator is called, since this class never sets it.
     */
    public static Vibrator myVibrator;

    /** The clipboard manager, fetched on first use and cached. */
    private static ClipboardManager clipboard() {
        if (clipboard == null) {
            clipboard = (ClipboardManager) BaseActivity.Instance
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboard;
    }

    /**
     * A value of 1 selects landscape, and every other value, including 0 and negatives, selects
     * portrait.
     */
    public static void changeOrientation(final int inorientation){
        BaseActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(inorientation == 1) {
                    BaseActivity.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    BaseActivity.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * 复制到粘贴板
     * @param text 要复制的文本
     */
    public static void copyToClipboard(final String text) {
        // The write is posted to the UI thread, so it happens after this method returns. The catch
        // covers only the posting, not errors inside the runnable.
        try {
            System.out.println("copyToClipboard copy string:" + text);
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard().setPrimaryClip(clip);
                }
            };

            BaseActivity.Instance.runOnUiThread(runnable);
        } catch (Exception e) {
            System.out.println("copyToClipboard error");
            e.printStackTrace();
        }
    }

    /**
     * 获取剪切板内容
     * @return 剪切板中的文本，没有时返回空字符串
     */
    public static String getCopyFromClipboard() {
        String resultString = "";
        try {
            // Returns an empty string when there is no clip or the clip is not plain text.
            if(!clipboard().hasPrimaryClip()){
                return  "";
            }

            ClipData clip = clipboard().getPrimaryClip();
            ClipDescription clipDescription = clip.getDescription();
            if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Only the first item of the clip is read. Any exception while reading is printed,
                // and the empty string is returned.
                ClipData.Item item = clip.getItemAt(0);
                resultString = item.getText()
                        .toString();
            }
        } catch (Exception e) {
            System.out.println("copyToClipboard error");
            e.printStackTrace();
        }

        return resultString;
    }

    /** 震动 ms*/
    public static void vibrator(int ms) {
        // ms is the duration in milliseconds, widened to long for Vibrator.vibrate.
        myVibrator.vibrate(ms);
    }

}
