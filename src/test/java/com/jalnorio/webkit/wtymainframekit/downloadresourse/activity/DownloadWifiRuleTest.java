/*
 * Checks the rule that on mobile data, with both the continue switch and the Wi-Fi switch off,
 * opening the detail page leaves the download Stopped. The active network is replaced through
 * Robolectric's ConnectivityManager shadow. Both settings are written to shared preferences before
 * the activity is built, so they are in place when it starts. The server's request count then
 * shows whether anything was fetched.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnorio.download.DownloadState;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.DownloadRig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Off Wi-Fi, with mobile-data downloading switched off, the detail page stops the download instead of fetching. */
@RunWith(RobolectricTestRunner.class)
public class DownloadWifiRuleTest {
    @Test
    public void mobileDataWithSwitchesOffPauses() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("data"));
        server.start();
        Activity main = DownloadRig.start();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected TYPE_MOBILE network, so the page sees no Wi-Fi.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Both switches are off: 0 for CONTINUE_SWITCH and false for WIFISWITCH.
        SharedPreferencesUtil.saveIntData(main, ConstantConfig.CONTINUE_SWITCH, 0);
        SharedPreferencesUtil.saveBooleanData(main, ConstantConfig.WIFISWITCH, false);
        Intent intent = new Intent().putExtra("download_info",
                "{\"id\":\"v-2\",\"title\":\"Lecture\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/media/l.mp4") + "\"}");
        Robolectric.buildActivity(DownloadDetailActivity.class, intent).setup().get();
        DownloadRig.until(() -> DownloadRig.engineState("v-2") == DownloadState.Stopped);

        assertEquals(DownloadState.Stopped, DownloadRig.engineState("v-2"));
        // A request count of zero shows the download was stopped before any fetch, not partway
        // through one.
        assertEquals(0, server.getRequestCount());
        server.shutdown();
    }
}
