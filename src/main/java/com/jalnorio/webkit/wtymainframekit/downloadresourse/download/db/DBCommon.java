package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db;

import android.net.Uri;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.uzmap.pkg.uzapp.UZApplication;

/** The tables of mooc.db and their addresses in MoocContentProvider. */
public class DBCommon {

    public static class DownloadColumns {
        /**
         * One row per download, by sectionId. download_status: 0 downloading, 1 waiting, 2 paused,
         * 3 downloaded. TASK_ID is the engine task of a one-file download.
         */
        public static final String CREATE_TABLE_DOWNLOADINFO = "CREATE TABLE IF NOT EXISTS downloadinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, courseId TEXT, courseName TEXT, courseImageUrl TEXT,"
                + " chapter_seq INTEGER, section_seq INTEGER, sectionId TEXT, sectionName TEXT, resourceSection TEXT,"
                + " downloadUrl TEXT, type TEXT, fileSize INTEGER DEFAULT 0, downloadSize INTEGER DEFAULT 0,"
                + " xmlPath TEXT, itemId TEXT, file_pic TEXT, thumb TEXT, localPath TEXT, filename TEXT,"
                + " download_status INTEGER DEFAULT 1, TASK_ID TEXT, site_code TEXT)";
        /**
         * One row per resource address of an SFP download (parentid = its downloadinfo sectionId),
         * with the engine task ids of its files; thumb and file_pic hold JSON lists of task ids.
         */
        public static final String CREATE_TABLE_SFPDOWNLOADINFO = "CREATE TABLE IF NOT EXISTS sfpdownloadinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, parentid TEXT, sectionId TEXT, courseId TEXT,"
                + " courseName TEXT, filename TEXT, origin TEXT, videourl TEXT, screenurl TEXT, cloudPath TEXT,"
                + " cloudSiteCode TEXT, cloudUserName TEXT, videoTaskId TEXT, screenTaskId TEXT,"
                + " subtitleTaskId TEXT, xmlTaskId TEXT, thumb TEXT, file_pic TEXT)";

        public static final Uri CONTENT_URI_DOWNLOADINFO = uri("downloadinfo");
        public static final Uri CONTENT_URI_SFPDOWNLOADINFO = uri("sfpdownloadinfo");

        /** The downloadinfo columns that the lists and the offline checks read. */
        public static final String[] projects = {"courseId", "courseName", "courseImageUrl", "sectionId",
                "sectionName", "type", "localPath", "TASK_ID", "filename", "fileSize", "downloadSize",
                "downloadUrl", "download_status"};

        private static Uri uri(String table) {
            // The package comes from the application, which exists before any page or delegate
            // code runs, not from VideoConfig.packageName, which MainFrameDelegate fills later.
            UZApplication app = UZApplication.instance();
            String pkg = app != null ? app.getPackageName() : VideoConfig.packageName;
            return Uri.parse("content://" + pkg + "/" + table);
        }
    }
}
