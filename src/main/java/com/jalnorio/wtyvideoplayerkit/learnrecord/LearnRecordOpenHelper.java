/*
 * Opens the learning-record database; the caller passes the schema version.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The learning-record database: table learnrecord, times in seconds, recordid set by the caller. */
public class LearnRecordOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "learnrecord.db";

    public LearnRecordOpenHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table only if it is missing, so onUpgrade can run this too.
        db.execSQL("create table if not exists learnrecord (loginid TEXT, courseid TEXT, itemid TEXT,"
                + " recordid INTEGER, starttime INTEGER, endtime INTEGER, totaltime INTEGER, saveStudyTimeFlag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates a missing table first, so the alter below has a table to change.
        onCreate(db);
        try {
            // Adds the flag column to an older table; when the table already has it, the error is
            // caught and the upgrade goes on.
            db.execSQL("alter table learnrecord add column saveStudyTimeFlag TEXT");
        } catch (SQLException alreadyThere) {
            // an older table that already has the column
        }
    }
}
