package com.jalnorio.webkit.baselib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/** JSON to objects and back, field by field (Gson); null where the JSON is empty or bad. */
public class DataFactory {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static <T> T getInstanceByJson(Class<T> clazz, String json) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        try {
            return (ArrayList<T>) GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String objToJson(Object object) {
        return GSON.toJson(object);
    }

    /** The %-decoded UTF-8 text ("+" is a space); "" for null; the text itself if it is malformed. */
    public static String toURLDecoded(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
