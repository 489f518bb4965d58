package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

/** Finds the activity behind a context. */
public class ContextUtils {

    /**
     * The activity that the context is or wraps; else the main activity, if there is one; else
     * the context itself.
     */
    public static Context getContext(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            return c;
        }
        return BaseConstants.mainActivity != null ? BaseConstants.mainActivity : context;
    }
}
