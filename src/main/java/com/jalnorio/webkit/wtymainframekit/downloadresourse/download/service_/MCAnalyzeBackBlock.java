package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import java.util.List;

/** The answer of a download service call, on the main thread. */
public interface MCAnalyzeBackBlock {
    void OnAnalyzeBackBlock(MCServiceResult result, @SuppressWarnings("rawtypes") List list);
}
