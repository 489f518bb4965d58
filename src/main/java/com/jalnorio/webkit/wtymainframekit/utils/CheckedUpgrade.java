// DOWNURL page format: a JSON object {"versionCode": 3, "versionName": "1.2", "url": "http://host/app.apk"} (url may be relative to DOWNURL).
package com.jalnorio.webkit.wtymainframekit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Checks ConstantConfig.DOWNURL for a newer version and offers to download and install it. */
public class CheckedUpgrade {
    /**
     * One client is shared by the version check and the download.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Lets the background threads show the dialog and start the installer on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The application context when one is available. It is used for version lookups, the download
     * directory and starting the installer.
     */
    private final Context context;
    /**
     * The caller's own context, kept so the dialog can be owned by an activity.
     */
    private final Context host;

    private CheckedUpgrade(Context context) {
        // A null context stays null, and getInstance then skips the check.
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        this.host = context;
    }

    /** Starts the check; the result is not needed by the callers. */
    public static CheckedUpgrade getInstance(Context context) {
        CheckedUpgrade upgrade = new CheckedUpgrade(context);
        final String pageUrl = ConstantConfig.DOWNURL;
        // HttpUrl.parse returns null for text that is not an http or https url, and then no check
        // is made.
        final HttpUrl page = TextUtils.isEmpty(pageUrl) ? null : HttpUrl.parse(pageUrl);
        if (context != null && page != null) {
            // The check runs on its own thread, so getInstance returns at once.
            upgrade.check(page);
        }
        return upgrade;
    }

    private void check(final HttpUrl page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the response on every path.
                try (Response response = CLIENT.newCall(new Request.Builder().url(page).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    // A body that is not a JSON object throws; the exception is only logged below.
                    JSONObject json = new JSONObject(response.body().string());
                    final int code = json.optInt("versionCode", 0);
                    final String name = json.optString("versionName", "");
                    String url = json.optString("url", "").trim();
                    final HttpUrl apk = url.isEmpty() ? null : page.resolve(url);
                    if (apk == null || !isNewer(code, name)) {
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog shows versionName, or versionCode when the name is empty.
                            offer(TextUtils.isEmpty(name) ? String.valueOf(code) : name, apk);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether network, JSON or HTTP, ends the check silently apart
                    // from a log line.
                    LogUtil.e("CheckedUpgrade", "update check failed: " + e);
                }
            }
        }, "CheckedUpgrade").start();
    }

    /** Newer by versionCode; with an equal or absent versionCode, by dotted versionName. */
    private boolean isNewer(int code, String name) {
        int current = AppUtils.getVersionCode(context);
        // A positive remote code that differs from the current one decides alone. Remote 5 against
        // current 4 is newer; remote 3 against current 4 is not, whatever the names say. A code of
        // 0, or an equal code, falls through to the names.
        if (code != current && code > 0) {
            return code > current;
        }
        return compareNames(name, AppUtils.getVersionName(context)) > 0;
    }

    private static int compareNames(String a, String b) {
        // An empty name on either side compares as equal, so no update is offered.
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return 0;
        }
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Parts are compared as numbers, so "1.10" is newer than "1.9".
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Keeps only the leading digits of a part: "3beta" gives 3, and "rc1" gives "" and so 0.
        String digits = parts[i].replaceAll("\\D.*$", "");
        try {
            // Digits too long for a long throw, and the part counts as 0.
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void offer(String version, final HttpUrl apk) {
        // Uses the caller if it is an activity, otherwise ConstantConfig.mainActivity.
        Activity owner = host instanceof Activity ? (Activity) host : ConstantConfig.mainActivity;
        // No dialog is shown without a live activity to own it.
        if (owner == null || owner.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(owner)
                .setMessage("发现新版本 " + version + "，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts only when the user confirms; the negative button
                        // just closes the dialog.
                        download(apk);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(final HttpUrl apk) {
        ToastUtils.showShort("正在下载新版本");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same update.apk name is used every time, so a new download overwrites the
                // last one.
                File dir = context.getExternalFilesDir(null);
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                final File file = new File(dir, "update.apk");
                try (Response response = CLIENT.newCall(new Request.Builder().url(apk).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // Thrown so that the catch below handles a bad HTTP status the same way as
                        // a network error.
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Streams the body to the file in 8 KB chunks rather than holding the
                        // whole file in memory.
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("CheckedUpgrade", "download failed: " + e);
                    // Removes a partial file, so no broken package is left behind for a later
                    // install.
                    file.delete();
                    ToastUtils.showShort("下载失败");
                    return;
                }
                // The installer is started only after the whole file has been written.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        install(file);
                    }
                });
            }
        }, "CheckedUpgrade-download").start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may be the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start the installer is logged and reported with a toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("CheckedUpgrade", "install failed: " + e);
            ToastUtils.showShort("安装失败");
        }
    }
}
