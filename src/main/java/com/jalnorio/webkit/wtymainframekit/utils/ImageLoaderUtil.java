/*
 * Loads images off the UI thread and shows them only in the view that still wants them. showImage
 * sets a placeholder and stores the url as the view's tag, load fetches and decodes the image on a
 * shared pool, and the main handler applies the bitmap only if the tag still matches.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows a placeholder, then loads an http(s) url or a local file path in the background. The
 * url is kept in the view's tag, so a recycled view only gets the image it last asked for.
 */
public class ImageLoaderUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * At most three images load at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showImage(final ImageView view, final String url, int placeholderRes) {
        if (view == null) {
            return;
        }
        // The placeholder and tag are replaced even for an empty url, so a pending load for the
        // view's old url finds a different tag and is dropped.
        view.setImageResource(placeholderRes);
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the placeholder in place.
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view rebound to another url since the request was made ignores this
                        // bitmap.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            // Remote images are read fully into memory before they are decoded.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        return null;
                    }
                    byte[] bytes = body.bytes();
                    // Returns null when the bytes are not a decodable image.
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            // Any exception becomes null, so the caller keeps the placeholder.
            return null;
        }
    }
}
