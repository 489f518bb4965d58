package com.jalnorio.mediaplayer;

import com.google.gson.Gson;
import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * The runner of a segmented video. Its url is a ".json" file holding a JSON array of segment URLs
 * (absolute, or relative to the json's URL); each segment goes into the folder "<json file>.segs"
 * next to it, as "<index>_<name>". Sizes count all segments.
 */
public class JalnorioSegDownloadTaskRunner extends DownloadTaskRunner {
    private long doneBytes;
    private int index;
    private int count;

    public JalnorioSegDownloadTaskRunner(DownloadService service, DownloadTask task) {
        super(service, task);
    }

    @Override
    protected void download() throws IOException {
        count = 0; // the json's own bytes are not counted
        fetch(url, file);
        String[] segs;
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            segs = new Gson().fromJson(in, String[].class);
        }
        if (segs == null) {
            throw new IOException("no segments in " + file);
        }
        HttpUrl base = HttpUrl.get(url);
        File dir = segmentDir();
        doneBytes = 0;
        count = segs.length;
        for (index = 0; index < count; index++) {
            HttpUrl u = segs[index] == null ? null : base.resolve(segs[index]);
            if (u == null) {
                throw new IOException("bad segment url " + segs[index]);
            }
            List<String> path = u.pathSegments();
            doneBytes += fetch(u.toString(), new File(dir, index + "_" + path.get(path.size() - 1).replace('/', '_')));
        }
        progress(doneBytes, doneBytes);
    }

    @Override
    protected void onBytes(long done, long total) {
        if (count == 0) {
            return;
        }
        long known = doneBytes + Math.max(done, total);
        // the segments not yet reached are counted at the average size so far
        progress(doneBytes + done, known * count / (index + 1));
    }

    @Override
    protected void deleteFiles() {
        super.deleteFiles();
        File[] files = segmentDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        segmentDir().delete();
    }

    /** The folder of the segments, "<json file>.segs"; the json list is that path without ".segs". */
    public File getSegmentFolder() {
        return segmentDir();
    }

    private File segmentDir() {
        return new File(file.getPath() + ".segs");
    }
}
