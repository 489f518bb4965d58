package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import com.jalnorio.webkit.baselib.i.KeyBackEventHandler;

/** Shared state of the players: the page they report to and the back key handler. */
public class BaseTools {
    private static BaseTools instance;

    /** The page that receives the players' "javascript:" calls; null until the host sets it. */
    public WebView mWebView;
    /** Told when a player has laid out its screens; null until the host sets it. */
    public KeyBackEventHandler keyBackEventHandler;

    public static synchronized BaseTools getInstance() {
        if (instance == null) {
            instance = new BaseTools();
        }
        return instance;
    }

    /** The color int of a "#RRGGBB" or "#AARRGGBB" string. */
    public int getColorResource(String color) {
        return Color.parseColor(color);
    }

    /**
     * The app's mipmap or drawable of that name, painted in the color where it is not
     * transparent; null if there is no such image.
     */
    public Drawable getAlphaBitmap(Context context, String name, String color) {
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        if (id == 0) {
            return null;
        }
        Drawable drawable = context.getDrawable(id).mutate();
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
