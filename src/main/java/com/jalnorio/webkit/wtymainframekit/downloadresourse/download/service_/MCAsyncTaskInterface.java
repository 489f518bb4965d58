package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

/** The work of an MCAsyncTask: DoInBackground on a worker thread, the rest on the main thread. */
public interface MCAsyncTaskInterface {
    String DoInBackground(MCAsyncTask task);

    void DoAfterExecute(String result);

    void onProgressUpdate(Integer value);
}
