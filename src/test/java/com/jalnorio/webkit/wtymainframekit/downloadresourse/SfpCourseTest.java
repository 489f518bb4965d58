/*
 * Checks the course ("sfp") download path. Presentation XML fetched over HTTP is parsed into
 * section models, and saveInitSFPChildVideoNodeToDB writes one child row per part. For queued
 * courses, the test reads back the engine task ids that the part rows keep in columns such as
 * videoTaskId, subtitleTaskId and file_pic. Those ids are looked up through MCDownloadHelper,
 * which ties each row to the URL it fetches. part() builds section lists shaped like the parser's
 * output, and queueCourse writes the rows and queues the course without starting it.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadService;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A course's presentation XML, served, becomes the section list, and its child row is written as the detail page writes it.
 * A queued course downloads its own parts and keeps each part's files in its row, and its subtitle resumes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SfpCourseTest {
    /**
     * One properties block, one chapter and one slide, which the parser turns into three sections
     * in that order.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><presentation>"
            + "<properties><title>Optics</title><video>video.mp4</video><screen>screen.mp4</screen></properties>"
            + "<chapters><chapter id=\"c1\"><title>Light</title><time>00:01:05</time></chapter></chapters>"
            + "<slides><slide id=\"s1\"><title>Lens</title><time>00:01:05</time><thumb>t1.jpg</thumb><file>f1.jpg</file></slide></slides>"
            + "</presentation>";

    @Test
    public void presentationBecomesSectionsAndChildRow() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is enqueued, so the parser fetches the XML once.
        server.enqueue(new MockResponse().setBody(XML));
        server.start();
        Activity main = DownloadRig.start();
        final Object[] answer = new Object[2];
        // The last path segment and the two leading arguments are passed as the service expects
        // them; the answer arrives through the callback.
        new MCCourseService().getSFPNodesFromPresentation(false, 0, "user", server.url("/course/Data/jalnorioPresentation.xml").toString(), new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(int current, MCServiceResult result, List list) {
                // The callback can come later on another pass, so the result and list are stored
                // for the until below.
                answer[0] = result;
                answer[1] = list;
            }
        }, main);
        DownloadRig.until(() -> answer[0] != null);

        assertEquals(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, ((MCServiceResult) answer[0]).getResultCode());
        @SuppressWarnings("unchecked")
        List<MCXmlSectionModel> sections = (List<MCXmlSectionModel>) answer[1];
        // Properties, chapter and slide give one section each: 3.
        assertEquals(3, sections.size());
        assertEquals("Optics", sections.get(0).getTitle());
        // Only the end is checked, so the stored video URL may include a prefix ahead of the name
        // taken from the XML.
        assertTrue(sections.get(0).getVideoUrl().endsWith("video.mp4"));
        assertTrue(sections.get(1).isChapter);
        assertEquals("Light", sections.get(1).getTitle());
        // The chapter time 00:01:05 is 65 s, held as 65000 ms.
        assertEquals(65000, sections.get(1).getTime());
        assertEquals("Lens", sections.get(2).getTitle());

        // The course has a single address, whose id a-1 becomes the sectionId of the child row.
        ResDownloadBean course = DataFactory.getInstanceByJson(ResDownloadBean.class, "{\"id\":\"sfp-1\",\"title\":\"Optics\",\"courseID\":\"c-9\",\"resourceAddress\":"
                + "[{\"id\":\"a-1\",\"title\":\"Part 1\",\"origin\":\"3\",\"couldAddress\":{\"cloudPath\":\"p\",\"cloudSiteCode\":\"s\",\"cloudUserName\":\"u\"}}]}");
        new MCDownloadVideoNode(main).saveInitSFPChildVideoNodeToDB(course, sections);
        // Child rows are found by the course id in parentid; the row's videourl must equal section
        // 0's video URL.
        try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, null, "parentid=?", new String[]{"sfp-1"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("a-1", row.getString(row.getColumnIndexOrThrow("sectionId")));
            assertEquals(sections.get(0).getVideoUrl(), row.getString(row.getColumnIndexOrThrow("videourl")));
        }
        server.shutdown();
    }

    @Test
    public void twoCoursesQueuedTogetherEachFetchTheirOwnFiles() throws Exception {
        MockWebServer server = DownloadRig.slowServer(200000);
        Activity main = DownloadRig.start();
        // Both courses are queued, but only the first is started, so a task fetching /b/ would
        // mean the parts got crossed.
        MCDownloadTask first = queueCourse(main, "sfp-a", Collections.singletonList(part(server.url("/a/video.mp4").toString())));
        queueCourse(main, "sfp-b", Collections.singletonList(part(server.url("/b/video.mp4").toString())));
        first.execute();
        // The part id is the course id plus -0; the engine task id is read from the part row's
        // videoTaskId column.
        DownloadTask video = task(main, "sfp-a-0", "videoTaskId");
        assertNotNull(video);
        assertTrue(video.getUrl().endsWith("/a/video.mp4"));
        server.shutdown();
    }

    @Test
    public void eachPartKeepsItsPictures() throws Exception {
        MockWebServer server = DownloadRig.slowServer(200000);
        Activity main = DownloadRig.start();
        // The first part ends on a slide without a picture, as a closing slide may.
        MCDownloadTask course = queueCourse(main, "sfp-d", Arrays.asList(part(server.url("/d0/video.mp4").toString(), server.url("/d0/f.png").toString(), null),
                part(server.url("/d1/video.mp4").toString(), server.url("/d1/f.png").toString())));
        course.execute();
        for (int i = 0; i < 2; i++) {
            String pictures = column(main, "sfp-d-" + i, "file_pic");
            // An empty column is read as an empty array, which then fails the count of 1 instead
            // of throwing a JSON error.
            JSONArray list = new JSONArray(pictures.isEmpty() ? "[]" : pictures);
            assertEquals(1, list.length());
            // Each part's single picture task must fetch that part's own f.png, so /d0/ for part 0
            // and /d1/ for part 1.
            assertTrue(MCDownloadHelper.getInstance().getDownloadTaskById(list.getJSONObject(0).getString("file_task_id")).getUrl().endsWith("/d" + i + "/f.png"));
        }
        server.shutdown();
    }

    @Test
    public void pausedCourseResumesItsSubtitleToo() throws Exception {
        MockWebServer server = DownloadRig.slowServer(200000);
        Activity main = DownloadRig.start();
        List<MCXmlSectionModel> part = part(server.url("/c/video.mp4").toString());
        // Setting a subtitle path on the main model gives the part a subtitle task as well as the
        // video task.
        part.get(0).setSubtitlePath(server.url("/c/video.srt").toString());
        queueCourse(main, "sfp-c", Collections.singletonList(part)).execute();
        // The wait is for the subtitle task to be Running, so the pause below interrupts a live
        // transfer.
        DownloadRig.until(() -> task(main, "sfp-c-0", "subtitleTaskId").getState() == DownloadState.Running);
        MCDownloadQueue.getInstance().insertTaskFromDownloadingToPause("sfp-c");
        // No wait comes before this check, so pausing the course has to stop the subtitle task by
        // the time the call returns.
        assertEquals(DownloadState.Stopped, task(main, "sfp-c-0", "subtitleTaskId").getState());
        MCDownloadQueue.getInstance().insertTaskFromPauseToDownloading("sfp-c");
        // Resuming the course must restart the subtitle as well and carry it to Completed.
        DownloadRig.until(() -> task(main, "sfp-c-0", "subtitleTaskId").getState() == DownloadState.Completed);
        assertEquals(DownloadState.Completed, task(main, "sfp-c-0", "subtitleTaskId").getState());
        server.shutdown();
    }

    /** A part as the presentation parser gives it: the main model with the video and the totals, then a slide per picture (null: none), the last one with the totals too. */
    private static List<MCXmlSectionModel> part(String video, String... pictures) {
        // Index 0 is always the main model with the video; the slides follow it in the order of
        // the pictures.
        List<MCXmlSectionModel> models = new ArrayList<>();
        MCXmlSectionModel main = new MCXmlSectionModel();
        main.setVideoUrl(video);
        models.add(main);
        for (String picture : pictures) {
            MCXmlSectionModel slide = new MCXmlSectionModel();
            slide.file = picture;
            // A null picture adds a slide but does not count toward the total.
            main.file_count += picture == null ? 0 : 1;
            models.add(slide);
        }
        // The total is copied to the last model; with no pictures that model is main itself, so
        // the value does not change.
        models.get(models.size() - 1).file_count = main.file_count;
        return models;
    }

    /** Queues the course (its parts id-0, id-1, ...) as the detail page does, not started yet. */
    private static MCDownloadTask queueCourse(Activity main, String id, List<List<MCXmlSectionModel>> parts) throws Exception {
        // Each part's address id is the course id plus -i, so sfp-d gives sfp-d-0 and sfp-d-1.
        JSONArray addresses = new JSONArray();
        for (int i = 0; i < parts.size(); i++) {
            addresses.put(new JSONObject().put("id", id + "-" + i).put("title", "Part").put("origin", "3")
                    .put("couldAddress", new JSONObject().put("cloudPath", "/p").put("cloudSiteCode", "s").put("cloudUserName", "u")));
        }
        String json = new JSONObject().put("id", id).put("title", "Optics").put("type", "courseware").put("resourceAddress", addresses).toString();
        ResDownloadBean course = DataFactory.getInstanceByJson(ResDownloadBean.class, json);
        for (int i = 0; i < parts.size(); i++) {
            // The index is set before each save, and rows are later read back under the matching
            // id-i.
            course.setCurrentCheck(i);
            new MCDownloadVideoNode(main).saveInitSFPChildVideoNodeToDB(course, parts.get(i));
        }
        ResDownloadService service = new ResDownloadService();
        // The service is given the parts list directly instead of parsing XML, so queueing needs
        // no server for the presentation.
        service.setTotalModelList(parts);
        final boolean[] queued = new boolean[1];
        // The callback only sets the flag; until waits for it before the queue is read.
        service.addCheckToDownloadQueue(json, (result, list) -> queued[0] = true, main);
        DownloadRig.until(() -> queued[0]);
        // The task is returned without being executed; callers start it themselves.
        return MCDownloadQueue.mDownloadTasks.get(id);
    }

    private static String column(Activity main, String partId, String column) {
        try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, new String[]{column}, "sectionId=?", new String[]{partId}, null)) {
            // Returns null when no row exists for the part.
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The engine task whose id the part's row keeps in that column. */
    private static DownloadTask task(Activity main, String partId, String column) {
        // A missing row gives a null id, and the helper returns null for that.
        return MCDownloadHelper.getInstance().getDownloadTaskById(column(main, partId, column));
    }
}
