package org.cocos2dx.javascript.download;

// 下载进度与结果
public interface DownloadListener {

    void onDownloadSuccess(String downloadUrl, String destFileAbsPath);

    void onDownloadFailed(String downloadUrl, String destFileAbsPath);

    /**
     * Byte counts are int, so at most 2147483647, about 2 GiB.
     */
    void onProgress(String downloadUrl, int downloadBytes, int totalBytes);
}
