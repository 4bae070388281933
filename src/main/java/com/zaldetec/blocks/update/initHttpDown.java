/*
 * Sets up the FileDownloader library and registers one status listener that links downloads to the
 * update dialog. The listener logs every state. Progress percentages go to
 * updateVersion.setDownProgress, and the finished file path goes to updateVersion.setDownOk. The
 * listener is kept in a static field so unRegister can detach it. setDownOk releases the library
 * and calls unRegister, and updateVersion's download click calls init again before each new
 * download.
 */
package com.zaldetec.blocks.update;

import android.content.Context;

import com.zaldetec.blocks.file.Log;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class initHttpDown {
    /**
     * Set by init and cleared by unRegister. Only the latest registration is kept here.
     */
    private static OnFileDownloadStatusListener mOnFileDownloadStatusListener;

    public static void init(Context context) {
        FileDownloadConfiguration.Builder b = new FileDownloadConfiguration.Builder(context);
        // Downloads go to a FileDownloader folder inside the app's external cache directory.
        b.configFileDownloadDir(context.getExternalCacheDir() + File.separator + "FileDownloader");
        // Up to three tasks, five retries after a failure and a 25000 connect timeout. Debug mode
        // is on.
        b.configDownloadTaskSize(3);
        b.configRetryDownloadTimes(5);
        b.configDebugMode(true);
        b.configConnectTimeout(25000);
        FileDownloader.init(b.build());
        // The listener is assigned inside the call so unRegister can later pass the same instance
        // back.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
                Log.writePrompt("正在重试下载（如果你配置了重试次数，当一旦下载失败时会尝试重试下载）");
            }

            @Override
            public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                Log.writePrompt("等待下载（等待其它任务执行完成，或者FileDownloader在忙别的操作）");
            }

            @Override
            public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                Log.writePrompt("准备中（即，正在连接资源）");
            }

            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                Log.writePrompt("已准备好（即，已经连接到了资源）");
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                Log.writePrompt("正在下载,速度:" + downloadSpeed + ",剩余时间:" + remainingTime);
                // Progress is only computed when the library supplies file info.
                if (downloadFileInfo == null) {
                    return;
                }
                int size = (int) downloadFileInfo.getFileSizeLong();
                int load = (int) downloadFileInfo.getDownloadedSizeLong();
                // Downloaded bytes over total bytes, scaled to a whole percent. For 3,000,000 of
                // 12,000,000 bytes this gives 25.
                updateVersion.setDownProgress((int) ((double) load / size * 100));
            }

            @Override
            public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                Log.writePrompt("下载已暂停!");
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                Log.writePrompt("下载完成!");
                // updateVersion copies, installs and removes the file, then tears the downloader
                // down.
                updateVersion.setDownOk(downloadFileInfo.getFilePath());
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
                // The failure type is written to the error log. No retry or dialog update happens
                // in this method.
                String failType = failReason.getType();
                Log.writeError("下载失败:" + failType);
                if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                } else {
                    OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType);
                }
            }
        });
    }

    public static void unRegister() {
        // After the field is null, repeat calls do nothing.
        if (mOnFileDownloadStatusListener != null) {
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
            mOnFileDownloadStatusListener = null;
        }
    }
}
