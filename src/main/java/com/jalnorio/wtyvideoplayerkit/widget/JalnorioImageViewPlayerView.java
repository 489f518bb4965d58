/*
 * Shows a still image in an ImageView through the two-argument setVideoPath overload; the
 * overridden three-argument setVideoPath does nothing. The image has no timeline of its own, so
 * seek, pause, suspend, resume, duration, position, playing state and z-order are forwarded to the
 * wrapped player. Most setup methods are empty, start does nothing, isVideoType returns false and
 * getCurrentView returns null. stop and release both act on the wrapped player and do not touch
 * the ImageView.
 */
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
    private JalnorioMediaPlayerView videoPlayer;

    public JalnorioImageViewPlayerView(Activity videoPlayerActivity, JalnorioMediaPlayerView videoPlayer, ImageView mImageView) {
        super(videoPlayerActivity);
        this.mImageView = mImageView;
        this.videoPlayer = videoPlayer;
        initImageView();
    }

    private void initImageView() {
        // A white background shows behind images that do not fill the view.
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
        // Returns false so callers can tell an image view from a video view.
        return false;
    }

    @Override
    public void setVideoPath(JalnorioSegDownloadTaskRunner runner, String mVideoUrl, String subtitle) {
    }

    @Override
    public void release() {
        videoPlayer.release();
    }

    @Override
    public void setServers(String[] servers) {

    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {

    }

    @Override
    public void setSeekTime(String seekTime) {

    }

    /**
     * The second argument is ignored; the URL string is parsed as a Uri and shown directly.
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
    public void seekTo(int ms) {
        videoPlayer.seekTo(ms);
    }

    @Override
    public void pause() {
        videoPlayer.pause();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Instead of stopping, it first passes the literal "CLEAR_URL" to the wrapped player's
        // setVideoPath and then releases that player, in that order.
        videoPlayer.setVideoPath(null, "CLEAR_URL","");
        videoPlayer.release();
    }

    @Override
    public SurfaceView getCurrentView() {
        // No SurfaceView of its own, so callers get null here.
        return null;
    }

    @Override
    public void suspend() {
        videoPlayer.suspend();
    }

    @Override
    public void resume() {
        videoPlayer.resume();
    }

    @Override
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {

        return videoPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public void setFormat(int format) {

    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        videoPlayer.setZOrderOnTop(onTop);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        videoPlayer.setZOrderMediaOverlay(isMediaOverlay);
    }
}
