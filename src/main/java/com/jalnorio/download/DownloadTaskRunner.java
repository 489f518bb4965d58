package com.jalnorio.download;

import com.jalnorio.JalnorioIsHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** The worker of one task: downloads its URL into its file on a background thread. */
public class DownloadTaskRunner implements Runnable {
    private static final long PROGRESS_MS = 300;

    protected final String url;
    protected final File file;
    final DownloadService service;
    final DownloadTask task;
    /** Guarded by the service: a thread is running this. */
    boolean active;
    volatile boolean cancelled;
    private volatile Call call;
    private long lastTime;
    private long lastSize;

    protected DownloadTaskRunner(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
        this.url = task.url;
        this.file = new File(task.filePath);
    }

    @Override
    public final void run() {
        lastTime = System.nanoTime();
        lastSize = -1;
        DownloadState end;
        try {
            if (!service.networkAllowed()) {
                throw new IOException("cellular access not allowed");
            }
            download();
            end = DownloadState.Completed;
        } catch (Exception e) {
            end = cancelled ? null : DownloadState.Error;
        }
        service.finished(this, end);
    }

    /** Downloads the task's content; the segmented runner overrides it. */
    protected void download() throws IOException {
        long n = fetch(url, file);
        progress(n, n);
    }

    /** Deletes what the task wrote. */
    protected void deleteFiles() {
        file.delete();
        new File(file.getPath() + ".tmp").delete();
    }

    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * Downloads url into dest through dest.tmp, resuming it with a Range header, and returns the
     * size of dest; an existing dest is taken as done. Reports through onBytes.
     */
    protected long fetch(String url, File dest) throws IOException {
        if (dest.exists()) {
            return dest.length();
        }
        File tmp = new File(dest.getPath() + ".tmp");
        dest.getParentFile().mkdirs();
        long have = tmp.length();
        // identity, so that Content-Length is the file size and ranges count file bytes
        Request.Builder rb = new Request.Builder().url(url).header("Accept-Encoding", "identity");
        List<String> keys = JalnorioIsHeader.header_key_list;
        List<String> values = JalnorioIsHeader.header_value_list;
        if (keys != null && values != null) {
            for (int i = 0; i < keys.size() && i < values.size(); i++) {
                rb.header(keys.get(i), values.get(i));
            }
        }
        if (have > 0) {
            rb.header("Range", "bytes=" + have + "-");
        }
        Call c = service.client.newCall(rb.build());
        call = c;
        if (cancelled) {
            c.cancel();
        }
        try (Response r = c.execute()) {
            // 416 on a resume: the tmp file is already whole (stopped just before the rename)
            if (!(r.code() == 416 && have > 0)) {
                if (!r.isSuccessful()) {
                    throw new IOException("HTTP " + r.code());
                }
                boolean append = r.code() == 206;
                long done = append ? have : 0;
                long total = total(r, done);
                try (InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(tmp, append)) {
                    onBytes(done, total);
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, n);
                        done += n;
                        onBytes(done, total);
                    }
                }
            }
        } finally {
            call = null;
        }
        if (!tmp.renameTo(dest)) {
            throw new IOException("cannot rename " + tmp);
        }
        return dest.length();
    }

    /** The whole size from Content-Range ("bytes a-b/total"), else offset + Content-Length; -1 if unknown. */
    private static long total(Response r, long offset) {
        String range = r.header("Content-Range");
        if (range != null) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
                // "*": unknown
            }
        }
        long len = r.body().contentLength();
        return len < 0 ? -1 : offset + len;
    }

    /** Bytes of the file being fetched so far, and its size (-1 if unknown). */
    protected void onBytes(long done, long total) {
        progress(done, total);
    }

    /** Sets the task's sizes; tells the listeners a few times a second. */
    protected void progress(long done, long total) {
        task.downloadSize = done;
        task.totalSize = Math.max(total, 0);
        long now = System.nanoTime();
        if (lastSize < 0) {
            lastSize = done;
        }
        long ms = (now - lastTime) / 1000000;
        if (ms >= PROGRESS_MS) {
            task.downloadSpeed = Math.max(0, (done - lastSize) * 1000 / ms);
            lastTime = now;
            lastSize = done;
            service.postProgress(task);
        }
    }
}
