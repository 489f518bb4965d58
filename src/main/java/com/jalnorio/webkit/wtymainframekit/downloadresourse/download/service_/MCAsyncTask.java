/*
 * Adapts an MCAsyncTaskInterface to AsyncTask. The optional delay and DoInBackground run on the
 * worker thread, and the string they return reaches DoAfterExecute on the main thread.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.os.AsyncTask;

/** Runs an MCAsyncTaskInterface; execute(ms) first waits that many milliseconds on the worker. */
@SuppressWarnings("deprecation")
public class MCAsyncTask extends AsyncTask<Integer, Integer, String> {
    private final MCAsyncTaskInterface work;

    public MCAsyncTask(MCAsyncTaskInterface work) {
        this.work = work;
    }

    @Override
    protected String doInBackground(Integer... delay) {
        if (delay.length > 0 && delay[0] != null && delay[0] > 0) {
            try {
                Thread.sleep(delay[0]);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the work can still see it. The work still
                // runs, only the rest of the wait is skipped.
                Thread.currentThread().interrupt();
            }
        }
        return work.DoInBackground(this);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length > 0) {
            work.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        work.DoAfterExecute(result);
    }
}
