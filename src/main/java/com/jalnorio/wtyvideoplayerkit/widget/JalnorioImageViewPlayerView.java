package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;

/**
 * Shows a still image in an ImageView. Playback queries and controls are forwarded to the wrapped
 * JalnorioMediaPlayerView.
 */
public class JalnorioImageViewPlayerView extends JalnorioMediaPlayerView {

    private ImageView mImageView;
    private JalnorioMediaPlayerView mp4_surface_view;

    public JalnorioImageViewPlayerView(Activity videoPlayerActivity, JalnorioMediaPlayerView mp4_surface_view, ImageView mImageView) {
        super(videoPlayerActivity);
        this.mImageView = mImageView;
        this.mp4_surface_view = mp4_surface_view;
        initVideoViewListener();
    }

    private void initVideoViewListener() {
        // A white background shows until an image is loaded.
        mImageView.setBackgroundColor(Color.WHITE);
    }


    @Override
    public void setPlayState(int playState) {

    }

    @Override
    public void setTV_Sub(TextView tv_sub) {

    }

    @Override
    public void setAli_Subtitle(SubtitleView subtitleView) {

    }

    @Override
    public void seekImageTime(int seekTime) {

    }

    @Override
    public boolean isVideoType() {
        // Tells callers this view holds an image, not video.
        return false;
    }

    @Override
    public void setVideoPath(JalnorioSegDownloadTaskRunner runner, String mVideoUrl, String subtitle) {
    }

    @Override
    public void release() {
        mp4_surface_view.release();
    }

    @Override
    public void setServers(String[] servers) {

    }

    @Override
    public void setAliCurrentQuality(String RES_LOW_URL, int mCurrentPosition) {

    }

    @Override
    public void setSeekTime(String seekTime) {

    }

    /**
     * This overload loads the image from url; path is not used. The overridden three-argument
     * setVideoPath does nothing.
     */
    public void setVideoPath(String url,String path) {
        mImageView.setImageURI(Uri.parse(url));
    }

    @Override
    public void setType(String type) {

    }

    @Override
    public void setCurrentQuality(int index, boolean force) {

    }

    @Override
    public String[] getQualityLevels() {
        return new String[0];
    }

    @Override
    public void setPlayBackRate(double speed) {

    }

    @Override
    public int getCurrentQuality() {
        return 0;
    }

    @Override
    public void setSurfaceViewSize(boolean viewNeedChange, int surfaceViewWight, int surfaceViewHeight) {

    }

    @Override
    public void seekTo(int i) {
        mp4_surface_view.seekTo(i);
    }

    @Override
    public void pause() {
        mp4_surface_view.pause();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // The path is replaced before release so the wrapped player drops its current source.
        mp4_surface_view.setVideoPath(null, "CLEAR_URL","");
        mp4_surface_view.release();
    }

    @Override
    public SurfaceView getCurrentView() {
        // No surface exists for an image, so callers must handle null.
        return null;
    }

    @Override
    public void suspend() {
        mp4_surface_view.suspend();
    }

    @Override
    public void resume() {
        mp4_surface_view.resume();
    }

    @Override
    public int getDuration() {
        return mp4_surface_view.getDuration();
    }

    @Override
    public int getCurrentPosition() {

        return mp4_surface_view.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mp4_surface_view.isPlaying();
    }

    @Override
    public void setFormat(int format) {

    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        mp4_surface_view.setZOrderOnTop(onTop);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mp4_surface_view.setZOrderMediaOverlay(isMediaOverlay);
    }
}
