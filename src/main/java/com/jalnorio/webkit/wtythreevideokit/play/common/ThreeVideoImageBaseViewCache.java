package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioImageMediaPlayerCommonFragment;

/**
 * Base of the offline (downloaded) video + slide-images view, which lives in
 * SFPMediaOffLineActivity: the same as ThreeVideoImageBaseView, with the fragments in static
 * fields (the subclass reads them through this class) and without the small-window flag.
 */
public abstract class ThreeVideoImageBaseViewCache extends ThreeVideoImageBaseView {
    /** These hide the base's instance fields; the base reaches them through screen() and ppt(). */
    protected static JalnorioImageMediaPlayerCommonFragment fm_video_screen;
    protected static JalnorioImageMediaPlayerCommonFragment fm_video_ppt;

    public ThreeVideoImageBaseViewCache(Context context) {
        super(context);
    }

    public ThreeVideoImageBaseViewCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeVideoImageBaseViewCache(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected JalnorioImageMediaPlayerCommonFragment screen() {
        return fm_video_screen;
    }

    @Override
    protected JalnorioImageMediaPlayerCommonFragment ppt() {
        return fm_video_ppt;
    }
}
