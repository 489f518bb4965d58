package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A course's presentation XML, served, becomes the section list, and its child row is written as the detail page writes it. */
@RunWith(RobolectricTestRunner.class)
public class SfpCourseTest {
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><presentation>"
            + "<properties><title>Optics</title><video>video.mp4</video><screen>screen.mp4</screen></properties>"
            + "<chapters><chapter id=\"c1\"><title>Light</title><time>00:01:05</time></chapter></chapters>"
            + "<slides><slide id=\"s1\"><title>Lens</title><time>00:01:05</time><thumb>t1.jpg</thumb><file>f1.jpg</file></slide></slides>"
            + "</presentation>";

    @Test
    public void presentationBecomesSectionsAndChildRow() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(XML));
        server.start();
        Activity main = DownloadRig.start();
        final Object[] answer = new Object[2];
        new MCCourseService().getSFPNodesFromPresentation(false, 0, "user", server.url("/course/Data/jalnorioPresentation.xml").toString(), new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(int current, MCServiceResult result, List list) {
                answer[0] = result;
                answer[1] = list;
            }
        }, main);
        DownloadRig.until(() -> answer[0] != null);

        assertEquals(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, ((MCServiceResult) answer[0]).getResultCode());
        @SuppressWarnings("unchecked")
        List<MCXmlSectionModel> sections = (List<MCXmlSectionModel>) answer[1];
        assertEquals(3, sections.size());
        assertEquals("Optics", sections.get(0).getTitle());
        assertTrue(sections.get(0).getVideoUrl().endsWith("video.mp4"));
        assertTrue(sections.get(1).isChapter);
        assertEquals("Light", sections.get(1).getTitle());
        assertEquals(65000, sections.get(1).getTime());
        assertEquals("Lens", sections.get(2).getTitle());

        ResDownloadBean course = DataFactory.getInstanceByJson(ResDownloadBean.class, "{\"id\":\"sfp-1\",\"title\":\"Optics\",\"courseID\":\"c-9\",\"resourceAddress\":"
                + "[{\"id\":\"a-1\",\"title\":\"Part 1\",\"origin\":\"3\",\"couldAddress\":{\"cloudPath\":\"p\",\"cloudSiteCode\":\"s\",\"cloudUserName\":\"u\"}}]}");
        new MCDownloadVideoNode(main).saveInitSFPChildVideoNodeToDB(course, sections);
        try (Cursor row = main.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, null, "parentid=?", new String[]{"sfp-1"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("a-1", row.getString(row.getColumnIndexOrThrow("sectionId")));
            assertEquals(sections.get(0).getVideoUrl(), row.getString(row.getColumnIndexOrThrow("videourl")));
        }
        server.shutdown();
    }
}
