package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.ModuleRig;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The two bound player fragments of a three-video view (screen and teacher) in the main window, each
 * in its RelativeLayout, as SmThreeVideoPlayView's layout places them.
 */
final class PlayerRig {
    final ModuleRig app;
    final JalnorioMediaPlayerCommonFragment screen;
    final JalnorioMediaPlayerCommonFragment ppt;

    /** wifi: on Wi-Fi, else on mobile data; allowSwitch: the setting "play on mobile data". */
    PlayerRig(boolean wifi, boolean allowSwitch) throws Exception {
        app = new ModuleRig();
        network(wifi);
        SharedPreferencesUtil.saveBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, allowSwitch);
        screen = add();
        ppt = add();
        screen.setBindVideo(ppt);
        ppt.setBindVideo(screen);
    }

    /** Connects to Wi-Fi, else to mobile data, and tells the app so. */
    void network(boolean wifi) {
        ConnectivityManager network = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        later(100);
    }

    private JalnorioMediaPlayerCommonFragment add() {
        RelativeLayout box = new RelativeLayout(app.main);
        box.setId(View.generateViewId());
        ((ViewGroup) app.main.findViewById(android.R.id.content)).addView(box, new ViewGroup.LayoutParams(720, 405));
        JalnorioMediaPlayerCommonFragment fragment = new JalnorioMediaPlayerCommonFragment();
        app.main.getFragmentManager().beginTransaction().add(box.getId(), fragment).commitNow();
        return fragment;
    }

    View view(JalnorioMediaPlayerCommonFragment fragment, int id) {
        return fragment.mRootView.findViewById(id);
    }

    /** Taps the row of the menu (a ListView of that id) that the fragment shows last. */
    static void tapMenuRow(int listId, int row) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = menu.getContentView().findViewById(listId);
        later(100);
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        list.performItemClick(item, row, list.getAdapter().getItemId(row));
        later(100);
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An m3u8 playlist of that many 10 s segments. */
    static String playlist(int segments) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < segments; i++) {
            m3u8.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString();
    }
}
