package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

/** The common base of the download services. */
public class MCBaseService {
}
