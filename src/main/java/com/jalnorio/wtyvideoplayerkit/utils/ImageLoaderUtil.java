package com.jalnorio.wtyvideoplayerkit.utils;

import android.app.Activity;
import android.widget.ImageView;

/** The player kit's form of {@link com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil}. */
public class ImageLoaderUtil {

    /**
     * Shows the placeholder, then the image at the url or path; the activity is not needed. A view
     * that already shows (or loads) that url is left alone: the slides are set again every second.
     */
    public static void showImage(Activity activity, ImageView view, String url, int placeholderRes) {
        if (view != null && url != null && url.equals(view.getTag())) {
            return;
        }
        com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil.showImage(view, url, placeholderRes);
    }
}
