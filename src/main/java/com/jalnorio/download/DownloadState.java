package com.jalnorio.download;

/** The states of a download task. */
public enum DownloadState {
    Waiting, Running, Stopped, Error, Completed
}
