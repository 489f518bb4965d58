/*
 * Converts density-independent pixels to screen pixels by passing the work to AppUtils.dp2px.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.Context;

import com.jalnorio.webkit.baselib.utils.AppUtils;

/** Display unit conversion. */
public class DisplayUtil {
    public static int dip2px(Context context, float dip) {
        return AppUtils.dp2px(context, dip);
    }
}
