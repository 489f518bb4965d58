package com.jalnorio.webkit.wtymainframekit.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A tab bar view that ApiMainModule declares but never creates (the tab bar is the TabBar
 * fragment). Only the members the module calls: setDefaultSelect, and from ViewGroup
 * setVisibility and removeAllViews.
 */
public class JalnorioTabBarView extends FrameLayout {
    private String selected;

    public JalnorioTabBarView(Context context) {
        super(context);
    }

    public void setDefaultSelect(String index) {
        selected = index;
    }

    public String getDefaultSelect() {
        return selected;
    }
}
