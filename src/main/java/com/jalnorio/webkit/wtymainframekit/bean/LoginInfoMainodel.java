package com.jalnorio.webkit.wtymainframekit.bean;

/** The saved login information (JSON field loginID). */
public class LoginInfoMainodel {
    private String loginID;

    public String getLoginID() {
        return loginID;
    }
}
