/*
 * Exercises DownloadingActivity against downloads that MockWebServer serves slowly or not at all.
 * The first test queues one large video and waits until its size is known. It then taps the
 * video's row twice and checks that the engine state goes to Stopped and back to Running. The
 * second test queues three videos, only one of which receives data. Through a viewport one row
 * high, it checks three things: recycled rows show their own item's progress, deleting a row
 * deletes the item now at that position, and DownloadingListModel filtered for courseware and
 * videos returns the remaining video.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.download.DownloadState;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model.DownloadingListModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The downloading list shows an unfinished item; tapping it pauses the download, tapping again
 * resumes it. Its rows keep to their own items, and a list of courseware and videos holds videos.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadingListTest {
    @Test
    public void tapPausesThenResumes() throws Exception {
        MockWebServer server = DownloadRig.slowServer(2000000);
        Object[] events = new Object[2];
        DownloadRig.queue(DownloadRig.start(), "{\"id\":\"m-1\",\"title\":\"Seminar\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/m/seminar.mp4") + "\"}", "m-1", events);
        // A positive file size means the task exists and its response has started. The row then
        // has something to show, and the tap acts on a download already under way.
        DownloadRig.until(() -> MCDownloadQueue.mDownloadTasks.get("m-1") != null && MCDownloadQueue.mDownloadTasks.get("m-1").getNode().getFileSize() > 0);

        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        DownloadRig.until(() -> true);
        DownloadRig.layout(screen);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        View row = list.getChildAt(0);
        assertEquals("Seminar", ((TextView) row.findViewById(R.id.tv_download_item)).getText().toString());

        // The first tap on an unfinished item stops it. The result is read from the engine state,
        // not from the row's label.
        row.findViewById(R.id.slide_layout).performClick();
        DownloadRig.until(() -> DownloadRig.engineState("m-1") == DownloadState.Stopped);
        assertEquals(DownloadState.Stopped, DownloadRig.engineState("m-1"));

        // The screen is laid out again after the state change, and the row is fetched anew from
        // the list instead of reusing the earlier View.
        DownloadRig.layout(screen);
        list.getChildAt(0).findViewById(R.id.slide_layout).performClick();
        DownloadRig.until(() -> DownloadRig.engineState("m-1") == DownloadState.Running);
        assertEquals(DownloadState.Running, DownloadRig.engineState("m-1"));
        server.shutdown();
    }

    @Test
    public void rowsKeepToTheirOwnItems() throws Exception {
        MockWebServer server = new MockWebServer();
        // Requests are routed by path. The body for a-1 is throttled to 20000 bytes every 250 ms,
        // so its 2000000 bytes take about 100 × 0.25 = 25 seconds. That keeps a-1 in progress for
        // the whole test.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // a-1 comes slowly; b-1 and c-1 get no answer, so their rows read 0B/0B
                return request.getPath().startsWith("/a") ? new MockResponse().setBody(new Buffer().write(new byte[2000000])).throttleBody(20000, 250, TimeUnit.MILLISECONDS)
                        : new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
            }
        });
        server.start();
        Activity main = DownloadRig.start();
        for (String id : new String[]{"a-1", "b-1", "c-1"}) {
            DownloadRig.queue(main, "{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/" + id + ".mp4") + "\"}", id, new Object[2]);
        }
        // a-1 needs a known size so that its progress keeps changing while the list is scrolled;
        // b-1 and c-1 only need to exist.
        DownloadRig.until(() -> MCDownloadQueue.mDownloadTasks.keySet().containsAll(Arrays.asList("a-1", "b-1", "c-1"))
                && MCDownloadQueue.mDownloadTasks.get("a-1").getNode().getFileSize() > 0);
        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        DownloadRig.until(() -> true);
        DownloadRig.layout(screen);
        RecyclerView list = screen.findViewById(R.id.rv_list);

        // One row high and without a cache, the list scrolled down two rows shows c-1 in a-1's recycled row.
        int row = list.getChildAt(0).getHeight();
        list.setItemViewCacheSize(0);
        // The list is measured and laid out exactly 480 wide and one row tall, so one row is
        // attached at a time. Scrolling by 2 * row moves from position 0 to position 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, row);
        list.scrollBy(0, 2 * row);
        // The test records a-1's size and waits for it to grow, so progress for a-1 arrives while
        // its old view is bound to c-1. The row at position 2 must still read 0B/0B.
        long seen = MCDownloadQueue.mDownloadTasks.get("a-1").getNode().getDownloadSize();
        DownloadRig.until(() -> MCDownloadQueue.mDownloadTasks.get("a-1").getNode().getDownloadSize() > seen);
        assertEquals("0B/0B", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_download_size)).getText().toString());

        // After b-1's row is deleted, the row below it deletes c-1.
        list.scrollToPosition(0);
        DownloadRig.layout(screen);
        // Both clicks target adapter position 1. The first removes b-1, which moves c-1 up to
        // position 1, so the second removes c-1 and leaves a-1 at position 0.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_delete).performClick();
        DownloadRig.layout(screen);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_delete).performClick();
        assertNull(MCDownloadQueue.mDownloadTasks.get("b-1"));
        assertNull(MCDownloadQueue.mDownloadTasks.get("c-1"));
        assertNotNull(MCDownloadQueue.mDownloadTasks.get("a-1"));

        // Asked for courseware and videos, the list holds the video left.
        DownloadingListModel videos = new DownloadingListModel(screen);
        // With b-1 and c-1 deleted, a-1 is the only entry left of the courseware-and-video types,
        // so it sits at index 0.
        videos.getDownloadingList(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, screen);
        assertEquals("a-1", videos.downLoadingList.get(0).getSectionId());
        server.shutdown();
    }
}
