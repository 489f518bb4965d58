package com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger;

import android.content.Context;
import android.content.Intent;

import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

/** Tells the app about finished or removed downloads, and keeps the storage flag up to date. */
public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context != null ? context.getApplicationContext() : VideoConfig.mContext);
        }
        return instance;
    }

    /** Broadcasts UPDATA_DOWNLOADSTATUS_BROADCAST within the app, after a download ends or is deleted. */
    public void noticeIsDownloaded() {
        Intent intent = new Intent(ConstantConfig.UPDATA_DOWNLOADSTATUS_BROADCAST);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Saves whether there is room to download (VideoConfig.MEMORY), which MCDownloadTask checks before it starts. */
    public void setSDListener() {
        SharedPreferencesUtil.saveBooleanData(context, VideoConfig.MEMORY, FileUtil.isAvaiableSpace());
    }
}
