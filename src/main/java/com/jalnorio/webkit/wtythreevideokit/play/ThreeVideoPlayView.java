package com.jalnorio.webkit.wtythreevideokit.play;

import android.content.Context;

import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;

/**
 * The module's big floating view (insertThreeVideoView_big, which nothing calls): the small
 * two-video view, given its data the module's way.
 */
public class ThreeVideoPlayView extends SmThreeVideoPlayView {

    public ThreeVideoPlayView(Context context) {
        super(context);
    }

    public void setData(SFPItemModel model) {
        setData(false, model, "");
    }
}
