package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;

import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.List;

/** The thumbnail panel of the video + slide-images views: the same panel as the two-video views. */
public class ThumbsImageView extends ThumbsView {
    public ThumbsImageView(Context context, List<MCXmlSectionModel> thumbList) {
        super(context, thumbList);
    }
}
