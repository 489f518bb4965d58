/* Stand-in for the APICloud engine's call context: the page's arguments of one module call and its callback. */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps one call's JSON arguments, using an empty object when given null, answers each opt getter
 * from them, and has success print a callback line through the page.
 */
public class UZModuleContext {
    private final UZWebView page;
    private final String name;
    private final JSONObject args;

    public UZModuleContext(UZWebView page, String name, JSONObject args) {
        this.page = page;
        this.name = name;
        this.args = args == null ? new JSONObject() : args;
    }

    public String optString(String key) {
        return args.optString(key);
    }

    public int optInt(String key) {
        return args.optInt(key);
    }

    public boolean optBoolean(String key) {
        return args.optBoolean(key);
    }

    public double optDouble(String key) {
        return args.optDouble(key);
    }

    public JSONArray optJSONArray(String key) {
        return args.optJSONArray(key);
    }

    public Object opt(String key) {
        return args.opt(key);
    }

    public Collection<Object> optArray(String key) {
        JSONArray array = args.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    /** Hands the result to the page's callback of this call. */
    public void success(JSONObject result, boolean keepCallback) {
        page.print("callback " + name + " " + result);
    }

    public Context getContext() {
        return page.getContext();
    }
}
