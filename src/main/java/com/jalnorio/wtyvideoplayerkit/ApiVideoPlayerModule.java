package com.jalnorio.wtyvideoplayerkit;

import android.content.Intent;
import android.os.Bundle;

import com.jalnorio.wtyvideoplayerkit.activity.MediaOfflineActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** The page's WTYVideoPlayerKit module: plays a downloaded single video. */
public class ApiVideoPlayerModule extends UZModule {
    public ApiVideoPlayerModule(UZWebView webView) {
        super(webView);
    }

    /** Opens MediaOfflineActivity on the download task_info of courseId_info / sectionId_info, titled title_info. */
    public void jsmethod_downloadResourcesKit(UZModuleContext module) {
        Bundle bundle = new Bundle();
        for (String key : new String[]{"task_info", "courseId_info", "sectionId_info", "title_info"}) {
            bundle.putString(key, module.optString(key));
        }
        Intent intent = new Intent(mContext, MediaOfflineActivity.class);
        intent.putExtra("INFO", bundle);
        mContext.startActivity(intent);
    }
}
