/*
 * Queues single-file resources with DownloadRig.queue against MockWebServer and waits for both the
 * finish event and the offline lookup. The test then checks the downloadinfo row's size and
 * localPath against the file on disk. A second test queues three items with the same address, with
 * the timing spread across one download's life.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** A single-file resource queued as the detail page queues it runs to the end: row, file and offline lookup agree. */
@RunWith(RobolectricTestRunner.class)
public class SingleResourceDownloadTest {
    @Test
    public void queuedResourceIsDownloaded() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body is 40000 zero bytes, which is the size both the row and the file are expected
        // to have.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40000])));
        server.start();
        final Activity main = DownloadRig.start();
        final String bean = "{\"id\":\"res-1\",\"title\":\"Guide\",\"type\":\"doc\",\"courseID\":\"c-1\",\"resourceURL\":\"" + server.url("/files/guide.pdf") + "\"}";
        final Object[] events = new Object[2];
        DownloadRig.queue(main, bean, "res-1", events);
        // The finish event and the lookup are separate signals, so the wait needs both before the
        // row is read.
        DownloadRig.until(() -> events[0] != null && ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));

        assertTrue(ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));
        try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, null, "sectionId=?", new String[]{"res-1"}, null)) {
            assertTrue(row.moveToFirst());
            // The stored fileSize and the length of the file at localPath must both be 40000.
            assertEquals(40000, row.getLong(row.getColumnIndexOrThrow("fileSize")));
            assertEquals(40000, new File(row.getString(row.getColumnIndexOrThrow("localPath"))).length());
        }
        server.shutdown();
    }

    @Test
    public void itemsOfAnAddressAlreadyFetchedAreDownloadedToo() throws Exception {
        // Three responses are enqueued, one for each of the three items.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40000])));
        }
        server.start();
        final Activity main = DownloadRig.start();
        // The second item comes while the first still runs, the third once it has finished.
        final Object[][] events = new Object[3][2];
        for (int i = 0; i < 3; i++) {
            DownloadRig.queue(main, "{\"id\":\"same-" + i + "\",\"title\":\"Guide\",\"type\":\"doc\",\"resourceURL\":\"" + server.url("/files/guide.pdf") + "\"}", "same-" + i, events[i]);
            // After the second item is queued, the loop waits for the first to finish, so the
            // third is queued only once it has ended.
            if (i == 1) {
                DownloadRig.until(() -> events[0][0] != null);
            }
        }
        // The first item already finished inside the loop; only the second and third are still
        // waited for.
        DownloadRig.until(() -> events[1][0] != null && events[2][0] != null);
        for (int i = 0; i < 3; i++) {
            // The lookup here goes by the id in the second argument, with the bean left empty.
            assertTrue(ResDownloadManager.getInstanceManager(main).isDownloaded("", "same-" + i));
            try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, null, "sectionId=?", new String[]{"same-" + i}, null)) {
                // Each of the three rows must exist and point to a file that is on disk.
                assertTrue(row.moveToFirst() && new File(row.getString(row.getColumnIndexOrThrow("localPath"))).exists());
            }
        }
        server.shutdown();
    }
}
