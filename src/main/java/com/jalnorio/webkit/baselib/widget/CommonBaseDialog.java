package com.jalnorio.webkit.baselib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/** A dialog built from a title layout above a bottom layout. */
public class CommonBaseDialog extends Dialog {
    private final LinearLayout content;

    public CommonBaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
    }

    /** Places the dialog in the window, e.g. Gravity.CENTER. */
    public void setViewLocation(int gravity) {
        getWindow().setGravity(gravity);
    }

    /** Inflates the layout at the top and returns it. */
    public View addTitleView(int layoutRes) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, content, false);
        content.addView(view, 0);
        return view;
    }

    /** Inflates the layout at the bottom and returns it. */
    public View addBottomView(int layoutRes) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, content, false);
        content.addView(view);
        return view;
    }

    /** Moves the dialog by x and y pixels from the place its gravity gives. */
    public void seteEcursion(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        getWindow().setAttributes(params);
    }
}
