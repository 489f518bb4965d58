package com.jalnorio.wtyvideoplayerkit.srtnew;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a bilingual SRT (in each cue the first text line is Chinese, the second English) from an
 * http(s) URL, a file:// URL or a file path. The cues go into one static list that is only changed
 * on the main thread, so a view holding it sees cues that arrive after it got the list.
 */
public class SubtitlesCoding {
    private static final String TAG = "SubtitlesCoding";
    private static final ArrayList<SubtitlesModel> SUBTITLES = new ArrayList<>();
    private static final AtomicInteger GENERATION = new AtomicInteger();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Replaces the list with the cues of the source; a later call wins over an earlier one. */
    public static void code_srt(final String source) {
        final int gen = GENERATION.incrementAndGet();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SUBTITLES.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    publish(gen, load(source));
                }
            }, TAG).start();
        } else {
            publish(gen, load(source));
        }
    }

    /** The cues of the last source, in file order; empty until it has been read. */
    public static ArrayList<SubtitlesModel> getSubtitles() {
        return SUBTITLES;
    }

    private static void publish(final int gen, final List<SubtitlesModel> cues) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (gen == GENERATION.get()) {
                    SUBTITLES.clear();
                    SUBTITLES.addAll(cues);
                }
            }
        });
    }

    private static List<SubtitlesModel> load(String source) {
        if (TextUtils.isEmpty(source)) {
            return new ArrayList<>();
        }
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                try (Response response = CLIENT.newCall(new Request.Builder().url(source).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    return parse(new StringReader(response.body().string()));
                }
            }
            String path = source.startsWith("file://") ? source.substring(7) : source;
            try (Reader reader = new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)) {
                return parse(reader);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot read " + source + ": " + e);
            return new ArrayList<>();
        }
    }

    static List<SubtitlesModel> parse(Reader in) throws IOException {
        List<SubtitlesModel> cues = new ArrayList<>();
        BufferedReader reader = new BufferedReader(in);
        String line;
        int start = -1;
        int end = -1;
        List<String> text = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (line.contains("-->")) {
                String[] times = line.split("-->");
                try {
                    start = toMs(times[0]);
                    end = toMs(times[1].trim().split("\\s+")[0]);
                } catch (RuntimeException e) {
                    start = -1;
                }
                text.clear();
            } else if (line.isEmpty()) {
                add(cues, start, end, text);
                start = -1;
            } else if (start >= 0) {
                text.add(line);
            }
        }
        add(cues, start, end, text);
        return cues;
    }

    private static void add(List<SubtitlesModel> cues, int start, int end, List<String> text) {
        if (start >= 0 && !text.isEmpty()) {
            cues.add(new SubtitlesModel(start, end, text.get(0), text.size() > 1 ? text.get(1) : ""));
        }
        text.clear();
    }

    /** "HH:MM:SS,mmm" (a dot may stand for the comma; hours may be left out) in ms. */
    private static int toMs(String time) {
        String t = time.trim();
        int ms = 0;
        int dot = Math.max(t.lastIndexOf(','), t.lastIndexOf('.'));
        if (dot >= 0) {
            ms = Integer.parseInt((t.substring(dot + 1) + "00").substring(0, 3));
            t = t.substring(0, dot);
        }
        int seconds = 0;
        for (String part : t.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds * 1000 + ms;
    }
}
