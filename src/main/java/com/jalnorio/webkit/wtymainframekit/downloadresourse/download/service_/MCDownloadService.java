/*
 * Runs a content-provider query on sfpdownloadinfo on the calling thread. Only the callback is
 * posted to the main thread.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;
import com.zaldevo.base.model.MCCommonResult;

import java.util.ArrayList;
import java.util.List;

/** Reads what the database holds about downloads. */
public class MCDownloadService extends MCBaseService {

    /** Gives cb, on the main thread, the file names of the SFP rows under this section (parentid). */
    public void getSFPFilenameBySectionId(String sectionId, final MCAnalyzeBackBlock cb, Context context) {
        final List<String> names = new ArrayList<>();
        // Try-with-resources closes the cursor. A null cursor gives no rows.
        try (Cursor c = context.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO,
                new String[]{"filename"}, "parentid=?", new String[]{sectionId}, null)) {
            while (c != null && c.moveToNext()) {
                names.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            // A failed query is logged and then answered like an empty one, so cb is still called.
            LogUtil.e("MCDownloadService", "sfp file names: " + e);
        }
        // No rows gives MC_RESULT_CODE_EMPTY with an empty list, and any rows give success. The
        // list can hold nulls where filename is NULL.
        final MCCommonResult.MCResultCode code = names.isEmpty()
                ? MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY : MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS;
        // The callback is posted even when the caller is already on the main thread, so cb runs
        // only after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.OnAnalyzeBackBlock(MCServiceResult.resultWithData(code, null), names);
            }
        });
    }
}
