package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

/** What a page hears about one download; MCDownloadHelper calls it on the main thread. */
public interface MCDownloadListener {
    void preDownload(MCDownloadVideoNode node);

    void updateProcess(MCDownloadVideoNode node);

    void stopDownload(MCDownloadVideoNode node);

    void finishDownload(MCDownloadVideoNode node);

    void errorDownload(MCDownloadVideoNode node, String message);
}
