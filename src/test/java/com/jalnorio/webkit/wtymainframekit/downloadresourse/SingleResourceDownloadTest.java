package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** A single-file resource queued as the detail page queues it runs to the end: row, file and offline lookup agree. */
@RunWith(RobolectricTestRunner.class)
public class SingleResourceDownloadTest {
    @Test
    public void queuedResourceIsDownloaded() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40000])));
        server.start();
        final Activity main = DownloadRig.start();
        final String bean = "{\"id\":\"res-1\",\"title\":\"Guide\",\"type\":\"doc\",\"courseID\":\"c-1\",\"resourceURL\":\"" + server.url("/files/guide.pdf") + "\"}";
        final boolean[] finished = new boolean[1];
        new ResDownloadService().addCheckToDownloadQueue(bean, new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
                MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get("res-1");
                final MCDownloadListener queued = task.getListener();
                task.setListener(new Listener(queued) {
                    @Override
                    public void finishDownload(MCDownloadVideoNode node) {
                        queued.finishDownload(node);
                        finished[0] = true;
                    }
                });
                task.execute();
            }
        }, main);
        DownloadRig.until(() -> finished[0] && ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));

        assertTrue(finished[0]);
        assertTrue(ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));
        try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, null, "sectionId=?", new String[]{"res-1"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(40000, row.getLong(row.getColumnIndexOrThrow("fileSize")));
            File file = new File(row.getString(row.getColumnIndexOrThrow("localPath")));
            assertEquals(40000, file.length());
        }
        server.shutdown();
    }

    /** Passes each event on to the queue's own listener. */
    static class Listener implements MCDownloadListener {
        final MCDownloadListener queued;

        Listener(MCDownloadListener queued) {
            this.queued = queued;
        }

        public void preDownload(MCDownloadVideoNode node) {
            queued.preDownload(node);
        }

        public void updateProcess(MCDownloadVideoNode node) {
            queued.updateProcess(node);
        }

        public void stopDownload(MCDownloadVideoNode node) {
            queued.stopDownload(node);
        }

        public void finishDownload(MCDownloadVideoNode node) {
            queued.finishDownload(node);
        }

        public void errorDownload(MCDownloadVideoNode node, String message) {
            queued.errorDownload(node, message);
        }
    }
}
