/*
 * Covers player-fragment paths outside plain playback, each built on a PlayerRig that holds two
 * fragments, screen and ppt, and the ModuleRig app. Sources come from MockWebServer playlists, the
 * clock is advanced with PlayerRig.later, and ModuleRig.until is given the condition to wait for.
 * The tests look at the no-Wi-Fi notice and the request count, the quality popup, suspend and
 * resume through a slide-image player that wraps an mp4 player, and the error state seen through
 * an SFPMediaPlayerListener.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioImageViewPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMp4PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The branches the player fragment rests on: mobile data with the switch off, a source that cannot be played, labels a menu lacks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBranchesTest {
    @Test
    public void mobileDataWithSwitchOffWaitsBehindTheNoWifiNoticeUntilTheUserAgrees() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(PlayerRig.playlist(2)));
        server.start();
        PlayerRig rig = new PlayerRig(false, false);

        rig.screen.preparePlay(server.url("/video/ld.m3u8").toString(), true);
        PlayerRig.later(2000);

        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.rl_notWifiStatu).getVisibility());
        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.tv_wifi_set).getVisibility());
        assertFalse(rig.screen.isPlaying());
        // Zero requests show that nothing was fetched while the notice was up, not merely that
        // playback was held back.
        assertEquals(0, server.getRequestCount());

        // Tapping the notice counts as the user agreeing; playback then starts and must outlast
        // another connectivity change without the notice coming back.
        rig.view(rig.screen, R.id.rl_notWifiStatu).performClick();
        ModuleRig.until(() -> rig.screen.isPlaying());
        rig.network(false); // another connectivity change, still on mobile data
        assertTrue(rig.screen.isPlaying());
        assertEquals(View.GONE, rig.view(rig.screen, R.id.rl_notWifiStatu).getVisibility());
        server.shutdown();
    }

    @Test
    public void tapOnTheNoWifiNoticeResumesWhereTheVideoWas() throws Exception {
        MockWebServer server = new MockWebServer();
        // Paths ending in .json get a one-entry list naming seg.m3u8, any other path a three-part
        // playlist, so the screen fragment reaches its playlist through the list while ppt plays
        // one directly.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().endsWith(".json") ? "[\"seg.m3u8\"]" : PlayerRig.playlist(3));
            }
        });
        server.start();
        PlayerRig rig = new PlayerRig(true, false);
        rig.screen.preparePlay(server.url("/video/v.json").toString(), true);
        rig.ppt.preparePlay(server.url("/screen/ld.m3u8").toString(), false);
        ModuleRig.until(() -> rig.screen.isPlaying() && rig.ppt.isPlaying());
        // Three seconds of play give a position the resumed video must not fall below.
        PlayerRig.later(3000);

        // Here the notice appears mid-playback, after both players have started.
        rig.network(false);
        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.rl_notWifiStatu).getVisibility());
        rig.view(rig.screen, R.id.rl_notWifiStatu).performClick();
        // A positive duration marks the source as loaded again; the position check then shows it
        // resumed at or past 3000 ms rather than from the start.
        ModuleRig.until(() -> rig.screen.getVideoView().getDuration() > 0);
        assertTrue(String.valueOf(rig.screen.getVideoView().getCurrentPosition()), rig.screen.getVideoView().getCurrentPosition() >= 3000);
        server.shutdown();
    }

    @Test
    public void qualityMenusOpenWhenTheCurrentLabelIsNotListed() throws Exception {
        PlayerRig rig = new PlayerRig(true, false);
        // No MockWebServer stands behind this address; the check is only that the resolution label
        // opens a popup.
        rig.screen.preparePlay("http://127.0.0.1:9/one-level.json", true);
        rig.view(rig.screen, R.id.tv_resolution).performClick();
        PlayerRig.later(100);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        MCXmlSectionModel section = new MCXmlSectionModel();
        // With only LD and HD in the section, the label saved next stands for a choice this menu
        // does not list, and the popup must still open.
        section.setVideoM3U8Info(DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class, "{\"LD\":\"a.m3u8\",\"HD\":\"b.m3u8\"}"));
        rig.ppt.setXmlSectionModel(section);
        SharedPreferencesUtil.saveStringData(rig.app.main, "__currentDefination", "超清"); // chosen for an earlier video
        rig.view(rig.ppt, R.id.tv_resolution).performClick();
        PlayerRig.later(100);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void slideImagePlayerResumesTheVideoItWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView video = new VideoView(activity);
        // The slide player wraps an mp4 player that wraps the VideoView, so resume must pass
        // through both layers to reach the shadow's recorded state.
        JalnorioImageViewPlayerView slides = new JalnorioImageViewPlayerView(activity, new JalnorioMp4PlayerView(activity, video), new ImageView(activity));
        slides.suspend();
        slides.resume();
        assertEquals(ShadowVideoView.RESUME, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void unreadableSourceEndsInTheErrorState() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html>not a video</html>"));
        server.start();
        PlayerRig rig = new PlayerRig(true, false);
        AtomicInteger errors = new AtomicInteger();
        // Each onError call raises the shared counter; the assertion below demands exactly one.
        rig.screen.setSFPMediaPlayerListener(new ErrorCounter(errors));

        rig.screen.preparePlay(server.url("/video/broken.m3u8").toString(), true);
        ModuleRig.until(() -> errors.get() > 0);

        assertEquals(1, errors.get());
        assertFalse(rig.screen.isPlaying());
        // After the error the play/pause button and seek bar are disabled, the loading view is not
        // visible and the background view is.
        assertFalse(rig.view(rig.screen, R.id.mediacontroller_play_pause).isEnabled());
        assertFalse(rig.view(rig.screen, R.id.mediacontroller_seekbar).isEnabled());
        assertTrue(rig.view(rig.screen, R.id.loadingView).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, rig.view(rig.screen, R.id.backgroundView).getVisibility());
        server.shutdown();
    }

    /**
     * Counts onError calls only; every other callback is left empty.
     */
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
