/*
 * Serves a version reply equal to the installed one from a MockWebServer and checks that the
 * update check sends its request but shows no dialog. The server is reached by setting the
 * http.proxyPort system property to its port, so the request goes through it as a proxy. The
 * property is put back in finally.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The update check when the page's version is the installed one (1 / "1.0"): nothing is offered. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckNotNewerTest {
    @Test
    public void sameVersionOffersNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"app.apk\"}"));
        server.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ModuleRig app = new ModuleRig();
            app.call("openDetectingVersionUpdatesKit", "{\"appCode\":\"demo\"}");
            // Waits up to 10 s for the check's request and returns null on timeout, which the next
            // assert turns into a failure.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            // Sent through a proxy, the request line's second token is the full address, built
            // from the app code followed by Android.
            assertEquals("http://software.example/cms/demoAndroid/index.htm", request.getRequestLine().split(" ")[1]);
            // The dialog check means something only once the check's thread has ended; otherwise
            // it could pass before any reply was handled.
            ModuleRig.until(() -> !checking());
            // Runs anything the finished thread posted to the main looper before looking for a
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.setProperty("http.proxyPort", port);
            server.shutdown();
        }
    }

    /** The check's own thread is still at work. */
    private static boolean checking() {
        // Finds the check's thread by its name prefix among all live threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("CheckedUpgrade") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
