/*
 * Defines what a player fragment needs from a player. The fragment drives playback through the
 * abstract methods: source, seek, start and pause, quality, speed and surface settings. It hears
 * back through the listener it sets. A subclass reports events by calling mPlayerViewListener,
 * which stays null until setPlayerViewListener is called, so each call into it needs a null check.
 * isVideoType returns true unless a subclass overrides it.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.TextView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;

/**
 * The player behind the player fragment (not a View). Times are in ms; play states use the Aliyun
 * codes 3 = playing, 4 = paused.
 */
public abstract class JalnorioMediaPlayerView {

    /** What a player reports to its fragment. */
    public interface JalnorioMediaPlayerViewListener {
        /**
         * Sent when playback fails; the player gives no error code or cause with it.
         */
        void onError();

        void onCompletion();

        void onSeekComplete();

        void onPrepared();

        void onBuffering();

        void onPlaying();

        void onPause();

        void onBufferComplete();
    }

    /**
     * Null until setPlayerViewListener is called; a later call replaces the previous listener
     * rather than adding another.
     */
    protected JalnorioMediaPlayerViewListener mPlayerViewListener;
    /**
     * Left null when the no-argument constructor is used, so subclasses built that way have no
     * activity.
     */
    protected Activity mActivity;

    public JalnorioMediaPlayerView() {
    }

    public JalnorioMediaPlayerView(Activity activity) {
        mActivity = activity;
    }

    public void setPlayerViewListener(JalnorioMediaPlayerViewListener listener) {
        mPlayerViewListener = listener;
    }

    /** False for a player that shows images. */
    public boolean isVideoType() {
        return true;
    }

    /**
     * Takes the play-state codes noted on the class, 3 for playing and 4 for paused.
     */
    public abstract void setPlayState(int playState);

    public abstract void setTV_Sub(TextView tv_sub);

    public abstract void setAli_Subtitle(SubtitleView subtitleView);

    public abstract void seekImageTime(int seekTime);

    /**
     * runner and subtitle are passed alongside the address so a player can use segment downloads
     * and subtitles; a player may ignore either.
     */
    public abstract void setVideoPath(JalnorioSegDownloadTaskRunner runner, String url, String subtitle);

    public abstract void release();

    public abstract void setServers(String[] servers);

    public abstract void setAliCurrentQuality(String url, int currentPosition);

    /** The start position, in whole seconds. */
    public abstract void setSeekTime(String seekTime);

    public abstract void setType(String type);

    public abstract void setCurrentQuality(int index, boolean force);

    public abstract String[] getQualityLevels();

    public abstract void setPlayBackRate(double speed);

    public abstract int getCurrentQuality();

    public abstract void setSurfaceViewSize(boolean viewNeedChange, int width, int height);

    /**
     * Milliseconds, the same unit as getDuration and getCurrentPosition.
     */
    public abstract void seekTo(int ms);

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    public abstract SurfaceView getCurrentView();

    public abstract void suspend();

    public abstract void resume();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract void setFormat(int format);

    public abstract void setZOrderOnTop(boolean onTop);

    public abstract void setZOrderMediaOverlay(boolean isMediaOverlay);
}
