/* Stand-in for the Aliyun player SDK (not served): the error handed to onError; its text says what failed. */
package com.aliyun.player.bean;

public class ErrorInfo {
    private final String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
