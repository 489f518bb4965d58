package com.jalnorio.wtyvideoplayerkit.learnrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A watched span is saved as a learning record, uploaded, and deleted once the server accepts it. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordTest {
    @Test
    public void recordSavedUploadedAndDeleted() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"errorCode\":\"1\",\"errorMessage\":\"ok\"}"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        BaseConstants.LoginId = "u-1";
        VideoConfig.learnRecordUrl = server.url("/learn/record").toString();
        MCSectionModel section = new MCSectionModel();
        section.setId("item-4");
        section.setCourseId("course-2");
        section.setStartTime(30);
        section.setEndTime(95);
        section.setTotalTime(600);

        LearnRecordManager.addLearnRecord(app, section);
        LearnRecordUtils records = LearnRecordUtils.getInstance(app);
        assertEquals(1, records.getAllLearnRecordByCourseId("u-1", "course-2").size());

        records.commitLearnRecords("u-1", "course-2");
        RecordedRequest sent = server.takeRequest();
        String body = java.net.URLDecoder.decode(sent.getBody().readUtf8(), "UTF-8");
        assertEquals("/learn/record", sent.getPath());
        assertTrue(body, body.contains("item-4"));
        for (int i = 0; i < 500 && !records.getAllLearnRecordByCourseId("u-1", "course-2").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, records.getAllLearnRecordByCourseId("u-1", "course-2").size());
        server.shutdown();
    }
}
