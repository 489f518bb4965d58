package com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;

/** Keeps at most one row of a list open. */
public class SlideManager {

    private SlideLayout openLayout;

    public void onChange(SlideLayout layout, boolean isOpen) {
        if (isOpen) {
            if (openLayout != null && openLayout != layout) {
                openLayout.close();
            }
            openLayout = layout;
        } else if (openLayout == layout) {
            openLayout = null;
        }
    }

    /** Closes the open row unless it is the given one; true if a row was closed. */
    public boolean closeAll(SlideLayout layout) {
        if (openLayout == null || openLayout == layout) {
            return false;
        }
        closeAll();
        return true;
    }

    public void closeAll() {
        SlideLayout layout = openLayout;
        openLayout = null;
        if (layout != null && layout.isOpen()) {
            layout.close();
        }
    }
}
