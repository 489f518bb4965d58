package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.wtyvideoplayerkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The branches the player fragment rests on: mobile data with the switch off, and a source that cannot be played. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBranchesTest {
    @Test
    public void mobileDataWithSwitchOffShowsTheNoWifiNoticeAndDoesNotLoad() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(PlayerRig.playlist(2)));
        server.start();
        PlayerRig rig = new PlayerRig(false, false);

        rig.screen.preparePlay(server.url("/video/ld.m3u8").toString(), true);
        PlayerRig.later(2000);

        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.rl_notWifiStatu).getVisibility());
        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.tv_wifi_set).getVisibility());
        assertFalse(rig.screen.isPlaying());
        assertEquals(0, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void unreadableSourceEndsInTheErrorState() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html>not a video</html>"));
        server.start();
        PlayerRig rig = new PlayerRig(true, false);
        AtomicInteger errors = new AtomicInteger();
        rig.screen.setSFPMediaPlayerListener(new ErrorCounter(errors));

        rig.screen.preparePlay(server.url("/video/broken.m3u8").toString(), true);
        ModuleRig.until(() -> errors.get() > 0);

        assertEquals(1, errors.get());
        assertFalse(rig.screen.isPlaying());
        assertFalse(rig.view(rig.screen, R.id.mediacontroller_play_pause).isEnabled());
        assertFalse(rig.view(rig.screen, R.id.mediacontroller_seekbar).isEnabled());
        assertTrue(rig.view(rig.screen, R.id.loadingView).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.backgroundView).getVisibility());
        server.shutdown();
    }

    private static final class ErrorCounter implements JalnorioMediaPlayerCommonFragment.SFPMediaPlayerListener {
        private final AtomicInteger errors;

        ErrorCounter(AtomicInteger errors) {
            this.errors = errors;
        }

        @Override public void onError() { errors.incrementAndGet(); }
        @Override public void onCompletion() { }
        @Override public void onPrepared() { }
        @Override public void onSeekComplete() { }
        @Override public void onBuffering() { }
        @Override public void onPlaying() { }
        @Override public void onPause() { }
        @Override public void onBufferComplete() { }
    }
}
