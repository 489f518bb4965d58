/*
 * Runs the offline flow for a two-part course. download() asks downloadFile for a course whose
 * parts are addressed on the cloud disk, then builds the detail page that the call started so the
 * parts get downloaded. onCourseServer answers every request of a session from one Dispatcher,
 * reached through the http and https proxy ports. Its https side is a tunnel server whose
 * certificate the JVM trusts through a temporary PKCS12 store. The first test opens the offline
 * player through downloadResourcesKit, switches parts, forces slides mode by clearing the stored
 * screen task ids, and opens an empty section. The second serves a 404 for one part and checks the
 * reported status, then checks that downloadFile reopens the detail page.
 */
package com.jalnorio.webkit.wtythreevideokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.offlineplay.SFPMediaOffLineActivity;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeImagePlayerViewCache;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoPlayViewCache;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitlesCoding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * A two-part course downloaded through WTYMainFrameKit.downloadFile plays offline through
 * downloadResourcesKit, switching parts from the list. The cloud disk's file addresses are https
 * on a placeholder host: a tunnelling server here answers them with a certificate this test trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeVideoOfflineTest {
    /**
     * A test body run while the course servers are up. It may throw, and the finally block in
     * onCourseServer still restores the proxy ports and stops the servers.
     */
    private interface Session {
        void run(ModuleRig app) throws Exception;
    }

    @Test
    public void downloadedCoursePlaysOfflineAndSwitchesParts() throws Exception {
        onCourseServer(null, app -> {
            download(app, "sfp-9");
            // Once the course is downloaded, the kit opens it in the offline player.
            final Intent[] offline = new Intent[1];
            // downloadResourcesKit is called again on every check, and its started activity is
            // only accepted once it is SFPMediaOffLineActivity.
            ModuleRig.until(() -> {
                app.call("WTYThreeVideoKit", "downloadResourcesKit", "{\"sectionId_info\":\"sfp-9\"}");
                offline[0] = shadowOf(app.main.getApplication()).getNextStartedActivity();
                return offline[0] != null && offline[0].getComponent() != null && offline[0].getComponent().getClassName().equals(SFPMediaOffLineActivity.class.getName());
            });
            // The second part has no subtitles.
            ContentValues none = new ContentValues();
            none.put("subtitleTaskId", "");
            // Clearing part2's stored subtitleTaskId is what makes the second part play with no
            // subtitles later.
            app.main.getContentResolver().update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, none, "sectionId=?", new String[]{"part2"});
            SFPMediaOffLineActivity screen = Robolectric.buildActivity(SFPMediaOffLineActivity.class, offline[0]).setup().get();
            DownloadRig.layout(screen);
            SmThreeVideoPlayViewCache player = screen.findViewById(R.id.video_fragment_double);
            // 12 and 8 are the durations the dispatcher writes into each part's mp4 header (part2
            // gets 8), so the total time shows which part is loaded.
            ModuleRig.until(() -> "12".equals(player.getTotalTime()) && player.isPlaying());
            assertEquals("12", player.getTotalTime());
            assertTrue(player.isPlaying());
            ModuleRig.until(() -> !SubtitlesCoding.getSubtitles().isEmpty());

            ListView parts = screen.findViewById(R.id.section_list);
            // Position 1 is part2, whose header gives 8 seconds and whose subtitle task id was
            // cleared above.
            parts.performItemClick(parts.getChildAt(1), 1, 1);
            ModuleRig.until(() -> "8".equals(player.getTotalTime()));
            assertEquals("8", player.getTotalTime());
            assertTrue(SubtitlesCoding.getSubtitles().isEmpty());
            player.pause();

            // Stored without its screen videos, the course plays as video and slides: each fling
            // left (doResult(1)) shows the next slide, and before the slides are parsed a fling
            // does nothing.
            ContentValues slidesOnly = new ContentValues();
            slidesOnly.put("screenTaskId", "");
            // Clearing screenTaskId for every part of sfp-9 makes a newly built player activity
            // show the image view, not the two-video view.
            app.main.getContentResolver().update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, slidesOnly, "parentid=?", new String[]{"sfp-9"});
            SmThreeImagePlayerViewCache slides = Robolectric.buildActivity(SFPMediaOffLineActivity.class, offline[0]).setup().get().findViewById(R.id.video_fragment_image);
            slides.doResult(1);
            ModuleRig.until(() -> "12".equals(slides.getTotalTime()) && slides.isPlaying());
            slides.pause();
            // From a position between the XML's first slide at 0 and its second at 2, each fling
            // moves to the next slide's time: first 2, then 4.
            slides.seekTo(1000);
            for (String slide : new String[]{"2", "4"}) {
                slides.doResult(1);
                assertEquals(slide, slides.getCurrentTime());
            }

            // A section with nothing stored has nothing to play.
            Bundle info = new Bundle();
            info.putString("sectionId_info", "none");
            // A section id with no stored rows makes the activity finish during setup.
            assertTrue(Robolectric.buildActivity(SFPMediaOffLineActivity.class, new Intent().putExtra("INFO", info)).setup().get().isFinishing());
            // The two-video view also takes an online item, which may come without a rect.
            player.setData(false, new SFPItemModel(), null);
        });
    }

    @Test
    public void courseWithAMissingPartIsNotDownloaded() throws Exception {
        onCourseServer("/part2/video.mp4", app -> {
            String course = download(app, "sfp-8");
            // part2's video gets a 404, and getLocalFileInfo is asked again on every check until
            // its callback reports downloadStatus 2.
            ModuleRig.until(() -> {
                app.call("getLocalFileInfo", "{\"itemID\":\"sfp-8\"}");
                return "2".equals(app.callback("getLocalFileInfo").optString("downloadStatus"));
            });
            // Draining the queue of started activities leaves the next assertion to see only what
            // the second downloadFile call starts.
            while (shadowOf(app.main.getApplication()).getNextStartedActivity() != null) {
                // what the detail page opened
            }
            // Asked again, downloadFile opens the detail page, where it can be retried.
            app.call("downloadFile", course);
            assertEquals(DownloadDetailActivity.class.getName(), shadowOf(app.main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        });
    }

    /** Runs the session with the course's cloud disk served here; missing is a path it does not hold. */
    private static void onCourseServer(final String missing, Session session) throws Exception {
        // The certificate carries the cloud host as a subject alternative name, so hostname checks
        // pass when the tunnel presents it.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("cloud.storage.example").build();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("cloud", certificate.certificate());
        // The certificate goes into a temporary PKCS12 file, and the JVM trust properties set
        // below point at that file.
        File store = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Dispatcher course = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // A CONNECT opens a proxy tunnel. UPGRADE_TO_SSL_AT_END makes the server start TLS
                // on that socket after answering, so it reads the following requests as plain
                // HTTP.
                if (request.getMethod().equals("CONNECT")) {
                    return peek();
                }
                // Through a proxy, the request line holds the absolute address, so the URL is
                // parsed from it. Either way, the file is named by the path query parameter.
                String target = request.getRequestLine().split(" ")[1];
                HttpUrl url = target.startsWith("http") ? HttpUrl.get(target) : request.getRequestUrl();
                String path = url.queryParameter("path");
                // When missing is null, equals is false for every path, so no part is withheld.
                if (path.equals(missing)) {
                    return new MockResponse().setResponseCode(404);
                } else if (path.endsWith(".xml")) {
                    return new MockResponse().setBody(ThreeVideoPlayerTest.XML);
                }
                try {
                    // Videos under /part2/ last 8 seconds and all other videos 12. A .srt gets one
                    // cue from 1 to 3 seconds, and any other file gets a short fixed body.
                    return path.endsWith(".mp4") ? new MockResponse().setBody(new Buffer().write(ThreeVideoPlayerTest.mp4(path.startsWith("/part2/") ? 8 : 12)))
                            : path.endsWith(".srt") ? new MockResponse().setBody("1\n00:00:01,000 --> 00:00:03,000\n光\nLight\n")
                            : new MockResponse().setBody(new Buffer().write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
                } catch (Exception e) {
                    // mp4 declares Exception, which dispatch cannot throw as a checked exception,
                    // so it is wrapped.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        // One dispatcher serves both servers: plain takes the http proxy traffic, and tunnel takes
        // the https CONNECT tunnels.
        MockWebServer plain = new MockWebServer();
        MockWebServer tunnel = new MockWebServer();
        plain.setDispatcher(course);
        tunnel.setDispatcher(course);
        // The second argument makes the server expect a proxy tunnel, so TLS starts after the
        // CONNECT instead of when the connection is accepted.
        tunnel.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        plain.start();
        tunnel.start();
        // The previous proxy ports are kept so the finally block can put them back.
        String httpPort = System.getProperty("http.proxyPort");
        String httpsPort = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(plain.getPort()));
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        try {
            session.run(new ModuleRig());
        } finally {
            System.setProperty("http.proxyPort", httpPort);
            System.setProperty("https.proxyPort", httpsPort);
            plain.shutdown();
            tunnel.shutdown();
        }
    }

    /** Asks downloadFile for the two-part course and lets its detail page download it; the course's arguments. */
    private static String download(ModuleRig app, String id) throws Exception {
        JSONArray addresses = new JSONArray();
        for (String part : new String[]{"part1", "part2"}) {
            // Each part has origin 3 and a couldAddress given as a JSON string, holding the cloud
            // path /part1 or /part2.
            addresses.put(new JSONObject().put("id", part).put("title", part).put("origin", "3").put("couldAddress",
                    new JSONObject().put("cloudPath", "/" + part).put("cloudSiteCode", "s").put("cloudUserName", "u").toString()));
        }
        String course = new JSONObject().put("id", id).put("title", "Optics").put("type", "courseware").put("resourceAddress", addresses).toString();
        app.call("downloadFile", course);
        // The detail page started by downloadFile is built here so that its download actually
        // runs.
        Robolectric.buildActivity(DownloadDetailActivity.class, shadowOf(app.main.getApplication()).getNextStartedActivity()).setup();
        return course;
    }
}
