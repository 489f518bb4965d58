/* Stand-in for the Aliyun player SDK (not served): reads a source's duration from the source itself. */
package com.aliyun.player;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The duration in ms of an m3u8 playlist (its #EXTINF lines summed; a master playlist's first
 * variant) or of an mp4 (the mvhd box in moov). The source is an http(s) URL, a file: URL or a
 * path. Anything else, or a source without a duration, throws an IOException saying why.
 * Blocking: call it off the main thread.
 */
public final class MediaDuration {

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    private static final List<String> TOP_BOXES =
            Arrays.asList("ftyp", "moov", "mdat", "free", "skip", "wide", "pdin", "styp", "uuid");

    private MediaDuration() {
    }

    public static long read(String uri) throws IOException {
        return read(uri, 0);
    }

    private static long read(String uri, int depth) throws IOException {
        if (uri == null || uri.trim().isEmpty()) {
            throw new IOException("no source");
        }
        try (BufferedInputStream in = new BufferedInputStream(open(uri))) {
            in.mark(16);
            byte[] head = new byte[8];
            int n = 0;
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                n += r;
            }
            in.reset();
            String start = new String(head, 0, n, StandardCharsets.ISO_8859_1);
            if (start.startsWith("#EXTM3U") || start.startsWith("\u00EF\u00BB\u00BF#EXT")) {
                return playlist(in, uri, depth);
            }
            if (n == 8 && TOP_BOXES.contains(start.substring(4))) {
                return mp4(new DataInputStream(in), uri);
            }
            throw new IOException("not an m3u8 playlist or an mp4 file: " + uri);
        }
    }

    private static InputStream open(String uri) throws IOException {
        if (isHttp(uri)) {
            Request request;
            try {
                request = new Request.Builder().url(uri).build();
            } catch (IllegalArgumentException e) {
                throw new IOException("bad URL: " + uri);
            }
            Response response = HTTP.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            return response.body().byteStream();
        }
        return new FileInputStream(toFile(uri));
    }

    private static boolean isHttp(String uri) {
        String u = uri.toLowerCase();
        return u.startsWith("http://") || u.startsWith("https://");
    }

    private static File toFile(String uri) {
        if (uri.startsWith("file://")) {
            return new File(uri.substring(7));
        }
        return new File(uri.startsWith("file:") ? uri.substring(5) : uri);
    }

    private static long playlist(InputStream in, String uri, int depth) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        double seconds = 0;
        int segments = 0;
        String variant = null;
        boolean variantNext = false;
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("bad " + line + " in " + uri);
                }
                segments++;
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                if (variant == null) {
                    variant = line;
                }
                variantNext = false;
            }
        }
        if (segments > 0) {
            long ms = Math.round(seconds * 1000);
            if (ms <= 0) {
                throw new IOException("playlist of no length: " + uri);
            }
            return ms;
        }
        if (variant != null && depth == 0) {
            return read(resolve(uri, variant), 1);
        }
        throw new IOException("playlist without #EXTINF: " + uri);
    }

    private static String resolve(String base, String ref) throws IOException {
        if (isHttp(ref)) {
            return ref;
        }
        if (isHttp(base)) {
            HttpUrl url = HttpUrl.parse(base);
            HttpUrl resolved = url == null ? null : url.resolve(ref);
            if (resolved == null) {
                throw new IOException("bad variant " + ref + " in " + base);
            }
            return resolved.toString();
        }
        File file = toFile(ref);
        return file.isAbsolute() ? file.getPath() : new File(toFile(base).getParentFile(), ref).getPath();
    }

    /** Walks the top-level boxes to moov, then moov's children to mvhd. */
    private static long mp4(DataInputStream in, String uri) throws IOException {
        for (Box box; (box = Box.read(in)) != null; ) {
            if (box.type.equals("moov")) {
                long left = box.size == 0 ? Long.MAX_VALUE : box.size - box.header;
                while (left >= 8) {
                    Box child = Box.read(in);
                    if (child == null) {
                        break;
                    }
                    if (child.type.equals("mvhd")) {
                        return mvhd(in, uri);
                    }
                    if (child.size == 0) {
                        break;
                    }
                    skip(in, child.size - child.header);
                    left -= child.size;
                }
                throw new IOException("mp4 without an mvhd box: " + uri);
            }
            if (box.size == 0) {
                break;
            }
            skip(in, box.size - box.header);
        }
        throw new IOException("mp4 without a moov box: " + uri);
    }

    private static long mvhd(DataInputStream in, String uri) throws IOException {
        int version = in.readUnsignedByte();
        skip(in, 3);
        long timescale;
        long duration;
        if (version == 1) {
            skip(in, 16);
            timescale = in.readInt() & 0xFFFFFFFFL;
            duration = in.readLong();
        } else {
            skip(in, 8);
            timescale = in.readInt() & 0xFFFFFFFFL;
            duration = in.readInt() & 0xFFFFFFFFL;
            if (duration == 0xFFFFFFFFL) {
                duration = -1;
            }
        }
        if (timescale == 0 || duration <= 0) {
            throw new IOException("mp4 without a duration: " + uri);
        }
        return duration / timescale * 1000 + duration % timescale * 1000 / timescale;
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long done = in.skip(n);
            if (done <= 0) {
                if (in.read() < 0) {
                    throw new EOFException("mp4 ends inside a box");
                }
                done = 1;
            }
            n -= done;
        }
    }

    private static final class Box {
        long size;
        int header;
        String type;

        /** The next box header, or null at the end of the stream. */
        static Box read(DataInputStream in) throws IOException {
            int first = in.read();
            if (first < 0) {
                return null;
            }
            byte[] rest = new byte[7];
            in.readFully(rest);
            Box box = new Box();
            box.size = ((long) first << 24) | ((rest[0] & 0xFFL) << 16) | ((rest[1] & 0xFFL) << 8) | (rest[2] & 0xFFL);
            box.type = new String(rest, 3, 4, StandardCharsets.ISO_8859_1);
            box.header = 8;
            if (box.size == 1) {
                box.size = in.readLong();
                box.header = 16;
            }
            if (box.size != 0 && box.size < box.header) {
                throw new IOException("bad mp4 box " + box.type);
            }
            return box;
        }
    }
}
