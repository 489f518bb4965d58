package com.jalnorio.download;

/**
 * A download task of the engine: its id, address, local file, sizes, speed and state. The
 * service persists it with Gson; the worker thread writes the sizes, hence volatile.
 */
public class DownloadTask {
    String id;
    String url;
    String filePath;
    /** A segmented video (a ".json" list of segments), run by JalnorioSegDownloadTaskRunner. */
    boolean seg;
    volatile DownloadState state = DownloadState.Waiting;
    volatile long downloadSize;
    volatile long totalSize;
    transient volatile long downloadSpeed;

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
