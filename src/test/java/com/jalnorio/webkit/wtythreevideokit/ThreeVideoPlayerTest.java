/*
 * Drives WTYThreeVideoKit through ModuleRig the way a page calls it. Every request is answered by
 * one MockWebServer, which setUp sets as the HTTP proxy and tearDown restores. The dispatcher logs
 * each request into requests. It answers every POST with an error-code JSON and play/video/uri
 * lookups with an address back on this server, and it serves the presentation XML and a 12-second
 * mp4 header. Tests read results through answer, which parses the last callback recorded for a
 * method, and through state, which asks getPlayState first. Each test opens a player with
 * course(), waits with prepared or until, then checks callbacks, the views in the main window, the
 * orientation or the posted records.
 */
package com.jalnorio.webkit.wtythreevideokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeImagePlayerView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.ThreeVideoPlayFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * WTYThreeVideoKit as a page calls it, on courses served here (the cloud hosts in the code are
 * placeholders: their requests reach this server as the proxy).
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeVideoPlayerTest {
    /**
     * Three slides at 0, 2 and 4 seconds and one chapter at 2. The flings in both test classes
     * step through these slide times, and the offline test serves the same XML.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><presentation>"
            + "<properties><title>Optics</title><video>video.mp4</video><screen>screen.mp4</screen></properties>"
            + "<chapters><chapter id=\"c1\"><title>Light</title><time>00:00:02</time></chapter></chapters>"
            + "<slides><slide id=\"s1\"><title>One</title><time>00:00:00</time><thumb>t1.png</thumb><file>f1.png</file></slide>"
            + "<slide id=\"s2\"><title>Two</title><time>00:00:02</time><thumb>t2.png</thumb><file>f2.png</file></slide>"
            + "<slide id=\"s3\"><title>Three</title><time>00:00:04</time><thumb>t3.png</thumb><file>f3.png</file></slide></slides>"
            + "</presentation>";
    private static final String KIT = "WTYThreeVideoKit";

    /**
     * One server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /** "METHOD path-or-address body" of each request, in order. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The http.proxyPort in force before setUp, which tearDown puts back.
     */
    private String proxyPort;
    private ModuleRig app;

    @Before
    public void setUp() throws Exception {
        // A 12-second header, so every total time these tests expect is 12.
        final byte[] video = mp4(12);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request through the proxy names the whole address.
                String target = request.getRequestLine().split(" ")[1];
                HttpUrl url = target.startsWith("http") ? HttpUrl.get(target) : request.getRequestUrl();
                // Cloud requests name the file in a path query parameter; any other request is
                // logged by its encoded path.
                String path = url.queryParameter("path") != null ? url.queryParameter("path") : url.encodedPath();
                // The body is kept in the log so posted() can check what a record carried.
                requests.add(request.getMethod() + " " + path + " " + request.getBody().readUtf8());
                if (request.getMethod().equals("POST")) {
                    // Every POST, the learning records included, gets the same reply; only the log
                    // entry matters to the tests.
                    return new MockResponse().setBody("{\"errorCode\":\"1\"}");
                }
                if (url.encodedPath().endsWith("/play/video/uri")) {
                    // The returned videoURL points back at this server with the same path, so the
                    // later fetch of the video reaches the mp4 branch.
                    return new MockResponse().setBody("{\"videoURL\":\"" + server.url(path) + "\"}");
                }
                // A 404 for anything under /gone/ is what unreachablePresentationPlaysNothing
                // relies on.
                if (path.startsWith("/gone/")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (path.endsWith(".xml")) {
                    return new MockResponse().setBody(XML);
                }
                // Anything that is neither mp4 nor xml, the slide images included, gets a 404.
                return path.endsWith(".mp4") ? new MockResponse().setBody(new Buffer().write(video)) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The rig is built after the proxy port is set, so the app it starts sends its requests
        // here.
        app = new ModuleRig();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("http.proxyPort", proxyPort);
        server.shutdown();
    }

    @Test
    public void smallImageCoursePlays() throws Exception {
        app.call(KIT, "openPlayer", course("video_image", "non-fullScreen", "sec-1", "/course").toString());
        ModuleRig.until(() -> {
            app.call(KIT, "getTotalTime", "{}");
            // getTotalTime is asked again on every check, because an answer recorded before the
            // video is prepared does not hold 12.
            return "12".equals(answer("getTotalTime").optString("totalTime"));
        });
        assertEquals("12", answer("getTotalTime").getString("totalTime"));
        assertEquals("sec-1", answer("getTotalTime").getString("id"));
        app.call(KIT, "getPlayState", "{}");
        assertEquals("play", answer("getPlayState").getString("playState"));
        // The whole received text must contain the state-change script with 5.
        assertTrue(app.received().contains("script playerStateChangeBlock(5)"));
    }

    /** Each fling left (doResult(1), as the view's gesture runs it) shows the next slide, from the first one on; before the slides are parsed a fling does nothing. */
    @Test
    public void flingsStepThroughTheSlides() throws Exception {
        app.call(KIT, "openPlayer", course("video_image", "non-fullScreen", "sec-3", "/course").toString());
        SmThreeImagePlayerView view = find(SmThreeImagePlayerView.class);
        // This fling comes before the slides are parsed and must leave the position unchanged. The
        // loop below then proves the later flings start from the second slide.
        view.doResult(1);
        prepared(1);
        app.call(KIT, "pause", "{}");
        // Paused at second 1, between slide one at 0 and slide two at 2, each fling jumps to the
        // next slide's time: 2, then 4.
        app.call(KIT, "seekTo", "{\"seconds\":\"1\"}");
        for (String slide : new String[]{"2", "4"}) {
            view.doResult(1);
            app.call(KIT, "getCurrentTime", "{}");
            assertEquals(slide, answer("getCurrentTime").getString("currentTime"));
        }
        app.call(KIT, "close", "{}");
    }

    @Test
    public void smallVideoCourseAnswersItsControls() throws Exception {
        // servers adds a second video address. Both players of a two-video course prepare, hence
        // prepared(2).
        app.call(KIT, "openPlayer", course("video_video", "non-fullScreen", "sec-1", "/course").put("servers", new JSONArray().put("http://a/v.mp4")).toString());
        app.call(KIT, "playerEventListener", "{}");
        app.call(KIT, "currentTimeEventListener", "{}");
        prepared(2);
        ModuleRig.until(() -> answer("currentTimeEventListener") != null);
        assertEquals("sec-1", answer("currentTimeEventListener").getString("id"));
        assertNotNull(app.last("callback " + KIT + ".playerEventListener"));
        // The scripts are looked for in the whole received text, not only in the last message.
        assertTrue(app.received().contains("script playerTotalTimeBlock(12)"));
        assertTrue(app.received().contains("script playerStateChangeBlock(5)"));

        app.call(KIT, "pause", "{}");
        assertEquals("pause", state());
        // seekTo takes seconds as a string, and getCurrentTime answers in the same unit: 6.
        app.call(KIT, "seekTo", "{\"seconds\":\"6\"}");
        app.call(KIT, "getCurrentTime", "{}");
        assertEquals("6", answer("getCurrentTime").getString("currentTime"));
        app.call(KIT, "start", "{}");
        assertEquals("play", state());

        SmThreeVideoPlayView view = find(SmThreeVideoPlayView.class);
        // With a time of 100, hide takes effect later, so the test waits for GONE; show acts at
        // once, and videoShow follows each change.
        app.call(KIT, "hide", "{\"time\":\"100\"}");
        ModuleRig.until(() -> view.getVisibility() == View.GONE);
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(VideoConfig.videoShow);
        app.call(KIT, "show", "{}");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(VideoConfig.videoShow);

        app.call(KIT, "toggleFullScreen", "{}");
        // toggleFullScreen only requests landscape. The configuration is switched to +land by hand
        // before isFullScreen is asked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.main.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        app.call(KIT, "isFullScreen", "{}");
        assertTrue(answer("isFullScreen").getBoolean("isFullScreen"));
        app.call(KIT, "toggleFullScreen", "{}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.main.getRequestedOrientation());

        app.call(KIT, "stop", "{}");
        // stop leaves the play state reading pause; there is no separate stopped value.
        assertEquals("pause", state());
        app.call(KIT, "close", "{}");
        // close removes the view from the main window, so find returns null.
        assertNull(find(SmThreeVideoPlayView.class));
    }

    /** Both types open the full-screen page; its back button closes it and frees its players for the next opening. */
    @Test
    public void fullScreenPageOpensAndClosesByItsBackButton() throws Exception {
        // Each type opens and closes in turn, so the second opening also covers reopening after a
        // full-screen page was closed.
        for (String type : new String[]{"video_video", "video_image"}) {
            app.call(KIT, "openPlayer", course(type, "fullScreen", "sec-" + type, "/course").toString());
            assertTrue(BaseConstants.currentScreen instanceof ThreeVideoPlayFragment);
            ModuleRig.until(() -> app.received().contains("playerTotalTimeBlock(12)"));
            View back = BaseConstants.currentScreen.getView().findViewById(R.id.iv_three_back);
            back.performClick();
            // Idling the main looper runs the work queued by the back click before currentScreen
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(BaseConstants.currentScreen);
        }
        // A small player reaching play after both full-screen pages have closed shows their
        // players were freed.
        app.call(KIT, "openPlayer", course("video_video", "non-fullScreen", "sec-2", "/course").toString());
        ModuleRig.until(() -> "play".equals(state()));
        assertEquals("play", state());
    }

    @Test
    public void videoKitCallsControlTheSmallVideoAndSwapItsCourse() throws Exception {
        // The record address is set before the kit player opens.
        app.call(KIT, "setRecord", "{\"learnRecordUrl\":\"" + server.url("/learn") + "\"}");
        app.call(KIT, "openPlayerKit", course("video_video", "non-fullScreen", "sec-4", "/course").toString());
        prepared(2);
        app.call(KIT, "pausePlayerKit", "{}");
        assertEquals("pause", state());
        app.call(KIT, "seekToKit", "{\"seconds\":\"4\"}");
        app.call(KIT, "getCurrentTime", "{}");
        assertEquals("4", answer("getCurrentTime").getString("currentTime"));
        app.call(KIT, "startPlayerKit", "{}");
        assertEquals("play", state());

        // setPathKit swaps in a course at /course2. Its two players bring the count of total-time
        // scripts to 4, and the logged XML request shows the new course was fetched.
        app.call(KIT, "setPathKit", course("video_video", "non-fullScreen", "sec-5", "/course2").toString());
        prepared(4);
        // The entry ends with a space because the GET body is empty.
        assertTrue(requests.contains("GET /course2/Data/jalnorioPresentation.xml "));
        app.call(KIT, "getPlayState", "{}");
        assertEquals("sec-5", answer("getPlayState").getString("id"));

        SmThreeVideoPlayView view = find(SmThreeVideoPlayView.class);
        app.call(KIT, "hidePlayerKit", "{}");
        assertEquals(View.GONE, view.getVisibility());
        app.call(KIT, "showPlayerKit", "{}");
        assertEquals(View.VISIBLE, view.getVisibility());
        app.call(KIT, "stopPlayerKit", "{}");
        assertEquals("pause", state());
        app.call(KIT, "closePlayerKit", "{}");
        assertNull(find(SmThreeVideoPlayView.class));
    }

    @Test
    public void learningRecordsReachTheRecordAddresses() throws Exception {
        // The login id, the record and breakpoint addresses and the cookie are all set before the
        // player opens.
        app.call("saveUserInfo", "{\"loginId\":\"u-7\"}");
        app.call(KIT, "setRecord", "{\"learnRecordUrl\":\"" + server.url("/learn") + "\",\"saveBreakpointUrl\":\""
                + server.url("/bp") + "\",\"cookie\":\"UNTYXLCOOKIE=abc\"}");
        app.call(KIT, "openPlayer", course("video_video", "non-fullScreen", "sec-1", "/course").toString());
        ModuleRig.until(() -> {
            app.call(KIT, "getCurrentTime", "{}");
            // At least 2 seconds of playback come before the close that sends the records.
            return answer("getCurrentTime") != null && answer("getCurrentTime").getInt("currentTime") >= 2;
        });
        app.call(KIT, "close", "{}");
        // The records may arrive after close returns, so the test waits for both in the request
        // log.
        ModuleRig.until(() -> posted("/learn") != null && posted("/bp") != null);
        // c-1 is the courseID that course() puts in, and sec-1 is the item id.
        assertTrue(posted("/learn"), posted("/learn").contains("sec-1") && posted("/learn").contains("c-1"));
        assertTrue(posted("/bp"), posted("/bp").contains("entity.itemId=sec-1"));
    }

    @Test
    public void closeEventListenerHearsTheBackButton() throws Exception {
        app.call(KIT, "openPlayer", course("video_image", "non-fullScreen", "sec-2", "/course").toString());
        app.call(KIT, "closeEventListener", "{}");
        // The back button is looked up inside the image view found in the main window.
        find(SmThreeImagePlayerView.class).findViewById(R.id.iv_three_back).performClick();
        assertEquals("sec-2", answer("closeEventListener").getString("id"));
    }

    /** The main frame's native page hides the small video; other modules' broadcasts start, show and close it. */
    @Test
    public void moduleBroadcastsReachTheSmallVideo() throws Exception {
        app.call(KIT, "openPlayer", course("video_video", "non-fullScreen", "sec-1", "/course").toString());
        prepared(2);
        SmThreeVideoPlayView view = find(SmThreeVideoPlayView.class);
        // Opening the main frame's native page leaves the view INVISIBLE, not GONE, and paused.
        app.call("openNativeWebPageKit", "{\"webURL\":\"" + server.url("/page.html") + "\"}");
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("pause", state());
        broadcast("start");
        assertEquals("play", state());
        broadcast("showPlayerKit");
        assertEquals(View.VISIBLE, view.getVisibility());
        broadcast("closePlayerKit");
        assertNull(find(SmThreeVideoPlayView.class));
    }

    @Test
    public void unknownTypeOrModeOpensNothingAndNoRectTakesTheDefaultFrame() throws Exception {
        // The children are counted first, so the check below shows that type audio and mode half
        // added no view.
        int children = app.main.window().getChildCount();
        app.call(KIT, "openPlayer", course("audio", "non-fullScreen", "sec-1", "/course").toString());
        app.call(KIT, "openPlayer", course("video_video", "half", "sec-1", "/course").toString());
        assertEquals(children, app.main.window().getChildCount());
        assertNull(BaseConstants.currentScreen);

        JSONObject noRect = course("video_video", "non-fullScreen", "sec-1", "/course");
        noRect.remove("rect");
        app.call(KIT, "openPlayer", noRect.toString());
        // Without rect, the view gets MATCH_PARENT width, height 210 and top margin 0; the rect in
        // course() would instead give y 64, w 320 and h 200.
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) find(SmThreeVideoPlayView.class).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.width);
        assertEquals(210, frame.height);
        assertEquals(0, frame.topMargin);
    }

    @Test
    public void unreachablePresentationPlaysNothing() throws Exception {
        // The presentation XML under /gone gets a 404.
        app.call(KIT, "openPlayer", course("video_video", "non-fullScreen", "sec-1", "/gone").toString());
        ModuleRig.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is compared exactly; no total-time script is ever sent, and the state
        // stays pause.
        assertEquals("\u672A\u77E5\u9519\u8BEF\uFF01", ShadowToast.getTextOfLatestToast());
        assertEquals("pause", state());
        assertFalse(app.received().contains("playerTotalTimeBlock"));
    }

    /**
     * rect is a JSON string, and resourceAddress is the string of an object whose couldAddress is
     * an object. In the offline test, by contrast, each part's couldAddress is itself a string.
     */
    private JSONObject course(String type, String mode, String id, String cloudPath) throws Exception {
        return new JSONObject().put("type", type).put("screenMode", mode).put("id", id).put("courseID", "c-1")
                .put("title", "Optics").put("autoplay", true)
                .put("rect", "{\"x\":0,\"y\":64,\"w\":320,\"h\":200}")
                .put("resourceAddress", new JSONObject().put("couldAddress", new JSONObject()
                        .put("cloudPath", cloudPath).put("cloudSiteCode", "s").put("cloudUserName", "u")).toString());
    }

    private JSONObject answer(String method) throws Exception {
        String json = app.last("callback " + KIT + "." + method);
        // Null when no callback for the method has been recorded yet, which until conditions check
        // before the first answer.
        return json == null ? null : new JSONObject(json);
    }

    private String state() throws Exception {
        // Asking first keeps the answer from being a stale getPlayState.
        app.call(KIT, "getPlayState", "{}");
        return answer("getPlayState").getString("playState");
    }

    /** Waits until the page has been told of that many prepared players (both of a two-video course start on each). */
    private void prepared(int players) throws Exception {
        // split with limit -1 keeps trailing empty pieces, so the piece count is one more than the
        // number of occurrences. For example, two occurrences give three pieces, which satisfies
        // prepared(2).
        ModuleRig.until(() -> app.received().split("playerTotalTimeBlock\\(12\\)", -1).length > players);
        assertEquals("play", state());
    }

    private String posted(String path) {
        for (String request : requests) {
            // The trailing space means only the exact path matches, so /learn does not match a
            // longer path that begins with it.
            if (request.startsWith("POST " + path + " ")) {
                return request;
            }
        }
        return null;
    }

    private void broadcast(String method) {
        // The action and MODULE_METHOD extra are what the player reacts to. Idling the main looper
        // delivers the broadcast before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("module_method_broadcast").putExtra("MODULE_METHOD", method));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T find(Class<T> type) {
        // Only the direct children of the main window are searched. The first instance of the type
        // is returned, or null if there is none.
        ViewGroup window = app.main.window();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (type.isInstance(window.getChildAt(i))) {
                return type.cast(window.getChildAt(i));
            }
        }
        return null;
    }

    /** An mp4 with only its header: ftyp, then moov/mvhd giving the length. */
    static byte[] mp4(int seconds) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // The ftyp box is 16 bytes: a 4-byte size, the 4-byte type, a 4-byte brand and a 4-byte
        // minor version of 0.
        data.writeInt(16);
        data.writeBytes("ftypisom");
        data.writeInt(0);
        // moov is 116 bytes: its own 8-byte header, the 8-byte mvhd header and the 100-byte mvhd
        // body.
        data.writeInt(8 + 8 + 100);
        data.writeBytes("moov");
        data.writeInt(8 + 100);
        data.writeBytes("mvhd");
        // The mvhd body starts with version and flags, creation time and modification time, all 0.
        // Then come a timescale of 1000 and the duration, and 80 zero bytes finish it: 4 × 5 + 80
        // = 100.
        data.writeInt(0);
        data.writeInt(0);
        data.writeInt(0);
        data.writeInt(1000);
        // Against the timescale of 1000, mp4(12) writes 12000, so the header gives 12 seconds.
        data.writeInt(seconds * 1000);
        data.write(new byte[80]);
        return out.toByteArray();
    }
}
