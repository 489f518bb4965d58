package com.jalnorio.webkit.wtymainframekit.utils;

import android.content.Context;

import com.uzmap.pkg.uzapp.UZApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends log lines to log.txt in the app's files directory. */
public class LogToFile {
    private static final String FILE_NAME = "log.txt";

    /** Appends "time tag: msg"; does nothing before the application exists or when the write fails. */
    public static synchronized void e(String tag, String msg) {
        Context context = UZApplication.instance();
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // Logging must never break the caller.
        }
    }
}
