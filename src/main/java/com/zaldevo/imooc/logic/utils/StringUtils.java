package com.zaldevo.imooc.logic.utils;

/** String helpers of the course service. */
public class StringUtils {
    /** The address to fetch a course file from; the course files need no token, so it is the address itself. */
    public static String wrapUrlWithToken(String url) {
        return url;
    }
}
