/*
 * Starts two bound players before each test and checks what the speed and quality menus, and a
 * surface cycle while paused, do to them. playBoth serves four playlists from one dispatcher,
 * gives the screen fragment an MCXmlSectionModel holding both the video and screen LD/HD URLs,
 * starts screen on the video LD stream and ppt on the screen LD stream, and waits until both play.
 * Each test then taps a menu row through PlayerRig.tapMenuRow or replays the surface callbacks,
 * and stop shuts the server down after every test.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.widget.TextView;

import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The speed and quality menus of the three-video player fragments reach both bound players; a pause outlasts the surface. */
@RunWith(RobolectricTestRunner.class)
public class PlayerChoicesTest {
    private MockWebServer server;
    private PlayerRig rig;

    @Before
    public void playBoth() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lengths all differ, so a player's duration tells which stream it loaded: the
                // durations asserted in this class give video LD 20000 ms, video HD 30000, screen
                // LD 50000 and screen HD 40000; other paths get 404.
                switch (request.getPath()) {
                    case "/video/ld.m3u8": return new MockResponse().setBody(PlayerRig.playlist(2));
                    case "/video/hd.m3u8": return new MockResponse().setBody(PlayerRig.playlist(3));
                    case "/screen/ld.m3u8": return new MockResponse().setBody(PlayerRig.playlist(5));
                    case "/screen/hd.m3u8": return new MockResponse().setBody(PlayerRig.playlist(4));
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        rig = new PlayerRig(true, false);
        MCXmlSectionModel section = new MCXmlSectionModel();
        // as the three-video view reads them from the course's JSON
        MCXmlSectionModel.VideoM3U8Info video = DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class,
                "{\"LD\":\"" + server.url("/video/ld.m3u8") + "\",\"HD\":\"" + server.url("/video/hd.m3u8") + "\"}");
        MCXmlSectionModel.ScreenM3U8Info screen = DataFactory.getInstanceByJson(MCXmlSectionModel.ScreenM3U8Info.class,
                "{\"LD\":\"" + server.url("/screen/ld.m3u8") + "\",\"HD\":\"" + server.url("/screen/hd.m3u8") + "\"}");
        section.setVideoM3U8Info(video);
        section.setScreenM3U8Info(screen);
        // Only screen receives the section model, yet the quality test expects its choice to reach
        // ppt as well.
        rig.screen.setXmlSectionModel(section);
        rig.screen.preparePlay(video.getLD(), true);
        rig.ppt.preparePlay(screen.getLD(), false);
        ModuleRig.until(() -> rig.screen.isPlaying() && rig.ppt.isPlaying());
        assertTrue(rig.screen.isPlaying() && rig.ppt.isPlaying());
        // These durations confirm that each player began on its LD stream before any test runs.
        assertEquals(20000, rig.screen.getVideoView().getDuration());
        assertEquals(50000, rig.ppt.getVideoView().getDuration());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void speedChoiceReachesBothPlayers() throws Exception {
        rig.view(rig.screen, R.id.tv_ratio).performClick();
        // Row 4 of the speed list is 2.0, and the labels of both players must show it.
        PlayerRig.tapMenuRow(R.id.list_menu_speed, 4); // 2.0

        assertEquals("2.0X", ((TextView) rig.view(rig.screen, R.id.tv_ratio)).getText().toString());
        assertEquals("2.0X", ((TextView) rig.view(rig.ppt, R.id.tv_ratio)).getText().toString());
        int screenFrom = rig.screen.getVideoView().getCurrentPosition();
        int pptFrom = rig.ppt.getVideoView().getCurrentPosition();
        PlayerRig.later(3000);
        int screenMoved = rig.screen.getVideoView().getCurrentPosition() - screenFrom;
        int pptMoved = rig.ppt.getVideoView().getCurrentPosition() - pptFrom;
        // At 2.0× the 3000 ms of looper time should move each position about 6000 ms; 5500–6500
        // allows for scheduling.
        assertTrue(String.valueOf(screenMoved), screenMoved >= 5500 && screenMoved <= 6500);
        assertTrue(String.valueOf(pptMoved), pptMoved >= 5500 && pptMoved <= 6500);
    }

    @Test
    public void qualityChoiceSwitchesEachPlayerToItsStreamInPlace() throws Exception {
        // Playing 3 s first lets the later position check show that the switch kept the place
        // instead of restarting.
        PlayerRig.later(3000);
        rig.view(rig.screen, R.id.tv_resolution).performClick();
        PlayerRig.tapMenuRow(R.id.list_menu, 1); // 高清
        // The wait ends only when both durations have left their LD values and both players play
        // again.
        ModuleRig.until(() -> rig.screen.getVideoView().getDuration() != 20000 && rig.screen.isPlaying()
                && rig.ppt.getVideoView().getDuration() != 50000 && rig.ppt.isPlaying());

        assertEquals("高清", ((TextView) rig.view(rig.screen, R.id.tv_resolution)).getText().toString());
        assertEquals("高清", ((TextView) rig.view(rig.ppt, R.id.tv_resolution)).getText().toString());
        // 30000 and 40000 are the video and screen HD lengths, so each player took its own HD URL.
        assertEquals("the video player plays the video's HD stream", 30000, rig.screen.getVideoView().getDuration());
        assertEquals("the bound player plays the screen's HD stream", 40000, rig.ppt.getVideoView().getDuration());
        assertTrue(rig.screen.getVideoView().getCurrentPosition() >= 3000);
    }

    @Test
    public void pausedPlayerStaysPausedWhenItsSurfaceComesBack() throws Exception {
        rig.screen.pause(); // as the page's pause does
        int at = rig.screen.getVideoView().getCurrentPosition();
        SurfaceView surface = (SurfaceView) rig.view(rig.screen, R.id.ali_surface_view);
        // Each registered callback is replayed destroy-then-create, so a callback that restarted
        // playback on create would show in the checks below.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder()); // the screen is left
            callback.surfaceCreated(surface.getHolder()); // and shown again
        }
        PlayerRig.later(2000);

        // Two seconds later the player must still be paused at the exact position it stopped at.
        assertFalse(rig.screen.isPlaying());
        assertEquals(at, rig.screen.getVideoView().getCurrentPosition());
    }
}
