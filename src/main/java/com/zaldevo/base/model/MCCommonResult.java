package com.zaldevo.base.model;

/** The outcome codes of a service call. */
public class MCCommonResult {
    public enum MCResultCode {
        MC_RESULT_CODE_SUCCESS,
        MC_RESULT_CODE_EMPTY,
        MC_RESULT_CODE_FAILURE
    }
}
