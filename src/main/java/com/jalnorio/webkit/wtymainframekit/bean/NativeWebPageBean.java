/*
 * Carries the options of one native web page as plain strings, each with a setter and getter;
 * nothing here parses, checks or defaults a value, so every field stays null until set or read
 * from JSON.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

/** A native web page to open; its JSON is the "WEB_INFO" that SecondBrowserFragment reads. */
public class NativeWebPageBean {
    /**
     * The page address, stored exactly as given.
     */
    private String webURL;
    /**
     * The is-flags are text rather than booleans, so whoever reads them decides which strings mean
     * on; an unset flag is null.
     */
    private String isSystemNavBar;
    private String isRightSlideBack;
    private String isSystemRefresh;
    private String isWebElasticity;
    private String isHorizontalScreen;

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public void setIsSystemNavBar(String isSystemNavBar) {
        this.isSystemNavBar = isSystemNavBar;
    }

    public void setIsRightSlideBack(String isRightSlideBack) {
        this.isRightSlideBack = isRightSlideBack;
    }

    public void setIsSystemRefresh(String isSystemRefresh) {
        this.isSystemRefresh = isSystemRefresh;
    }

    public void setIsWebElasticity(String isWebElasticity) {
        this.isWebElasticity = isWebElasticity;
    }

    public void setIsHorizontalScreen(String isHorizontalScreen) {
        this.isHorizontalScreen = isHorizontalScreen;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getIsSystemNavBar() {
        return isSystemNavBar;
    }

    public String getIsRightSlideBack() {
        return isRightSlideBack;
    }

    public String getIsSystemRefresh() {
        return isSystemRefresh;
    }

    public String getIsWebElasticity() {
        return isWebElasticity;
    }

    public String getIsHorizontalScreen() {
        return isHorizontalScreen;
    }
}
