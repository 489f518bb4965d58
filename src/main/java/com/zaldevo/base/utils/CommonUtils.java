package com.zaldevo.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Helpers of the course XML parsing: the cache folder, times and downloads. */
public class CommonUtils {
    /** The folder that course files are downloaded to; on Android java.io.tmpdir is the app's cache folder. */
    public static String basePath = new File(System.getProperty("java.io.tmpdir"), "course").getPath();

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * A time text of the XML, "[[h:]m:]s[.fff]" (for example "01:05", "00:01:05.5" or "65"), in
     * milliseconds, the unit of the players' positions and seekTo. Empty or unreadable text gives 0.
     */
    public static int turnToTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        double seconds = 0;
        try {
            for (String part : text.trim().replace(',', '.').split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return (int) Math.round(seconds * 1000);
    }

    /**
     * Downloads url into the folder dir (made if missing), replacing an earlier copy, and returns
     * the local path. The file is named after the text behind the URL's last "/", without a query,
     * so ".../downloadbyte?token=u/s&path=a/Data/jalnorioPresentation.xml" gives
     * "jalnorioPresentation.xml". Throws an unchecked exception when the download fails.
     */
    public static String downloadFile(String url, String dir) {
        return download(url, fileName(url), dir);
    }

    /** As downloadFile, but non-ASCII characters of url (Chinese names) are sent percent-encoded as UTF-8. */
    public static String downloadFileWithChinese(String url, String dir) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int c = url.codePointAt(i);
            if (c < 0x80) {
                encoded.append((char) c);
            } else {
                for (byte b : new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8)) {
                    encoded.append(String.format("%%%02X", b & 0xFF));
                }
            }
            i += Character.charCount(c);
        }
        return download(encoded.toString(), fileName(url), dir);
    }

    private static String fileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        for (char end : new char[]{'?', '&', '#'}) {
            if (name.indexOf(end) >= 0) {
                name = name.substring(0, name.indexOf(end));
            }
        }
        return name.isEmpty() ? "download" : name;
    }

    private static String download(String url, String name, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File target = new File(folder, name);
        File part = new File(folder, name + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            return target.getPath();
        } catch (IOException e) {
            part.delete();
            throw new IllegalStateException("download of " + url + " failed", e);
        }
    }
}
