/*
 * Checks the detail page for a video. The intent's download_info JSON names a 30000-byte resource
 * on a local MockWebServer, and the function button's label changes to the preview text once that
 * resource is downloaded. Clicking the button then starts the offline media player activity, whose
 * INFO bundle carries the resource's title.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;
import com.uzmap.pkg.uzapp.UZMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The detail page queues the resource it is given, downloads it and offers the preview, which opens the offline player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDetailActivityTest {
    @Test
    public void detailPageDownloadsAndOffersPreview() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[30000])));
        server.start();
        UZMainActivity main = (UZMainActivity) DownloadRig.start();
        main.page().module("WTYMainFrameKit"); // runs the page's scripts
        Intent intent = new Intent().putExtra("download_info",
                "{\"id\":\"v-1\",\"title\":\"Newton's Lecture\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/media/lecture.mp4") + "\"}");
        DownloadDetailActivity page = Robolectric.buildActivity(DownloadDetailActivity.class, intent).setup().get();
        final TextView function = page.findViewById(R.id.tv_function);
        // The label is the only sign of completion the test reads, so it waits on the label before
        // checking the title.
        DownloadRig.until(() -> function.getText().toString().equals("预   览"));

        assertEquals("预   览", function.getText().toString());
        assertEquals("Newton's Lecture", ((TextView) page.findViewById(R.id.tv_download_title)).getText().toString());
        page.findViewById(R.id.ib_function).performClick();
        // Robolectric records each started activity on the application's shadow, so the next one
        // taken after the click is the player launch.
        Intent offline = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("com.jalnorio.wtyvideoplayerkit.activity.MediaOfflineActivity", offline.getComponent().getClassName());
        assertEquals("Newton's Lecture", offline.getBundleExtra("INFO").getString("title_info"));
        server.shutdown();
    }
}
