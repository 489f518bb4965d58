package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

/** The download area's name for the shared result codes; MCResultCode is inherited. */
public class MCCommonResult extends com.zaldevo.base.model.MCCommonResult {
}
