package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCCommonResult;

/** The result of a service call: its code. */
public class MCServiceResult {
    private final MCCommonResult.MCResultCode resultCode;

    public MCServiceResult(MCCommonResult.MCResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public MCCommonResult.MCResultCode getResultCode() {
        return resultCode;
    }
}
