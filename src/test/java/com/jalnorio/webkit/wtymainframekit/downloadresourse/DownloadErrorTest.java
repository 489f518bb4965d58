/*
 * Covers the error paths of a queued download and the engine-ready callback. Both queue and wait
 * through DownloadRig, with events[0] marking a finish and events[1] holding an error message.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

/** The error paths the download jobs rest on, and work asked for once the engine is bound. */
@RunWith(RobolectricTestRunner.class)
public class DownloadErrorTest {
    @Test
    public void unreachableAddressEndsInError() throws Exception {
        // Starting and then shutting down the server leaves a URL with a valid shape whose port no
        // longer answers.
        MockWebServer closed = new MockWebServer();
        closed.start();
        String url = closed.url("/files/gone.pdf").toString();
        closed.shutdown();
        Activity main = DownloadRig.start();
        final Object[] events = new Object[2];
        DownloadRig.queue(main, "{\"id\":\"res-3\",\"title\":\"Gone\",\"type\":\"doc\",\"resourceURL\":\"" + url + "\"}", "res-3", events);
        DownloadRig.until(() -> events[1] != null);
        assertNotNull(events[1]);
        // Only the error slot is filled; events[0] stays null because finishDownload never ran.
        assertNull(events[0]);
    }

    @Test
    public void addressTheEngineCannotTakeEndsInError() throws Exception {
        Activity main = DownloadRig.start();
        final Object[] events = new Object[2];
        // A string that is not a URL fails when the task is added, and the message is compared to
        // the literal text below.
        DownloadRig.queue(main, "{\"id\":\"res-4\",\"title\":\"Bad address\",\"type\":\"doc\",\"resourceURL\":\"not a url\"}", "res-4", events);
        DownloadRig.until(() -> events[1] != null);
        assertEquals("添加下载失败", events[1]);
    }

    @Test
    public void unknownTaskIdGivesNull() throws Exception {
        DownloadRig.start();
        // An unknown id, an empty id and a null id all return null rather than throwing.
        assertNull(MCDownloadHelper.getInstance().getDownloadTaskById("no-such-task"));
        assertNull(MCDownloadHelper.getInstance().getDownloadTaskById(""));
        assertNull(MCDownloadHelper.getInstance().getDownloadTaskById(null));
    }

    @Test
    public void workAskedForOnceBoundRuns() throws Exception {
        DownloadRig.start();
        final boolean[] ran = new boolean[1];
        // The callback only sets a flag; until polls it, so the test passes once the helper runs
        // the work after the engine is bound.
        MCDownloadHelper.initWithCallBack(() -> ran[0] = true);
        DownloadRig.until(() -> ran[0]);
        assertTrue(ran[0]);
    }
}
