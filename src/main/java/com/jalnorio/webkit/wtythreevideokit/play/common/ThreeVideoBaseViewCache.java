package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;

/**
 * Base of the offline two-video view (SFPMediaOffLineActivity): the same as ThreeVideoBaseView,
 * with its two fragments in static fields, which hide the inherited ones.
 */
public abstract class ThreeVideoBaseViewCache extends ThreeVideoBaseView {
    protected static JalnorioMediaPlayerCommonFragment fm_video_screen, fm_video_ppt;

    public ThreeVideoBaseViewCache(Context context) {
        super(context);
    }

    public ThreeVideoBaseViewCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeVideoBaseViewCache(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected JalnorioMediaPlayerCommonFragment screen() {
        return fm_video_screen;
    }

    @Override
    protected JalnorioMediaPlayerCommonFragment ppt() {
        return fm_video_ppt;
    }
}
