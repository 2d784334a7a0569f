/*
 * Gives the JavaScript side static entry points for downloading. `download` first checks whether
 * `DownloadManager` already has a successful download of the URL and the destination file exists;
 * if so, it reports success at once. Otherwise it binds `DownloadService` with the four intent
 * extras. On connection, the shared `sDownloadListener` is installed on the service. That listener
 * turns success, failure and progress into `JsApi` events and unbinds the service after success or
 * failure. The binding flag, connection and listener are static, so every download shares them.
 * The remaining methods delegate to `PackageUtil` or query `DownloadManager`'s rows by status and
 * URI.
 */
package org.cocos2dx.javascript.download;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.cocos2dx.javascript.wrapper.BaseApplication;
import org.cocos2dx.javascript.wrapper.js.JsApi;
import org.cocos2dx.javascript.wrapper.js.Json;

public class DownloadWrapper {
    /**
     * True after `bindService` succeeded and until a success or failure callback unbinds; it
     * guards against unbinding when nothing is bound.
     */
    private static boolean mIsBindService = false;

    private static DownloadListener sDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadSuccess(String downloadUrl, String destFileAbsPath) {
            // Unbinding drops this client's binding to `DownloadService`.
            if (mIsBindService) {
                BaseApplication.Instance.unbindService(mServiceConnection);
                mIsBindService = false;
            }

            // The payload carries the URL under the `download_url` key and the destination under
            // `dest_file_abs_path`.
            JsApi.callBackEvent("Event.OnDownloadSuccess", new Json.ObjectBuilder()
                    .put(DownloadService.BUNDLE_KEY_DOWNLOAD_URL, downloadUrl)
                    .put("dest_file_abs_path", destFileAbsPath)
                    .build());
        }

        @Override
        public void onDownloadFailed(String downloadUrl, String destFileAbsPath) {
            if (mIsBindService) {
                BaseApplication.Instance.unbindService(mServiceConnection);
                mIsBindService = false;
            }

            JsApi.callBackEvent("Event.OnDownloadFailed", new Json.ObjectBuilder()
                    .put(DownloadService.BUNDLE_KEY_DOWNLOAD_URL, downloadUrl)
                    .put("dest_file_abs_path", destFileAbsPath)
                    .build());
        }

        @Override
        public void onProgress(String downloadUrl, int downloadBytes, int totalBytes) {
            // Sent on every poll and for the final count, with no unbinding.
            JsApi.callBackEvent("Event.OnDownloading", new Json.ObjectBuilder()
                    .put(DownloadService.BUNDLE_KEY_DOWNLOAD_URL, downloadUrl)
                    .put("downloaded_bytes", downloadBytes)
                    .put("total_bytes", totalBytes)
                    .build());
        }
    };

    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because `DownloadService.onBind` returns its `DownloadBinder`.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            downloadService.setDownloadListener(sDownloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static void download(String title, String url, String cacheAbsFilePath, String destAbsFilePath) {
        download(BaseApplication.Instance, title, url, cacheAbsFilePath,  destAbsFilePath);
    }

    public static String getDownloadDirAbsPath() {
        // `getExternalFilesDir` returns null when shared storage is unavailable, and this method
        // then returns "".
        File d = BaseActivity.Instance.getExternalFilesDir(null);
        if (d != null)
            return d.getAbsolutePath();
        else
            return "";
    }

    public static boolean openGpDetailPage(String packageName) {
        return PackageUtil.openGpDetailPage(BaseActivity.Instance, packageName);
    }

    public static void installApk(String absFilePath) {
        PackageUtil.installApk(BaseActivity.Instance, absFilePath);
    }

    public static boolean isDownloadSuccess(String downloadUrl, String destFileAbsPath) {
        return isDownloadSuccess(BaseApplication.Instance, downloadUrl, destFileAbsPath);
    }

    public static void download(Context context, String title, String url, String cacheAbsFilePath, String destAbsFilePath) {
        // On the early-success path the listener is called synchronously on the caller's thread,
        // and no service is bound.
        if (isDownloadSuccess(context, url, destAbsFilePath)) {
            sDownloadListener.onDownloadSuccess(url, destAbsFilePath);
            return;
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_URL, url);
        intent.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_TITLE, title);
        intent.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_DEST_FILE_PATH, destAbsFilePath);
        intent.putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_CACHE_FILE_PATH, cacheAbsFilePath);
        // A false result means the service was not bound, so no progress or completion callbacks
        // will come.
        mIsBindService = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Requires two things: some row with `STATUS_SUCCESSFUL` whose URI equals `downloadUrl`
     * exactly, and an existing regular file at `destFileAbsPath`. For example, a successful row
     * for the URL with its destination file deleted returns false, so `download` fetches again.
     */
    public static boolean isDownloadSuccess(Context context, String downloadUrl, String destFileAbsPath) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = null;
        boolean isSuccess = false;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String downloadingUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    if (downloadingUrl.equals(downloadUrl)) {
                        isSuccess = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // A query or read failure leaves `isSuccess` false, so the method returns false.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (!isSuccess) {
            return false;
        }

        boolean result = false;

        // A null destination path always yields false.
        if (destFileAbsPath != null) {
            File f = new File(destFileAbsPath);
            if (f.exists() && f.isFile()) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isDownloading(Context context, String downloadUrl) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // The two status flags are ORed, so pending and running rows both match.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String downloadingUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    if (downloadingUrl.equals(downloadUrl)) {
                        // Returning inside `try` still runs the `finally` block, so the cursor is
                        // closed.
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }
}
