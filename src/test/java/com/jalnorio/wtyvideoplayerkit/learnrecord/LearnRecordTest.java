/*
 * Exercises the learning-record store through LearnRecordManager.addLearnRecord and the
 * LearnRecordUtils singleton, with VideoConfig.learnRecordUrl pointed at a MockWebServer. Records
 * are built from an MCSectionModel by section, and every query is keyed by the login id "u-1" set
 * in BaseConstants.LoginId, then by course and item. Uploads are checked through the recorded
 * request body, which arrives URL-encoded and is decoded before it is searched.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Watched spans are saved as learning records, updated, uploaded once per course, and deleted once the server accepts them. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordTest {
    @Test
    public void recordSavedUploadedAndDeleted() throws Exception {
        MockWebServer server = new MockWebServer();
        // The reply with errorCode "1" is the one the store must take as accepted, after which the
        // course's records are expected to be removed.
        server.enqueue(new MockResponse().setBody("{\"errorCode\":\"1\",\"errorMessage\":\"ok\"}"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        BaseConstants.LoginId = "u-1";
        VideoConfig.learnRecordUrl = server.url("/learn/record").toString();

        LearnRecordManager.addLearnRecord(app, section("item-4", "course-2", 600));
        LearnRecordUtils records = LearnRecordUtils.getInstance(app);
        assertEquals(1, records.getAllLearnRecordByCourseId("u-1", "course-2").size());

        records.commitLearnRecords("u-1", "course-2");
        // takeRequest waits for the upload, however commitLearnRecords sends it.
        RecordedRequest sent = server.takeRequest();
        String body = java.net.URLDecoder.decode(sent.getBody().readUtf8(), "UTF-8");
        assertEquals("/learn/record", sent.getPath());
        assertTrue(body, body.contains("item-4"));
        // Deletion is awaited for up to 500 rounds of 10 ms, about 5 s, idling the main looper
        // each round so callbacks posted there can run.
        for (int i = 0; i < 500 && !records.getAllLearnRecordByCourseId("u-1", "course-2").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, records.getAllLearnRecordByCourseId("u-1", "course-2").size());
        server.shutdown();
    }

    @Test
    public void updatingOneRecordChangesOnlyThatRecord() {
        Application app = RuntimeEnvironment.getApplication();
        BaseConstants.LoginId = "u-1";
        LearnRecordManager.addLearnRecord(app, section("item-1", "course-3", 100));
        LearnRecordManager.addLearnRecord(app, section("item-2", "course-3", 100));
        LearnRecordUtils records = LearnRecordUtils.getInstance(app);
        // Both records got end time 95 from section; only the first is changed, to 80.
        MCLearnRecordModel first = records.getAllLearnRecordByItemId("u-1", "course-3", "item-1").get(0);
        first.setEndTime(80);

        records.updataLearnRecord(first);
        assertEquals(80, records.getAllLearnRecordByItemId("u-1", "course-3", "item-1").get(0).getEndTime());
        // The second record still reads 95, so the update matched one item, not every record of
        // the course.
        assertEquals(95, records.getAllLearnRecordByItemId("u-1", "course-3", "item-2").get(0).getEndTime());
    }

    @Test
    public void courseOfSeveralItemsIsPostedOnceWithEachItemsTotalTime() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"errorCode\":\"1\",\"errorMessage\":\"ok\"}"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        BaseConstants.LoginId = "u-1";
        VideoConfig.learnRecordUrl = server.url("/learn/record").toString();
        LearnRecordManager.addLearnRecord(app, section("item-1", "course-4", 100));
        LearnRecordManager.addLearnRecord(app, section("item-2", "course-4", 200));

        // Takes only the user id, so it must find course-4 on its own and post both of its records
        // together.
        LearnRecordUtils.getInstance(app).checkAndCommitLearnRecords("u-1");
        String body = java.net.URLDecoder.decode(server.takeRequest().getBody().readUtf8(), "UTF-8");
        // resourceTotalTime is the section's totalTime in seconds as HH:MM:SS: 100 s is 00:01:40
        // and 200 s is 00:03:20.
        assertTrue(body, body.contains("\"itemId\":\"item-1\",\"resourceTotalTime\":\"00:01:40\""));
        assertTrue(body, body.contains("\"itemId\":\"item-2\",\"resourceTotalTime\":\"00:03:20\""));
        // No second request arrives within a second, so the two items went out in one post.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        server.shutdown();
    }

    /**
     * Every record gets the same watched span, 30 to 95; only item, course and total time vary.
     */
    private static MCSectionModel section(String item, String course, long totalTime) {
        MCSectionModel section = new MCSectionModel();
        section.setId(item);
        section.setCourseId(course);
        section.setStartTime(30);
        section.setEndTime(95);
        section.setTotalTime(totalTime);
        return section;
    }
}
