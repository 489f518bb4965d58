package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The network state that the download policy checks. */
public class MCNetwork {

    /** Whether the active network is a connected Wi-Fi one. */
    @SuppressWarnings("deprecation")
    public static boolean isWifiContected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
