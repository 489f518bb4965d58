package com.jalnorio.webkit.wtymainframekit.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.i.UZModuleListener;

/** The main frame kit's singleton: the module listener and theme-colour helpers. */
public class Tools {
    private static final Tools INSTANCE = new Tools();

    /** The main frame module; null until it registers. */
    public UZModuleListener listener;

    public static Tools getInstance() {
        return INSTANCE;
    }

    public void setUZModuleListener(UZModuleListener listener) {
        this.listener = listener;
    }

    /** The colour int of a colour string such as "#RRGGBB". */
    public int getColorResource(String colorString) {
        return Color.parseColor(colorString);
    }

    /** The drawable tinted with the colour; untinted when the colour is empty or not a colour. */
    public Drawable getAlphaBitmap(Context context, int drawableRes, String color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme()).mutate();
        if (!TextUtils.isEmpty(color)) {
            try {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
            } catch (IllegalArgumentException ignored) {
                // Not a colour: keep the drawable as it is.
            }
        }
        return drawable;
    }
}
