/*
 * Wraps an AliPlayer behind the JalnorioMediaPlayerView interface. The first constructor creates
 * the player, registers its listeners and hooks a SurfaceHolder callback. setVideoPath loads a
 * UrlSource and prepares it, and onPrepared then attaches the surface, starts or pauses, loads
 * subtitles once and seeks to the pending seekTime or the last known position. The info listener
 * keeps mCurrentPosition up to date and pushes it to the subtitle view and both position
 * callbacks. mPlayerState is written by several listeners and by callers, and isPlaying treats
 * only the value 3 as playing.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.wtyvideoplayerkit.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitlesCoding;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitlesModel;

import java.util.ArrayList;

public class JalnorioAliPlayerView extends JalnorioMediaPlayerView {

    private Activity activity;
    /**
     * Static, so it is shared by every instance and holds whichever URL setVideoPath stored last.
     */
    private static String url;
    public AliPlayer aliyunVodPlayer;

    public SurfaceHolder surfaceHolder;
    private JalnorioMediaPlayer mPlayer;
    private int surfaceViewWight = 0;
    private int surfaceViewHeight = 0;
    private boolean viewNeedChange = false;
    /** False once the surface went away while playback was paused, so its return keeps it paused. */
    private boolean playOnSurface = true;
    public SurfaceView ali_surfaceView;
    ArrayList<SubtitlesModel> subtitles;

    /**
     * The player must exist before initPlayer and initCallBack run, because both register
     * listeners on it or on its surface.
     */
    public JalnorioAliPlayerView(Activity videoPlayerActivity, SurfaceView ali_surface_view) {
        this.activity = ((Activity) ContextUtils.getContext(videoPlayerActivity));
        ali_surfaceView = ali_surface_view;
        ali_surfaceView.setKeepScreenOn(true);
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(ContextUtils.getContext(videoPlayerActivity));
        surfaceHolder = ali_surface_view.getHolder();
        initPlayer();
        initCallBack(surfaceHolder);
    }

    /**
     * Creates the player but calls neither initPlayer nor initCallBack, so no listeners are
     * attached: mCurrentPosition and mPlayerState are not updated by the player, surfaceHolder
     * stays null and nothing attaches a display.
     */
    public JalnorioAliPlayerView(Activity videoPlayerActivity, SurfaceView mCurrentView, String mp4_def) {
        this.activity = ((Activity) ContextUtils.getContext(videoPlayerActivity));
        ali_surfaceView = mCurrentView;
        ali_surfaceView.setKeepScreenOn(true);
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(ContextUtils.getContext(videoPlayerActivity));
    }

    private void initCallBack(SurfaceHolder surfaceHolder) {
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display is attached before start or pause so the player renders onto the new
                // surface.
                aliyunVodPlayer.setDisplay(holder);
                // Playback resumes only if it was playing when the surface went away.
                if (Constant.ZoomOp || !playOnSurface) {
                    aliyunVodPlayer.pause();
                } else {
                    aliyunVodPlayer.start();
                    // 3 is the value isPlaying reads as playing.
                    mPlayerState = 3;
                }
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.redraw();
                }
                // Pauses again after the start above unless at least one of four things holds: the
                // content is cached, Wi-Fi is connected, the user clicked, or the ALLOWSWITCH
                // preference is true (default false).
                if (!BaseConstants.isCache && !MCNetwork.isWifiContected(BaseConstants.mainActivity) && !BaseConstants.isUserClick && !SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                    aliyunVodPlayer.pause();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.redraw();// When the surfaceview size changes the redraw method is called.
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Recorded before pausing so the next surfaceCreated restores the same playing or
                // paused state.
                playOnSurface = isPlaying();
                if (isPlaying()) {
                    aliyunVodPlayer.pause();
                }
                if (aliyunVodPlayer != null) {
                    // The surface is gone, so the player must not keep drawing to it.
                    aliyunVodPlayer.setDisplay(null);
                }
            }
        });
    }


    @Override
    public void setTV_Sub(TextView tv_sub) {
    }

    @Override
    public void setAli_Subtitle(SubtitleView subtitleView) {
        // The field is static, so the last view set here receives subtitle updates from every
        // instance.
        JalnorioAliPlayerView.subtitleView = subtitleView;
    }

    private static SubtitleView subtitleView;
    public callBack_Sub callBack_sub;
    public callBack_Sub_Image callBack_sub_image;

    public void setCallBack_sub(callBack_Sub callBack) {
        this.callBack_sub = callBack;
    }

    public interface callBack_Sub {
        void call_back_sub(int mCurrentPosition);
    }

    public interface callBack_Sub_Image {
        void call_back_sub_image(int mCurrentPosition);
    }

    public void setCallBack_sub_image(callBack_Sub_Image callBack) {
        this.callBack_sub_image = callBack;
    }

    /**
     * Playback position in milliseconds, taken from CurrentPosition info events; it is both what
     * getCurrentPosition returns and the point the player seeks back to after a reload.
     */
    private long mCurrentPosition;
    /**
     * 3 means playing and 6 means completed; otherwise it holds the raw state code from
     * onStateChanged or the value passed to setPlayState.
     */
    public int mPlayerState=0;

    private void initPlayer() {
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            //播放准备完成时触发
            @Override
            public void onPrepared() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }
                if (aliyunVodPlayer != null) {
                    // The surface is attached again from the view's holder in case it changed
                    // during preparation.
                    aliyunVodPlayer.setDisplay(ali_surfaceView.getHolder());
                    if (Constant.ZoomOp) {
                        aliyunVodPlayer.pause();
                    } else {
                        aliyunVodPlayer.start();
                        // Subtitles load only once per process: the global isPrepard flag blocks
                        // later loads even from new instances.
                        if (subtitles == null && !BaseConstants.isPrepard) {
                            BaseConstants.isPrepard = true;
                            subtitles = SubtitlesCoding.getSubtitles();
                            if (subtitleView != null) {
                                subtitleView.setData(subtitles);
                            }
                        }
                        // Makes the subtitle view visible only when it is GONE; an INVISIBLE view
                        // is left as it is.
                        if (subtitleView != null && subtitleView.getVisibility() == View.GONE) {
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                        mPlayerState = 3;
                    }
                    // Position is cut to whole seconds, e.g. 65432 ms gives seekTime "65" and a
                    // seek to 65000 ms; when the content is cached the existing seekTime is kept.
                    if (mCurrentPosition != 0 && !BaseConstants.isCache) {
                        seekTime = String.valueOf(mCurrentPosition/1000);
                    }
                    // With a null or empty seekTime it seeks to mCurrentPosition, which is 0 on a
                    // first load; a seekTime that is not an integer makes parseInt throw
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(seekTime)) {
                        seekTo(Integer.parseInt(seekTime) * 1000);
                    } else {
                        seekTo((int) mCurrentPosition);
                    }
                    // The same data-saving gate as in surfaceCreated, applied after preparation.
                    if (!BaseConstants.isCache && !MCNetwork.isWifiContected(BaseConstants.mainActivity) && !BaseConstants.isUserClick && !SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                        aliyunVodPlayer.pause();
                    }
                }

            }
        });
        aliyunVodPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {

            }

            @Override
            public void onLoadingEnd() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onBufferComplete();
                }
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mPlayerViewListener != null) {
                    // Only the fact that an error occurred is forwarded; errorInfo is not passed
                    // on.
                    mPlayerViewListener.onError();
                }
            }
        });
        aliyunVodPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The first rendered frame counts as playing, even before any state-change event.
                mPlayerState = 3;
            }
        });
        // Sets a global flag recording that an AliPlayer has had its listeners registered.
        BaseConstants.isinit = true;
        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only CurrentPosition events are handled; the long millisecond value is cast to
                // int for the subtitle view and both callbacks.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    mCurrentPosition = infoBean.getExtraValue();
                    if (subtitleView != null) {
                        subtitleView.seekTo((int) mCurrentPosition);
                    }
                    if (callBack_sub != null) {
                        callBack_sub.call_back_sub((int) mCurrentPosition);
                    }
                    if (callBack_sub_image != null) {
                        callBack_sub_image.call_back_sub_image((int) mCurrentPosition);
                    }

                }
            }

        });
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // 6 marks completion. The shared subtitle text and both subtitle lines are cleared
                // so no stale caption stays on screen.
                mPlayerState = 6;
                BaseConstants.sub = "";
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onCompletion();
                }
                if (subtitleView != null) {
                    subtitleView.setItemSubtitleChina("");
                    subtitleView.setItemSubtitleEnglish("");
                }
            }
        });
        aliyunVodPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onSeekComplete();
                }
            }
        });
        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                // Any code other than 3 reads as not playing in isPlaying.
                mPlayerState = newState;
            }
        });
    }

    @Override
    public void release() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.release();
        }
    }

    @Override
    public void setPlayState(int playState) {
            // Lets callers overwrite the state that the listeners maintain, which changes what
            // isPlaying returns.
            mPlayerState=playState;
    }

    @Override
    public void setServers(String[] servers) {

    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {

            // Reloads the source and prepares it again. The currentPosition argument is not used;
            // the position comes from mCurrentPosition, which also replaces the start seek time,
            // so onPrepared seeks there again once preparation finishes, cached or not.
            if (mCurrentPosition != 0) {
                seekTime = String.valueOf(mCurrentPosition/1000);
            }
            setVideoPath(null,url,"");
            seekTo((int) mCurrentPosition);
    }

    private String seekTime;
    @Override
    public void setSeekTime(String seekTime) {
            this.seekTime=seekTime;
    }

    @Override
    public void seekTo(int ms) {
        if (aliyunVodPlayer != null) {
            // Accurate mode seeks to the exact position rather than the nearest keyframe.
            aliyunVodPlayer.seekTo(ms, IPlayer.SeekMode.Accurate);
        }
    }

    @Override
    public void pause() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.pause();
        }
    }

    @Override
    public void start() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.start();
        }
    }

    @Override
    public void stop() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
        }
    }

    @Override
    public SurfaceView getCurrentView() {
        return ali_surfaceView;
    }

    @Override
    public void suspend() {

    }

    @Override
    public void resume() {

    }

    @Override
    public int getDuration() {
        // The player's long duration is cast to int.
        return (int) aliyunVodPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        // Returns the last reported position without asking the player, so after stop it keeps its
        // last value.
        return (int) mCurrentPosition;
    }

    @Override
    public boolean isPlaying() {
        return mPlayerState == 3;
    }

    @Override
    public void setFormat(int format) {
        ali_surfaceView.getHolder().setFormat(format);
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        ali_surfaceView.setZOrderOnTop(onTop);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        ali_surfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }

    @Override
    public void setVideoPath(JalnorioSegDownloadTaskRunner runner, String url, String subtitle) {
        JalnorioAliPlayerView.url=url;
        // Each call replaces the source and starts an asynchronous prepare; starting and seeking
        // happen later in onPrepared.
        if (aliyunVodPlayer != null) {
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            aliyunVodPlayer.setDataSource(urlSource);
            aliyunVodPlayer.prepare();
        }
    }

    @Override
    public void seekImageTime(int seekTime) {
    }

    String type_;
    @Override
    public void setType(String type) {
     type_=type;
    }

    @Override
    public void setCurrentQuality(int index, boolean force) {

    }

    @Override
    public String[] getQualityLevels() {
        // No quality levels are offered.
        return new String[0];
    }

    @Override
    public void setPlayBackRate(double speed) {
        // The double rate is narrowed to float for the player.
        aliyunVodPlayer.setSpeed((float) speed);
    }

    @Override
    public int getCurrentQuality() {
        return 0;
    }

    @Override
    public void setSurfaceViewSize(boolean viewNeedChange, int surfaceViewWight, int surfaceViewHeight) {
        // Values are only stored here; the surface size is not changed by this call.
        this.viewNeedChange=viewNeedChange;
        this.surfaceViewWight=surfaceViewWight;
        this.surfaceViewHeight=surfaceViewHeight;
    }
}
