package com.jalnorio.webkit.wtymainframekit.utils;

import android.os.Handler;
import android.os.Looper;

import com.jalnorio.webkit.wtymainframekit.config.RequestUrl;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the cloud disk for the play address of a courseware's video or screen file. The answer is
 * {"videoURL":...} for both, and comes to the callback on the main thread.
 */
public class ObtainVideoAndScreenUrlUtil {
    private static final ObtainVideoAndScreenUrlUtil INSTANCE = new ObtainVideoAndScreenUrlUtil();

    private final OkHttpClient client = new OkHttpClient();

    public static ObtainVideoAndScreenUrlUtil getInstance() {
        return INSTANCE;
    }

    /** token is "cloudUserName/cloudSiteCode", path the file's path on the disk. */
    public void obtainVideoUrl(String token, String path, StringCallback callback) {
        get(RequestUrl.OBTAIN_VIDEO_URL, callback, "token", token, "path", path);
    }

    public void obtainScreenUrl(String token, String path, StringCallback callback) {
        get(RequestUrl.OBTAIN_VIDEO_URL, callback, "token", token, "path", path);
    }

    /** The same for a file of the Ali disk, which also needs its metaId and dirId. */
    public void obtainVideoUrl_Ali(String token, String metaId, String dirId, String path, StringCallback callback) {
        get(RequestUrl.OBTAIN_ALI_VIDEO_URL, callback, "token", token, "metaId", metaId, "dirId", dirId, "path", path);
    }

    public void obtainScreenUrl_Ali(String token, String metaId, String dirId, String path, StringCallback callback) {
        get(RequestUrl.OBTAIN_ALI_VIDEO_URL, callback, "token", token, "metaId", metaId, "dirId", dirId, "path", path);
    }

    /** GET url with the name/value pairs as query parameters. */
    private void get(String url, StringCallback callback, String... params) {
        Handler main = new Handler(Looper.getMainLooper());
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            builder.addQueryParameter(params[i], params[i + 1]);
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    String body = r.body().string();
                    main.post(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
