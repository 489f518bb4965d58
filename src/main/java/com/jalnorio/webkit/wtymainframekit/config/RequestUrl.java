/*
 * Holds two reassignable static endpoint strings for requesting video and converted-video play
 * URIs.
 */
package com.jalnorio.webkit.wtymainframekit.config;

public class RequestUrl {
    // access_url 生成接口
    public static String OBTAIN_VIDEO_URL = "http://yunpan.sdk.example/api/play/video/uri";
    //云盘阿里
    public static String OBTAIN_ALI_VIDEO_URL = "http://yunpan.sdk.example/api/play/convertvideo/uri";
}
