/*
 * Runs one `DownloadManager` download per binding. `onBind` reads the URL, title, cache path and
 * destination path from the intent, registers a content observer and a completion receiver,
 * enqueues the request to the cache path, and returns the binder. The first change the observer
 * sees starts a once-a-second poll on a single-thread scheduler. Each poll reads bytes-so-far and
 * total size and posts them through `mDownloadHandler` to the listener's `onProgress`. When the
 * completion broadcast for this download's id arrives, polling stops and a final progress is
 * reported. The file is then copied from the cache path to the destination on a pool thread,
 * followed by `onDownloadSuccess` or `onDownloadFailed`. `setDownloadListener` has to be called
 * before progress or completion arrive, because every one of these paths calls the listener
 * directly.
 */
package org.cocos2dx.javascript.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.FileUtils;
import org.cocos2dx.javascript.GlobalPoolUtils;

import com.orhanobut.logger.Logger;

public class DownloadService extends Service {
    /**
     * Intent extra keys that `onBind` reads; the same URL key also names the URL field in the
     * callback payloads built by `DownloadWrapper`.
     */
    public static final String BUNDLE_KEY_DOWNLOAD_URL = "download_url";
    public static final String BUNDLE_KEY_DOWNLOAD_TITLE = "download_title";
    public static final String BUNDLE_KEY_DOWNLOAD_DEST_FILE_PATH = "download_file_path";
    public static final String BUNDLE_KEY_DOWNLOAD_CACHE_FILE_PATH = "download_cache_file_path";

    private DownloadManager mDownloadManager;
    private BroadcastReceiver mDownLoadBroadcast;
    private DownloadListener mDownloadListener;
    private DownloadObserver mDownloadObserver;
    /**
     * Id returned by `enqueue`. The poll filters by it, and the receiver ignores completion
     * broadcasts carrying any other id.
     */
    private long mDownloadId;
    private DownloadBinder binder;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Null until the first content change; once set, later changes schedule nothing more.
     */
    private ScheduledFuture<?> progressFuture;

    private String mDownloadUrl;
    private String mDownloadDestFilePath;
    private String mDownloadCacheFilePath;

