/*
 * Sends form POSTs through one shared OkHttpClient and delivers every outcome to a StringCallback
 * on the main thread. OkPost builds the request, enqueues it, reads the body on OkHttp's worker
 * thread and posts onResponse; a bad url, a network failure, a non-2xx status or a body read error
 * all go through fail, which posts onError. Both callbacks get id 0, and with a null callback the
 * result is dropped.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Form POSTs of the player kit, sent in the background with the answer on the main thread. */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Posts the params as a form; the cookie saved under "cookie" goes along when there is one.
     * A 2xx answer reaches onResponse, anything else (or a bad url) onError.
     */
    public static void OkPost(String url, Map<String, String> params, final StringCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty field.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        final Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url).post(form.build());
            // The cookie is read from whichever context BaseConstants holds; with neither set, the
            // request goes out without one.
            Context context = BaseConstants.mContext != null ? BaseConstants.mContext : BaseConstants.mainActivity;
            String cookie = context == null ? null : SharedPreferencesUtil.getStringData(context, "cookie", "");
            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }
            request = builder.build();
        } catch (IllegalArgumentException | NullPointerException e) {
            fail(callback, null, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is read here on the worker thread because the response is closed in
                    // finally, before the posted Runnable runs.
                    final String body = response.body() == null ? "" : response.body().string();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body, 0);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callback, call, e);
                } finally {
                    // Closing in finally frees the connection on every path, including the non-2xx
                    // return.
                    response.close();
                }
            }
        });
    }

    private static void fail(final StringCallback callback, final Call call, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e, 0);
                }
            }
        });
    }
}
