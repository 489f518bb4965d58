package com.jalnorio.webkit.baselib.manager;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread. The handler is created again on demand after destroy(). */
public class ThreadManager {
    private static Handler uiHandler;

    public static synchronized void init() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Drops the tasks that are still waiting. */
    public static synchronized void destroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    public static void postTaskToUIHandler(Runnable task) {
        handler().post(task);
    }

    public static void postDelayedTaskToUIHandler(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    private static synchronized Handler handler() {
        init();
        return uiHandler;
    }
}
