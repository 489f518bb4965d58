/*
 * Serves version 99 / 9.9 from a MockWebServer, reached as an HTTP proxy through http.proxyPort.
 * It expects the update check to request the app code's page and then show an alert offering the
 * newer version.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The update check against the app code's page (a newer version; the check runs once per process). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void newerVersionOffersUpdate() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"versionCode\":99,\"versionName\":\"9.9\",\"url\":\"app.apk\"}"));
        server.start();
        String port = System.getProperty("http.proxyPort");
        // The old port is saved first so finally can restore it for other tests in the process.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ModuleRig app = new ModuleRig();
            app.call("openDetectingVersionUpdatesKit", "{\"appCode\":\"qyWLMQ\"}");
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            // Through a proxy the full address appears in the request line, built from the app
            // code followed by Android.
            assertEquals("GET http://software.example/cms/qyWLMQAndroid/index.htm HTTP/1.1", request.getRequestLine());
            // The reply is handled off the main thread, so until() keeps idling the looper until
            // an alert exists.
            ModuleRig.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(offer);
            assertTrue(offer.isShowing());
            // The offer's message must name the served versionName.
            assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("9.9"));
        } finally {
            System.setProperty("http.proxyPort", port);
            server.shutdown();
        }
    }
}
