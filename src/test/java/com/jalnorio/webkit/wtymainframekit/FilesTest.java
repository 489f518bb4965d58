/*
 * Runs the file methods of the module against a local MockWebServer and Robolectric's list of
 * started activities. saveImage is checked by reading the written file back, and downloadFile and
 * downloadResourcesKit by the intent they start to the detail page. A real download is checked by
 * building that page and polling getLocalFileInfo until it reports status 3. A second downloadFile
 * of a finished video must open the offline player instead, with the static
 * BaseConstants.downloadTask set.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** saveImage, the downloads (detail page, local file info, the offline path) and the screens the module opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
    /**
     * Every served body is this many zero bytes, so a finished download's fileSize is "30000" and
     * its file is 30000 bytes long.
     */
    private static final int SIZE = 30000;
    private MockWebServer server;

    @Before
    public void serve() throws Exception {
        server = new MockWebServer();
        // The dispatcher ignores the path, so any URL on the server, such as /docs/notes.pdf or
        // /media/lecture.mp4, downloads the same body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[SIZE]));
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    // saveImage

    @Test
    public void imageIsSavedUnderItsPath() throws Exception {
        // The image is a 4 by 4 red PNG; the native graphics mode set on the class lets the saved
        // file be decoded back into real pixels.
        ModuleRig app = new ModuleRig();
        app.call("saveImage", "{\"base64Str\":\"" + redPng() + "\",\"imgName\":\"red.png\",\"imgPath\":\"fs://pics\"}");
        assertTrue(app.callback("saveImage").getBoolean("status"));
        File saved = new File(app.main.page().module("WTYMainFrameKit").makeRealPath("fs://pics"), "red.png");
        byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap back = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(4, back.getWidth());
        int pixel = back.getPixel(1, 1); // saved as JPEG: nearly red
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }

    @Test
    public void pathLikeImageNameIsRefused() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("saveImage", "{\"base64Str\":\"" + redPng() + "\",\"imgName\":\"../x.png\",\"imgPath\":\"fs://pics\"}");
        assertFalse(app.callback("saveImage").getBoolean("status"));
        assertFalse(new File(app.main.page().module("WTYMainFrameKit").makeRealPath("fs://"), "x.png").exists());
    }

    @Test
    public void dataThatIsNoImageIsNotSaved() throws Exception {
        ModuleRig app = new ModuleRig();
        // Data that is not an image fails even with album set.
        app.call("saveImage", "{\"base64Str\":\"bm90IGFuIGltYWdl\",\"imgName\":\"bad.png\",\"imgPath\":\"fs://pics\",\"album\":true}");
        assertFalse(app.callback("saveImage").getBoolean("status"));
    }

    // downloads

    @Test
    public void downloadFileOpensTheDetailPageWhichDownloads() throws Exception {
        ModuleRig app = new ModuleRig();
        String url = server.url("/docs/notes.pdf").toString();
        // downloadFile starts the detail page, which receives the arguments as a JSON string under
        // download_info.
        app.call("downloadFile", "{\"id\":\"doc-1\",\"title\":\"Notes\",\"type\":\"doc\",\"resourceURL\":\"" + url + "\"}");
        Intent detail = shadowOf(app.main.getApplication()).getNextStartedActivity();
        assertEquals(DownloadDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject info = new JSONObject(detail.getStringExtra("download_info"));
        assertEquals("doc-1", info.getString("id"));
        assertEquals(url, info.getString("resourceURL"));

        // Setting up the detail page is what starts the download; the helper then waits for status
        // 3.
        Robolectric.buildActivity(DownloadDetailActivity.class, detail).setup();
        JSONObject local = downloaded(app, "doc-1");
        assertEquals(3, local.getInt("downloadStatus"));
        assertEquals(String.valueOf(SIZE), local.getString("fileSize"));
        assertFalse(local.getString("fileName").isEmpty());
        assertEquals(SIZE, new File(local.getString("filePath")).length());
    }

    @Test
    public void unknownFileIsNotLocal() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("getLocalFileInfo", "{\"itemID\":\"nothing-here\"}");
        JSONObject local = app.callback("getLocalFileInfo");
        // For an item never downloaded, the module answers with its fixed not-local name, a size
        // of "0" as text and an empty path.
        assertEquals("本地没有此文件", local.getString("fileName"));
        assertEquals("0", local.getString("fileSize"));
        assertEquals("", local.getString("filePath"));
    }

    @Test
    public void finishedVideoPlaysOffline() throws Exception {
        ModuleRig app = new ModuleRig();
        // The title holds a single quote and two double quotes, so the last assertion shows it
        // reaches the player unchanged.
        String args = "{\"id\":\"v-9\",\"title\":\"Tom's \\\"Lecture\\\"\",\"type\":\"video\",\"resourceURL\":\"" + server.url("/media/lecture.mp4") + "\"}";
        app.call("downloadFile", args);
        Robolectric.buildActivity(DownloadDetailActivity.class, shadowOf(app.main.getApplication()).getNextStartedActivity()).setup();
        assertEquals(3, downloaded(app, "v-9").getInt("downloadStatus"));
        // Empties the started-activity list, so the next read is the activity that the second call
        // opens.
        while (shadowOf(app.main.getApplication()).getNextStartedActivity() != null) {
            // what the detail page opened
        }
        // Cleared so that assertNotNull below shows the second call set it.
        BaseConstants.downloadTask = null;

        app.call("downloadFile", args);
        // The script reaches WTYVideoPlayerKit, which opens the offline player with the task.
        Intent offline = shadowOf(app.main.getApplication()).getNextStartedActivity();
        assertEquals("com.jalnorio.wtyvideoplayerkit.activity.MediaOfflineActivity", offline.getComponent().getClassName());
        assertNotNull(BaseConstants.downloadTask);
        // task_info holds the id of the task left in BaseConstants.downloadTask.
        assertEquals(BaseConstants.downloadTask.getId(), offline.getBundleExtra("INFO").getString("task_info"));
        assertEquals("v-9", offline.getBundleExtra("INFO").getString("sectionId_info"));
        assertEquals("Tom's \"Lecture\"", offline.getBundleExtra("INFO").getString("title_info"));
    }

    @Test
    public void downloadResourcesKitOpensTheDetailPage() throws Exception {
        ModuleRig app = new ModuleRig();
        String url = server.url("/docs/sheet.xlsx").toString();
        // downloadResourcesKit passes sectionId_info on to the detail page as id, with title and
        // resourceURL unchanged.
        app.call("downloadResourcesKit", "{\"sectionId_info\":\"s-5\",\"title\":\"Sheet\",\"type\":\"doc\",\"resourceURL\":\"" + url + "\"}");
        Intent detail = shadowOf(app.main.getApplication()).getNextStartedActivity();
        assertEquals(DownloadDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject info = new JSONObject(detail.getStringExtra("download_info"));
        assertEquals("s-5", info.getString("id"));
        assertEquals("Sheet", info.getString("title"));
        assertEquals(url, info.getString("resourceURL"));
    }

    // screens

    @Test
    public void localFileLibOpensTheDownloadCentre() throws Exception {
        // Both the local file library and the offline centre open the same download centre screen.
        assertEquals(DownLoadCenterActivity.class.getName(), opened("openLocalFileLib"));
    }

    @Test
    public void offlineCenterOpensTheDownloadCentre() throws Exception {
        assertEquals(DownLoadCenterActivity.class.getName(), opened("openOfflineCenterKit"));
    }

    @Test
    public void settingOpensTheSettings() throws Exception {
        assertEquals(SettingActivity.class.getName(), opened("openSetting"));
    }

    /**
     * Calls the method with empty arguments on a fresh rig and returns the class of the activity
     * it started. A method that starts no activity makes this line throw.
     */
    private static String opened(String method) throws Exception {
        ModuleRig app = new ModuleRig();
        app.call(method, "{}");
        return shadowOf(app.main.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** getLocalFileInfo for the item, once its download has ended (10 s at most). */
    private static JSONObject downloaded(ModuleRig app, String id) throws Exception {
        // Each poll calls getLocalFileInfo again and compares downloadStatus, read as text, with
        // "3".
        ModuleRig.until(() -> {
            app.call("getLocalFileInfo", "{\"itemID\":\"" + id + "\"}");
            return "3".equals(app.callback("getLocalFileInfo").optString("downloadStatus"));
        });
        // Reads the answer of the last poll, the one that reported 3.
        return app.callback("getLocalFileInfo");
    }

    /**
     * Fills a 4 by 4 bitmap with red, compresses it losslessly to PNG and encodes it as Base64 on
     * one line (NO_WRAP), because a line break would break the JSON string it is pasted into.
     */
    private static String redPng() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
