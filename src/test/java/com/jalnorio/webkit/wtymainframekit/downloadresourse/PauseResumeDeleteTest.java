/*
 * Runs real downloads against a throttled MockWebServer and watches the engine task's state
 * through DownloadRig.engineState. The first test moves one task through Running, Stopped (paused)
 * and back to running until finished, then deletes it and checks the file, the engine task, the
 * database row and the offline lookup. The second test runs two tasks and cancels one of them. The
 * throttling keeps each transfer long enough to catch it mid-flight.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jalnorio.download.DownloadState;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.mockwebserver.MockWebServer;

/** A running download pauses and resumes through the queue, then deleting it removes its row, file and engine task; cancelling one of two stops that one. */
@RunWith(RobolectricTestRunner.class)
public class PauseResumeDeleteTest {
    @Test
    public void pauseResumeThenDelete() throws Exception {
        // 200000 bytes at 20000 bytes every 100 ms is 10 chunks, about 1 s, which leaves time to
        // see Running and then pause.
        MockWebServer server = DownloadRig.slowServer(200000);
        final Activity main = DownloadRig.start();
        final String bean = "{\"id\":\"res-2\",\"title\":\"Talk\",\"type\":\"doc\",\"resourceURL\":\"" + server.url("/files/talk.pdf") + "\"}";
        final Object[] events = new Object[2];
        DownloadRig.queue(main, bean, "res-2", events);
        DownloadRig.until(() -> DownloadRig.engineState("res-2") == DownloadState.Running);
        assertEquals(DownloadState.Running, DownloadRig.engineState("res-2"));

        MCDownloadQueue queue = MCDownloadQueue.getInstance();
        MCDownloadTask task = queue.mDownloadTasks.get("res-2");
        // Moving the section from downloading to paused stops its engine task; the wait below is
        // for Stopped, not for a finish.
        queue.insertTaskFromDownloadingToPause("res-2");
        DownloadRig.until(() -> DownloadRig.engineState("res-2") == DownloadState.Stopped);
        assertEquals(DownloadState.Stopped, DownloadRig.engineState("res-2"));
        // The queue's own record also has to show the task as paused, not just the engine.
        assertTrue(queue.isTaskPause(task));

        // Resuming the same section restarts the task, and the wait is for the resource to count
        // as downloaded.
        queue.insertTaskFromPauseToDownloading("res-2");
        DownloadRig.until(() -> ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));
        assertTrue(ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));

        String taskId = task.getNode().getTaskId();
        // The local path comes from the engine task, so it has to be read before the delete below
        // removes that task.
        File file = new File(MCDownloadHelper.getInstance().getHttpFilePath(MCDownloadHelper.getInstance().getDownloadTaskById(taskId)));
        assertTrue(file.exists());
        // One delete by section id removes the file on disk, the engine task and the downloadinfo
        // row, as the next four checks confirm.
        queue.deleteTaskBySectionId("res-2");
        assertFalse(file.exists());
        assertNull(MCDownloadHelper.getInstance().getDownloadTaskById(taskId));
        try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, null, "sectionId=?", new String[]{"res-2"}, null)) {
            assertEquals(0, row.getCount());
        }
        assertFalse(ResDownloadManager.getInstanceManager(main).isDownloaded(bean, ""));
        server.shutdown();
    }

    @Test
    public void cancellingTheFirstOfTwoDownloadsStopsThatOne() throws Exception {
        // 1000000 bytes is 50 chunks of 20000 at 100 ms each, about 5 s, so both downloads are
        // still running when one of them is cancelled.
        MockWebServer server = DownloadRig.slowServer(1000000);
        Activity main = DownloadRig.start();
        for (String id : new String[]{"res-5", "res-6"}) {
            DownloadRig.queue(main, "{\"id\":\"" + id + "\",\"title\":\"Talk\",\"type\":\"doc\",\"resourceURL\":\"" + server.url("/files/" + id + ".pdf") + "\"}", id, new Object[2]);
        }
        DownloadRig.until(() -> DownloadRig.engineState("res-5") == DownloadState.Running && DownloadRig.engineState("res-6") == DownloadState.Running);
        // cancel(true) goes to res-5's queue task only; res-6 has to keep Running.
        MCDownloadQueue.mDownloadTasks.get("res-5").cancel(true);
        DownloadRig.until(() -> DownloadRig.engineState("res-5") == DownloadState.Stopped);
        assertEquals(DownloadState.Stopped, DownloadRig.engineState("res-5"));
        assertEquals(DownloadState.Running, DownloadRig.engineState("res-6"));
        server.shutdown();
    }
}
