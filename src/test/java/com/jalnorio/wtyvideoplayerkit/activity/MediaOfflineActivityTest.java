/*
 * Drives one video download end to end through ModuleRig, then plays it back offline. A
 * MockWebServer serves the 136-byte header built by mp4, downloadFile opens
 * DownloadDetailActivity, and getLocalFileInfo is polled until the item reports status 3. Between
 * the two downloadFile calls the started-activity queue is drained and BaseConstants.downloadTask
 * is cleared, so the second intent read is the one the test builds MediaOfflineActivity from. That
 * screen's controls are then driven on the paused main looper through later.
 */
package com.jalnorio.wtyvideoplayerkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaPlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** A finished video download, opened again, plays in MediaOfflineActivity: it moves on, pauses, seeks and goes full screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaOfflineActivityTest {

    @Test
    public void finishedDownloadPlaysPausesSeeksAndGoesFullScreen() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is queued, and mp4(10) makes its header declare 10 seconds.
        server.enqueue(new MockResponse().setBody(new Buffer().write(mp4(10))));
        server.start();
        ModuleRig app = new ModuleRig();
        String args = "{\"id\":\"v-7\",\"title\":\"Lecture\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/media/lecture.mp4") + "\"}";
        app.call("downloadFile", args);
        Robolectric.buildActivity(DownloadDetailActivity.class, shadowOf(app.main.getApplication()).getNextStartedActivity()).setup();
        // Asks for item v-7's info again on each try; optString compares the status as text, so
        // the wait ends on "3", which the next assertion reads as an int.
        ModuleRig.until(() -> {
            app.call("getLocalFileInfo", "{\"itemID\":\"v-7\"}");
            return "3".equals(app.callback("getLocalFileInfo").optString("downloadStatus"));
        });
        JSONObject local = app.callback("getLocalFileInfo");
        assertEquals(3, local.getInt("downloadStatus"));
        // Pops every intent still queued, so the next getNextStartedActivity returns only what the
        // second downloadFile starts.
        while (shadowOf(app.main.getApplication()).getNextStartedActivity() != null) {
            // what the detail page opened
        }
        BaseConstants.downloadTask = null;

        app.call("downloadFile", args);
        Intent offline = shadowOf(app.main.getApplication()).getNextStartedActivity();
        MediaOfflineActivity screen = Robolectric.buildActivity(MediaOfflineActivity.class, offline).setup().get();
        JalnorioVideoView view = screen.findViewById(R.id.video_fragment);
        TextView current = screen.findViewById(R.id.vv_time_current);
        TextView total = screen.findViewById(R.id.vv_time_total);
        SeekBar bar = screen.findViewById(R.id.vv_seekbar);

        later(3500);
        assertTrue(view.isPlaying());
        int playedTo = position(view);
        // After 3500 simulated ms the position must lie in 3000–3600, which allows up to 500 ms
        // for start-up.
        assertTrue(String.valueOf(playedTo), playedTo >= 3000 && playedTo <= 3600);
        assertEquals("Lecture", ((TextView) screen.findViewById(R.id.vv_title)).getText().toString());
        // The mvhd duration of 10000 units at a time scale of 1000 is 10 s, shown as 00:00:10.
        assertEquals("00:00:10", total.getText().toString());
        // Progress is in thousandths of the duration, so about 3500 of 10000 ms gives about 350;
        // the lower bound of 250 is looser than the position bounds.
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 250 && bar.getProgress() <= 360);

        screen.findViewById(R.id.vv_play_pause).performClick();
        later(2000);
        assertFalse(view.isPlaying());
        // Two more seconds pass while paused; the position may drift at most 100 ms from where it
        // stopped.
        assertEquals(playedTo, position(view), 100);
        // A position of 3000–3600 ms shows as 00:00:03, so the label drops the part of a second.
        assertEquals("00:00:03", current.getText().toString());

        // Imitates a drag: the view is called as the bar's listener around setProgress, so the
        // seek happens on release at 700 thousandths, that is 7000 of 10000 ms.
        view.onStartTrackingTouch(bar);
        bar.setProgress(700);
        view.onStopTrackingTouch(bar);
        later(600);
        // Once the seek settles, the position is exactly the sought 7000 ms.
        assertEquals(7000, position(view));
        assertEquals("00:00:07", current.getText().toString());
        assertEquals(700, bar.getProgress());

        screen.findViewById(R.id.vv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        server.shutdown();
    }

    /**
     * Casts the view's player, so this throws ClassCastException if that player is of another
     * class.
     */
    private static int position(JalnorioVideoView view) {
        return ((JalnorioMediaPlayerView) view.getPlayer()).getCurrentPosition();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs each task that falls due, so
     * timed playback steps need no real waiting.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An mp4 file's header: ftyp, then moov holding an mvhd (version 0) of that many seconds. */
    static byte[] mp4(int seconds) throws IOException {
        // DataOutputStream writes big-endian ints, as mp4 boxes need; the ftyp box is 20 bytes:
        // size, type, major brand, minor version and one compatible brand.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        out.writeBytes("isom");
        // mvhd is 108 bytes: 8 of header, 20 for version/flags, two times, time scale and
        // duration, 16 for rate, volume and reserved, 36 for the 3×3 matrix, 24 pre-defined and 4
        // for the next track id.
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);                // version 0, flags
        out.writeInt(0);                // creation time
        out.writeInt(0);                // modification time
        out.writeInt(1000);             // time scale: ms
        out.writeInt(seconds * 1000);   // duration
        out.writeInt(0x00010000);       // rate 1.0
        out.writeShort(0x0100);         // volume 1.0
        out.write(new byte[10]);        // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            out.writeInt(m);
        }
        out.write(new byte[24]);        // pre-defined
        out.writeInt(2);                // next track id
        return bytes.toByteArray();
    }
}
