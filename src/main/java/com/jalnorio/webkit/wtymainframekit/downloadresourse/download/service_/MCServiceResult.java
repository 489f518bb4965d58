package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import com.zaldevo.base.model.MCCommonResult;

/** The result that the download services hand to an MCAnalyzeBackBlock. */
public class MCServiceResult extends com.zaldevo.imooc.logic.model.MCServiceResult {

    private MCServiceResult(MCCommonResult.MCResultCode resultCode) {
        super(resultCode);
    }

    /** A result with this code; the message (null when all went well) is read by no caller. */
    public static MCServiceResult resultWithData(MCCommonResult.MCResultCode resultCode, String data) {
        return new MCServiceResult(resultCode);
    }
}
