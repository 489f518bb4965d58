package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;

import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.List;

/** The chapter panel of the video + slide-images views: the same panel as the two-video views. */
public class ChapterImageDirView extends ChapterDirView {
    public ChapterImageDirView(Context context, List<MCXmlSectionModel> sections) {
        super(context, sections);
    }
}
