package com.jalnorio.wtyvideoplayerkit.learnrecord;

import android.content.Context;
import android.text.TextUtils;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

/** Saves the watched span of the playing section as a learning record. */
public class LearnRecordManager {
    /** The last record id given out; -1 until read from the database. */
    private static int lastRecordId = -1;

    /**
     * Stores the section's span (start to end, seconds) for the logged-in user; LearnRecordUtils
     * drops spans that do not end after they start.
     */
    public static synchronized void addLearnRecord(Context context, MCSectionModel section) {
        if (context == null || section == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LearnRecordUtils utils = LearnRecordUtils.getInstance(app);
        if (lastRecordId < 0) {
            lastRecordId = 0;
            for (MCLearnRecordModel m : utils.getAllLearnRecord()) {
                lastRecordId = Math.max(lastRecordId, m.getRecordId());
            }
        }
        MCLearnRecordModel record = new MCLearnRecordModel();
        String loginId = TextUtils.isEmpty(BaseConstants.LoginId) ? VideoConfig.loginId : BaseConstants.LoginId;
        record.setLoginId(loginId == null ? "" : loginId);
        record.setCourseId(section.getCourseId());
        record.setItemId(section.getId());
        record.setStartTime(section.getStartTime());
        record.setEndTime(section.getEndTime());
        record.setTotalTime(section.getTotalTime());
        record.setRecordId(++lastRecordId);
        utils.addLearnRecord(record);
    }
}
