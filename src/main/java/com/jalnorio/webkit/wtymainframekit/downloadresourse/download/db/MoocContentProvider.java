/*
 * Exposes the two download tables through content URIs, using a static UriMatcher that maps code 1
 * to downloadinfo and code 2 to sfpdownloadinfo. initMatchUri must run before any query, insert,
 * update or delete, because sURLMatcher stays null until then. Each operation opens the database
 * lazily through DBOpenHelper, runs against the matched table, and notifies observers with a
 * number appended to the URI. Database errors are printed and turned into a zero count or a null
 * result, not thrown.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;

public class MoocContentProvider extends ContentProvider {
	public DBOpenHelper mOpenHelper;
	/**
	 * Shared by all instances and filled only by initMatchUri.
	 */
	public static UriMatcher sURLMatcher;
	public static String DOWNLOADINFO_TABLE_NAME = "downloadinfo";
	public static String SFPDOWNLOADINFO_TABLE_NAME = "sfpdownloadinfo";
	public static String HOMEWORK_TABLE_NAME;
	public static String CACHE_TABLE_NAME;
	/**
	 * Inserts every non-null value in one transaction and returns how many inserts produced a
	 * positive row id, e.g. three values with one null and two successful inserts return 2.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int method = sURLMatcher.match(uri);
        long rowId = 0;
        int count = 0;
        try {
	        SQLiteDatabase  dataBase = mOpenHelper.getWritableDatabase();
	        dataBase.beginTransaction();
	        for (int i = 0; i < values.length; i++) {
	            ContentValues value = values[i];
	            // Null entries are skipped with no insert and no notification.
	            if (value != null) {
	                switch (method) {
	                case 1:
	                	rowId= dataBase.insert(DOWNLOADINFO_TABLE_NAME, null, value);
	                    break;
	                case 2:
	                	rowId= dataBase.insert(SFPDOWNLOADINFO_TABLE_NAME, null, value);
	                   break;
	                default:
	                    System.out.println("Unknow URI");
	                    break;
	                }
	                // SQLiteDatabase.insert returns -1 on failure, so only positive ids are
	                // counted.
	                if (rowId > 0) {
	                    count++;
	                }
	                // Each row gets its own notification with its row id appended to the URI.
	                getContext().getContentResolver().notifyChange(
	                        Uri.withAppendedPath(uri, rowId + ""), null);
	            }
	        }
	        dataBase.setTransactionSuccessful();
	        dataBase.endTransaction();
        } catch (Exception e) {
        	e.printStackTrace();
		}
		// The number of rows inserted.
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int method = sURLMatcher.match(uri);
        int count = 0;
        try {
        	 SQLiteDatabase  dataBase = mOpenHelper.getWritableDatabase();
             switch (method) {
             case 1:
             	count = dataBase.delete(DOWNLOADINFO_TABLE_NAME, selection,selectionArgs);
                 break;
             case 2:
             	count = dataBase.delete(SFPDOWNLOADINFO_TABLE_NAME, selection,selectionArgs);
                break;
             default:
                 System.out.println("Unknown URL " + uri);
                 break;
             }
             if (count > 0) {
                 // The appended segment is the number of deleted rows, not a row id, e.g. deleting
                 // 3 rows notifies ".../3".
                 getContext().getContentResolver().notifyChange(
                         Uri.withAppendedPath(uri, count + ""), null);
         	}
        } catch (Exception e) {
        	e.printStackTrace();
		}
        return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;
		// With null values nothing is inserted, and the unchanged URI is notified and returned.
		if (values != null) {
			try {
				 SQLiteDatabase  dataBase = mOpenHelper.getWritableDatabase();
		         int method = sURLMatcher.match(uri);
		         switch (method) {
		         case 1:
		        	 rowId= dataBase.insert(DOWNLOADINFO_TABLE_NAME, null, values);
		             break;
		         case 2:
		        	 rowId= dataBase.insert(SFPDOWNLOADINFO_TABLE_NAME, null, values);
		            break;
		         default:
		             System.out.println("Unknown URL " + uri);
		             break;
		         }
		         
		         // An unmatched URI leaves rowId at 0, so the result ends in "/0".
		         uri = Uri.withAppendedPath(uri, rowId + "");
			} catch (Exception e) {
				e.printStackTrace();
				// On a database error no notification is sent and the caller receives null.
				return null;
			}
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database; that first happens in
		// getReadableDatabase or getWritableDatabase.
		mOpenHelper = new DBOpenHelper(this.getContext());
		return mOpenHelper == null ? false : true;
	}

	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		int method = sURLMatcher.match(uri);
        try {
        	SQLiteDatabase  dataBase = mOpenHelper.getReadableDatabase();
	        switch (method) {
	        case 1:
	       	 cursor = dataBase.query(DOWNLOADINFO_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	            break;
	        case 2:
	       	 cursor = dataBase.query(SFPDOWNLOADINFO_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	           break;
	        default:
	            System.out.println("Unknown URL " + uri);
	            // Callers get null both for an unmatched URI and when the query throws.
	            cursor = null;
	        }
        } catch (Exception e) {
        	e.printStackTrace();
		}
        return cursor;
	}

	

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		 int method = sURLMatcher.match(uri);
		 try {
			 SQLiteDatabase dataBase = mOpenHelper.getWritableDatabase();
		        switch (method) {
		        case 1:
		            count = dataBase.update(DOWNLOADINFO_TABLE_NAME, values, selection, selectionArgs);
		            break;
		        case 2:
		            count = dataBase.update(SFPDOWNLOADINFO_TABLE_NAME, values, selection, selectionArgs);
		            break;
		        default:
		            System.out.println("Unknown URL " + uri);
		            break;
		        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Changes to the download table are not broadcast
        if ((method != 1) && (count > 0)) {
            // Like delete, the appended segment is the count of updated rows.
            getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, String.valueOf(count)), null);
        }
        return count;
	}
	 public static void initMatchUri() {
	        sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        sURLMatcher.addURI(VideoConfig.packageName, DOWNLOADINFO_TABLE_NAME, 1);
	        sURLMatcher.addURI(VideoConfig.packageName, SFPDOWNLOADINFO_TABLE_NAME, 2);
	    }

}
