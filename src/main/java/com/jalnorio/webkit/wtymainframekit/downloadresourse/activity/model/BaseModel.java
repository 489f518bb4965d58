package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model;

import com.jalnorio.webkit.baselib.i.ControllerInterface;

/** Base of the download list models: holds the screen they report to. */
public class BaseModel {

    protected final ControllerInterface controller;

    public BaseModel(ControllerInterface controller) {
        this.controller = controller;
    }
}
