package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.download.DownloadState;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The downloading list shows an unfinished item; tapping it pauses the download, tapping again resumes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingListTest {
    @Test
    public void tapPausesThenResumes() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[400000])).throttleBody(20000, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        Object[] events = new Object[2];
        DownloadRig.queue(DownloadRig.start(), "{\"id\":\"m-1\",\"title\":\"Seminar\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/m/seminar.mp4") + "\"}", "m-1", events);
        DownloadRig.until(() -> MCDownloadQueue.mDownloadTasks.get("m-1") != null && MCDownloadQueue.mDownloadTasks.get("m-1").getNode().getFileSize() > 0);

        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        DownloadRig.until(() -> true);
        DownloadRig.layout(screen);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        View row = list.getChildAt(0);
        assertEquals("Seminar", ((TextView) row.findViewById(R.id.tv_download_item)).getText().toString());

        row.findViewById(R.id.slide_layout).performClick();
        DownloadRig.until(() -> DownloadRig.engineState("m-1") == DownloadState.Stopped);
        assertEquals(DownloadState.Stopped, DownloadRig.engineState("m-1"));

        DownloadRig.layout(screen);
        list.getChildAt(0).findViewById(R.id.slide_layout).performClick();
        DownloadRig.until(() -> DownloadRig.engineState("m-1") == DownloadState.Running);
        assertEquals(DownloadState.Running, DownloadRig.engineState("m-1"));
        server.shutdown();
    }
}
