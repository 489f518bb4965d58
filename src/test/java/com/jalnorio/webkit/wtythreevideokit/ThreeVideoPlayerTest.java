package com.jalnorio.webkit.wtythreevideokit;

import static org.junit.Assert.assertEquals;

import com.jalnorio.webkit.wtymainframekit.ModuleRig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A video + slides course opened in a small window plays: the page learns its length, position and state. */
@RunWith(RobolectricTestRunner.class)
public class ThreeVideoPlayerTest {
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><presentation>"
            + "<properties><title>Optics</title><video>video.mp4</video><screen>screen.mp4</screen></properties>"
            + "<chapters><chapter id=\"c1\"><title>Light</title><time>00:00:02</time></chapter></chapters>"
            + "<slides><slide id=\"s1\"><title>One</title><time>00:00:00</time><thumb>t1.png</thumb><file>f1.png</file></slide></slides>"
            + "</presentation>";

    @Test
    public void smallImageCoursePlays() throws Exception {
        MockWebServer server = new MockWebServer();
        byte[] video = mp4(12);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request through the proxy names the whole address.
                String target = request.getRequestLine().split(" ")[1];
                HttpUrl url = target.startsWith("http") ? HttpUrl.get(target) : request.getRequestUrl();
                String path = url.queryParameter("path") != null ? url.queryParameter("path") : url.encodedPath();
                if (url.encodedPath().endsWith("/play/video/uri")) {
                    return new MockResponse().setBody("{\"videoURL\":\"" + server.url(path) + "\"}");
                }
                if (path.endsWith(".xml")) {
                    return new MockResponse().setBody(XML);
                }
                return path.endsWith(".mp4") ? new MockResponse().setBody(new Buffer().write(video)) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The course's hosts are placeholders: the page's requests reach this server as their proxy.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ModuleRig app = new ModuleRig();
            app.call("WTYThreeVideoKit", "openPlayer", "{\"type\":\"video_image\",\"screenMode\":\"non-fullScreen\",\"id\":\"sec-1\",\"courseID\":\"c-1\","
                    + "\"rect\":\"{\\\"x\\\":0,\\\"y\\\":0,\\\"w\\\":320,\\\"h\\\":200}\","
                    + "\"resourceAddress\":\"{\\\"couldAddress\\\":{\\\"cloudPath\\\":\\\"/course\\\",\\\"cloudSiteCode\\\":\\\"s\\\",\\\"cloudUserName\\\":\\\"u\\\"}}\",\"autoplay\":true}");
            ModuleRig.until(() -> {
                app.call("WTYThreeVideoKit", "getTotalTime", "{}");
                return "12".equals(callback(app, "getTotalTime").optString("totalTime"));
            });
            assertEquals("12", callback(app, "getTotalTime").getString("totalTime"));
            assertEquals("sec-1", callback(app, "getTotalTime").getString("id"));
            app.call("WTYThreeVideoKit", "getPlayState", "{}");
            assertEquals("play", callback(app, "getPlayState").getString("playState"));
        } finally {
            System.setProperty("http.proxyPort", port);
            server.shutdown();
        }
    }

    private static JSONObject callback(ModuleRig app, String method) throws Exception {
        return new JSONObject(app.last("callback WTYThreeVideoKit." + method));
    }

    /** An mp4 with only its header: ftyp, then moov/mvhd giving the length. */
    static byte[] mp4(int seconds) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(16);
        data.writeBytes("ftypisom");
        data.writeInt(0);
        data.writeInt(8 + 8 + 100);
        data.writeBytes("moov");
        data.writeInt(8 + 100);
        data.writeBytes("mvhd");
        data.writeInt(0);
        data.writeInt(0);
        data.writeInt(0);
        data.writeInt(1000);
        data.writeInt(seconds * 1000);
        data.write(new byte[80]);
        return out.toByteArray();
    }
}
