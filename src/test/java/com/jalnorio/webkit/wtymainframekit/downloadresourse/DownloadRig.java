package com.jalnorio.webkit.wtymainframekit.downloadresourse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.MoocContentProvider;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.uzmap.pkg.uzapp.UZMainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import host.Start;

/** The app as its start joins the download area: components installed, the main window open, the delegate's settings made. */
final class DownloadRig {
    private DownloadRig() {
    }

    static Activity start() throws Exception {
        Start.installComponents();
        Activity main = Robolectric.buildActivity(UZMainActivity.class).setup().get();
        // What MainFrameDelegate does at application create and first resume.
        BaseConstants.mainActivity = main;
        VideoConfig.packageName = main.getPackageName();
        MoocContentProvider.initMatchUri();
        SharedPreferencesUtil.saveIntData(main, ConstantConfig.CONTINUE_SWITCH, 2);
        return main;
    }

    /** Lets the main looper and the background work run until the condition holds (10 s at most). */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
