/*
 * Forwards each orientation reading from the system sensor listener to one replaceable callback;
 * readings arrive only after the inherited enable() is called and stop after disable().
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.content.Context;
import android.view.OrientationEventListener;

/** Passes the device's orientation (degrees 0..359, -1 when flat or unknown) to a listener. */
public class OrientationHelper extends OrientationEventListener {

    public interface OnOrientationChangeListener {
        void onOrientationChanged(int degrees);
    }

    private OnOrientationChangeListener listener;

    public OrientationHelper(Context context) {
        super(context);
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // With no listener set, the reading is dropped.
        if (listener != null) {
            listener.onOrientationChanged(orientation);
        }
    }
}
