/*
 * Runs the download centre end to end against a local MockWebServer. A 5000-byte document is
 * queued through DownloadRig, and the test waits for ResDownloadManager to report it downloaded.
 * It then finds the document's file through MCDownloadHelper. The centre activity is built, and
 * its list must hold a section heading row and then the item row. Edit, select-all and delete are
 * clicked in that order. Afterwards the file, the downloaded record and the list contents must all
 * be gone, with the empty view showing.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The download centre lists a finished document under its section and deletes it in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
    @Test
    public void centreListsThenDeletes() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is enqueued, so this server answers a single request with the
        // 5000-byte body.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[5000])));
        server.start();
        final Activity main = DownloadRig.start();
        final String bean = "{\"id\":\"d-1\",\"title\":\"Syllabus\",\"type\":\"doc\",\"resourceURL\":\"" + server.url("/docs/syllabus.pdf") + "\"}";
        Object[] events = new Object[2];
        DownloadRig.queue(main, bean, "d-1", events);
        DownloadRig.until(() -> ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));
        // The path is resolved now, before anything is deleted, so the same File can be checked
        // for removal at the end.
        File file = new File(MCDownloadHelper.getInstance().getHttpFilePath(
                MCDownloadHelper.getInstance().getDownloadTaskById(MCDownloadQueue.mDownloadTasks.get("d-1").getNode().getTaskId())));

        DownLoadCenterActivity centre = Robolectric.buildActivity(DownLoadCenterActivity.class).setup().get();
        DownloadRig.until(() -> true);
        DownloadRig.layout(centre);
        RecyclerView list = centre.findViewById(R.id.rv_list);
        // Two rows are expected: a heading for the document section at index 0, then the Syllabus
        // item at index 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("文档", ((TextView) list.getChildAt(0).findViewById(R.id.tv_download_title)).getText().toString());
        assertEquals("Syllabus", ((TextView) list.getChildAt(1).findViewById(R.id.tv_download_item)).getText().toString());

        // The order matters: select-all and delete act within the edit mode that this first click
        // turns on.
        centre.findViewById(R.id.tv_edit).performClick();
        centre.findViewById(R.id.tv_select_all).performClick();
        centre.findViewById(R.id.tv_delete).performClick();
        // The file is removed after the click returns, so the test waits for it before laying the
        // list out again.
        DownloadRig.until(() -> !file.exists());
        DownloadRig.layout(centre);

        assertFalse(file.exists());
        assertFalse(ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_empty).getVisibility());
        server.shutdown();
    }
}
