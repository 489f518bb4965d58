package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioImageViewPlayerView;

/**
 * The player fragment with an ImageView over the video area, used in pairs by the three-screen
 * image views: one instance plays the video, the other shows the slides. Of two fragments bound to
 * each other, the one bound second (the other is already bound to it) becomes the slide instance:
 * its image view shows, and its player is a JalnorioImageViewPlayerView over the bound video, so
 * its seek bar and play button drive that video. The slide player's getCurrentView() is null.
 * The other nested types are the base's, reached through this class's name.
 */
public class JalnorioImageMediaPlayerCommonFragment extends JalnorioMediaPlayerCommonFragment {

    public interface FullScreenHandler extends JalnorioMediaPlayerCommonFragment.FullScreenHandler {
        void afterToggleFullScreen(JalnorioImageMediaPlayerCommonFragment fragment);

        @Override
        default void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment fragment) {
            afterToggleFullScreen((JalnorioImageMediaPlayerCommonFragment) fragment);
        }
    }

    // No initialisers: initViews runs inside the base constructor, before they would apply.
    private ImageView mImageView;
    private boolean slide;

    private SeekToHandler seekHandler;
    private BufferingUpdateHandler bufferingHandler;
    private final Handler tick = new Handler(Looper.getMainLooper());
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (bufferingHandler == null) {
                return;
            }
            if (isPlaying()) {
                bufferingHandler.afterBufferingUpdate(getVideoView().getCurrentPosition());
            }
            tick.postDelayed(this, 1000);
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        if (mRootView == null) {
            return;
        }
        mImageView = new ImageView(mRootView.getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setVisibility(slide ? View.VISIBLE : View.GONE);
        // Above the surfaces and their cover, below subtitles, loading and controls.
        int index = mRootView.indexOfChild(mRootView.findViewById(R.id.backgroundView)) + 1;
        mRootView.addView(mImageView, index, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (slide) {
            showImages(getBindVideo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The base's small-window toggle would call setVisibility on the slide's null surface.
        root.findViewById(R.id.iv_mini_screen).setOnClickListener(v -> {
            View bound = getBindVideo().getView();
            if (bound.getVisibility() != View.VISIBLE) {
                reveal(getBindVideo());
            } else {
                bound.setVisibility(View.INVISIBLE);
            }
        });
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Shown here, null surface checked, so the base finds both fragments visible.
        reveal(this);
        reveal(getBindVideo());
        super.onConfigurationChanged(newConfig);
    }

    private static void reveal(JalnorioMediaPlayerCommonFragment fragment) {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        fragment.getView().setVisibility(View.VISIBLE);
        SurfaceView surface = fragment.getVideoView().getCurrentView();
        if (surface != null) {
            surface.setVisibility(View.VISIBLE);
        }
    }

    private void showImages(JalnorioImageMediaPlayerCommonFragment video) {
        slide = true;
        mImageView.setVisibility(View.VISIBLE);
        mPlayerView = new JalnorioImageViewPlayerView(getActivity(), video.getVideoView(), mImageView);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    public JalnorioImageMediaPlayerCommonFragment getBindVideo() {
        return (JalnorioImageMediaPlayerCommonFragment) super.getBindVideo();
    }

    public void setBindVideo(JalnorioImageMediaPlayerCommonFragment bindVideo) {
        super.setBindVideo(bindVideo);
        if (bindVideo != null && bindVideo.getBindVideo() == this && !bindVideo.slide) {
            showImages(bindVideo);
        }
    }

    @Override
    public void initBeforePlay(String sourceUrl, JalnorioSegDownloadTaskRunner runner) {
        super.initBeforePlay(sourceUrl, runner);
        // The source may have switched this player (mp4, json, Ali): the slide follows it.
        JalnorioImageMediaPlayerCommonFragment bound = getBindVideo();
        if (bound != null && bound.slide) {
            bound.showImages(this);
        }
    }

    @Override
    public void setSeekToHandler(SeekToHandler seekToHandler) {
        super.setSeekToHandler(seekToHandler);
        seekHandler = seekToHandler;
    }

    /** Programmatic seeks (slide flings, the module) also move the slides. */
    @Override
    public void seekTo(int pos) {
        super.seekTo(pos);
        if (seekHandler != null) {
            seekHandler.afterSeekTo(pos);
        }
    }

    /** Calls afterBufferingUpdate(position) every second while playing, until release. */
    @Override
    public void setOnBufferingUpdate(BufferingUpdateHandler bufferingUpdateHandler) {
        bufferingHandler = bufferingUpdateHandler;
        tick.removeCallbacks(tickTask);
        if (bufferingUpdateHandler != null) {
            tick.postDelayed(tickTask, 1000);
        }
    }

    @Override
    public void release() {
        tick.removeCallbacks(tickTask);
        super.release();
    }

    @Override
    public void onDestroy() {
        tick.removeCallbacks(tickTask);
        super.onDestroy();
    }

    /** Shows the controller once this fragment has become the big window. */
    public void showMediaController_Zoom() {
        setControlShow(true);
        showMediaController();
    }

    public void setMLoadingViewVisblity() {
        mRootView.findViewById(R.id.loadingView).setVisibility(View.GONE);
    }

    public void bringRightToFont() {
        mRight_controller.bringToFront();
    }

    public void bringNoWifiToFont() {
        mRootView.findViewById(R.id.rl_notWifiStatu).bringToFront();
    }
}
