package com.jalnorio.wtyvideoplayerkit.download.model;

/**
 * This package's name for the download centre's
 * {@link com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean}, so
 * its JSON is the one the download centre reads.
 */
public class ResDownloadBean extends com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean {
}
