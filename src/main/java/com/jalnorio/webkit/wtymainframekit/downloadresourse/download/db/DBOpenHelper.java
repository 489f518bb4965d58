/*
 * Creates and versions the SQLite database behind the download records: on first creation it runs
 * the two table-creation statements from DBCommon.DownloadColumns. On upgrade, only databases
 * coming from version 1 get the second table added; every other old version is left unchanged.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 6;
    private static final String DBNAME = "mooc.db";
    public DBOpenHelper(Context context) {
        // The null cursor factory makes SQLite use its default cursors; raising DATABASE_VERSION
        // above a stored version triggers onUpgrade.
        super(context, DBNAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_DOWNLOADINFO);
        db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_SFPDOWNLOADINFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	switch (oldVersion) {
        case 1:
            try {
                // Version 1 databases lack this table; a failure is printed and swallowed, so the
                // upgrade still completes.
                db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_SFPDOWNLOADINFO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Case 1 falls through to here harmlessly.
        default:
            break;
    }
    }
}
