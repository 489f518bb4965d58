/*
 * Adds a plain connectivity check to the download centre's network helper.
 */
package com.jalnorio.wtyvideoplayerkit.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The download centre's {@link com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork}, plus any connection. */
public class MCNetwork extends com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork {

    /** Whether any network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean checkedNetwork(Context context) {
        // A null context counts as offline instead of failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
