// Stand-in for wlf FileDownloader: what is known of one download.
package org.wlf.filedownloader;

/**
 * Holds one download's URL, path and volatile sizes.
 */
public class DownloadFileInfo {
    final String url;
    final String filePath;
    volatile long fileSize;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
