package com.jalnorio.download;

/** A download task of the engine: its id, address, local file, sizes, speed and state. */
public class DownloadTask {
    String id;
    String url;
    String filePath;
    DownloadState state = DownloadState.Waiting;
    long downloadSize;
    long totalSize;
    long downloadSpeed;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public DownloadState getState() {
        return state;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** Bytes a second while running. */
    public long getDownloadSpeed() {
        return downloadSpeed;
    }
}