    @SuppressLint("HandlerLeak")
    public Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mDownloadListener.onProgress(mDownloadUrl, msg.arg1, msg.arg2);
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mDownloadId);
            Cursor cursor = null;
            // Both stay 0 if the row is not found, and the message below is still sent, so the
            // listener can receive 0 and 0.
            int downloadedSoFar = 0;
            int totalSize = 0;
            try {
                cursor = mDownloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                    downloadedSoFar = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // `DownloadManager` reports -1 here until the total size is known.
                    totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            Message msg = mDownloadHandler.obtainMessage();
            msg.arg1 = downloadedSoFar;
            msg.arg2 = totalSize;
            mDownloadHandler.sendMessage(msg);
        }
    };

    /**
     * Binding itself starts the download. The binder returned was created once in `onCreate`.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String title = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_TITLE);
        mDownloadUrl = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_URL);
        mDownloadDestFilePath = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_DEST_FILE_PATH);
        mDownloadCacheFilePath = intent.getStringExtra(BUNDLE_KEY_DOWNLOAD_CACHE_FILE_PATH);

        mDownloadManager = (DownloadManager) DownloadService.this.getSystemService(DOWNLOAD_SERVICE);
        // The observer's constructor also creates `scheduledExecutorService`, so it must exist
        // before any change can schedule the poll.
        mDownloadObserver = new DownloadObserver();
        // Registered before `enqueue`, so row changes caused by the new download are observed.
        registerContentObserver();
        registerBroadcast();

        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(mDownloadUrl));
        req.setTitle(title);
        // Keeps the system notification visible while downloading and after completion.
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The MIME type is guessed from the URL's extension: a URL ending in ".apk" gives that
        // extension's mapped type, and an unmapped extension gives null.
        req.setMimeType(getMimeFromFileName(mDownloadUrl));
        // Writes to the cache path; the receiver copies the file to the destination once the
        // download finishes.
        req.setDestinationUri(Uri.fromFile(new File(mDownloadCacheFilePath)));

        mDownloadId = mDownloadManager.enqueue(req);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `close` stops polling first, then the completion receiver is unregistered.
        close();
        unregisterBroadcast();
    }

    /**
     * Runs both on completion and in `onDestroy`. Shutting down the scheduler ends the periodic
     * poll, and clearing the handler drops progress messages still queued, so none arrive after
     * the final report.
     */
    private void close() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        unregisterContentObserver();
        if (mDownloadHandler != null) {
            mDownloadHandler.removeCallbacksAndMessages(null);
        }
    }

    private String getMimeFromFileName(String fileName) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
    }

    /**
     * Both actions are registered, but the receiver acts only on `ACTION_DOWNLOAD_COMPLETE`.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        mDownLoadBroadcast = new DownloadCompleteReceiver();
        registerReceiver(mDownLoadBroadcast, filter);
    }

    private void registerContentObserver() {
        if (mDownloadObserver != null) {
            // Observes the app's downloads content URI, without descendant URIs.
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, mDownloadObserver);
        }
    }

    private void unregisterBroadcast() {
        if (mDownLoadBroadcast != null) {
            unregisterReceiver(mDownLoadBroadcast);
            // Cleared so a second call does not unregister the same receiver again.
            mDownLoadBroadcast = null;
        }
    }

    private void unregisterContentObserver() {
        if (mDownloadObserver != null) {
            getContentResolver().unregisterContentObserver(mDownloadObserver);
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Defaults to 0 when the extra is absent; any id other than this service's
                // download returns early.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadId != mDownloadId) {
                    return;
                }

                // Polling stops and queued progress is dropped before the final progress below, so
                // that report comes last.
                close();

                Cursor cursor = null;
                try {
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
                    cursor = mDownloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String bizUrl = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            int downloadBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // Reports the final byte counts before the copy, so the listener sees
                            // full progress ahead of the success or failure callback.
                            mDownloadListener.onProgress(bizUrl, downloadBytes, totalBytes);

                            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String filePath = Uri.parse(uri).getPath();
                            if (filePath != null) {
                                // copy the finished file from the cache path to its destination off the main thread
                                GlobalPoolUtils.CachePool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on a pool thread, so `onDownloadSuccess` or
                                        // `onDownloadFailed` is called from that thread rather
                                        // than the handler's. The return value of `FileUtils.cp`
                                        // chooses between them.
                                        boolean r = FileUtils.cp(new File(filePath), new File(mDownloadDestFilePath));
                                        if (r) {
                                            mDownloadListener.onDownloadSuccess(bizUrl, mDownloadDestFilePath);
                                        } else {
                                            Logger.w("Download: cp file failed");
                                            mDownloadListener.onDownloadFailed(bizUrl, mDownloadDestFilePath);
                                        }
                                    }
                                });
                            } else {
                                Logger.w("Download: download success but file path is empty " + uri);
                                mDownloadListener.onDownloadFailed(bizUrl, mDownloadDestFilePath);
                            }
                        } else {
                            // Any status other than `STATUS_SUCCESSFUL` is reported as a failure,
                            // after logging `COLUMN_REASON`.
                            Logger.w("Download: download http error code " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                            mDownloadListener.onDownloadFailed(bizUrl, mDownloadDestFilePath);
                        }
                    }
                } catch (Exception ex) {
                    // An exception here is only printed, and no listener callback fires for it.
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
            }
        }
    }

    private class DownloadObserver extends ContentObserver {
        DownloadObserver() {
            // Passing `mDownloadHandler` makes `onChange` run on that handler's thread.
            super(mDownloadHandler);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // One progress poll runs for the download, however often its row changes.
            if (progressFuture != null) {
                return;
            }
            // Starts at once, then repeats every second until `close` shuts the scheduler down.
            progressFuture = scheduledExecutorService.scheduleAtFixedRate(
                    progressRunnable,
                    0,
                    1,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * Called by the bound client from `onServiceConnected`.
     */
    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }
}
