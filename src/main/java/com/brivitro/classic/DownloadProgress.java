/*
 * Counts the bytes received for one download URL and reports progress to the owning downloader
 * each time it is polled.
 */
package com.brivitro.classic;

final class DownloadProgress implements ProgressListener {
    boolean stopped;
    private String url;
    private long bytesDownloaded;
    final FileDownloader downloader;

    DownloadProgress(FileDownloader fileDownloader, String urlProgress) {
        downloader = fileDownloader;
        url = urlProgress;
    }

    @Override
    public final boolean shouldStop(long bytesTotal) {
        if (!stopped) {
            downloader.broadcastProgress(url, bytesDownloaded, bytesTotal);
        }
        return stopped;
    }

    @Override
    public final void addBytes(long bytes) {
        bytesDownloaded += bytes;
    }
}
