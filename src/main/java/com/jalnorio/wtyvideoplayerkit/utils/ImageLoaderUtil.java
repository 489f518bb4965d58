package com.jalnorio.wtyvideoplayerkit.utils;

import android.app.Activity;
import android.widget.ImageView;

/** The player kit's form of {@link com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil}. */
public class ImageLoaderUtil {

    /** Shows the placeholder, then the image at the url or path; the activity is not needed. */
    public static void showImage(Activity activity, ImageView view, String url, int placeholderRes) {
        com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil.showImage(view, url, placeholderRes);
    }
}
