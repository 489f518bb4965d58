/*
 * Shows a toast with a custom layout through one lazily created shared instance, and drops any
 * request made within three seconds of the last toast shown; dp values are turned into pixels with
 * the system display density.
 */
package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.R;

/**
 * Toast样式自定义
 */

public class VideoToastUtils {
    private static VideoToastUtils mInstance = null;
    /**
     * Milliseconds of the last shown toast; it starts at 0, so the first call always passes the
     * throttle.
     */
    private long time;

    public static VideoToastUtils getInstance() {
        if (mInstance == null) {
            synchronized (VideoToastUtils.class) {
                if (mInstance == null) {
                    mInstance = new VideoToastUtils();
                }
            }
        }
        return mInstance;
    }

    public void showBottomToast(Context context,String content){
        // Example: after a toast at 10000 ms, a call at 12500 is ignored and a call at 13001
        // shows.
        if(System.currentTimeMillis() - time > 3000) {
            Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
            TextView tv_ct = (TextView) view.findViewById(R.id.tv_ct);
            tv_ct.setText(content);
            toast.setView(view);
            // Anchored to the top and pushed 100 dp down.
            toast.setGravity(Gravity.TOP, 0, dp2px(100));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            time = System.currentTimeMillis();
        }
    }

    /**
     * 单位转换
     * @param dp
     * @return
     *dp转px
     */
    static int dp2px(int dp){
        // Uses the system display metrics, not the context's; at density 2.0, 100 dp gives 200 px,
        // and the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
