package com.jalnorio.webkit.baselib.i;

/** Marks the screen that a model reports to. */
public interface ControllerInterface {
}
