package com.jalnorio.wtyvideoplayerkit.download.model;

/**
 * This package's name for {@link com.zaldevo.base.model.MCXmlSectionModel}, so that its nested
 * VideoM3U8Info and ScreenM3U8Info are the same types under both names.
 */
public class MCXmlSectionModel extends com.zaldevo.base.model.MCXmlSectionModel {
}
