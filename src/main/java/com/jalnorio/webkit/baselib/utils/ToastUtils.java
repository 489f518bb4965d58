/*
 * Builds the toast inside a Runnable that runs at once on the main thread, or is posted to
 * ThreadManager's main-thread handler from any other thread. The placement fields are static and
 * are read when the toast is built, so setGravity also affects toasts that were posted earlier but
 * have not run yet.
 */
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.uzmap.pkg.uzapp.UZApplication;

/** Toasts from any thread, shown with the application context. */
public class ToastUtils {
    /**
     * While this is false, toasts keep the system's default placement; once set, it is never
     * cleared.
     */
    private static boolean gravitySet;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    /** Placement for the next toasts, as Toast.setGravity. */
    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
        gravitySet = true;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // If BaseConstants.mContext is not set, the application instance is used, so a
                // toast can show before any screen exists.
                Context context = BaseConstants.mContext != null ? BaseConstants.mContext : UZApplication.instance();
                Toast toast = Toast.makeText(context, text, duration);
                if (gravitySet) {
                    toast.setGravity(gravity, xOffset, yOffset);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            ThreadManager.postTaskToUIHandler(task);
        }
    }
}
