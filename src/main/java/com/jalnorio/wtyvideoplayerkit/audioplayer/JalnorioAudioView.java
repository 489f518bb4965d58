/*
 * A compact audio player bar that shows and drives a music player running elsewhere. Commands go
 * out through the Tools singleton: onController codes for taps on the bar and the delete icon, and
 * musicListener.changedState for play, pause and seek. Player state comes back through
 * changedState, and initView registers this view as that callback. View updates from callbacks are
 * posted to the UI thread with ThreadManager. The same state is also sent to
 * AudioPlayerFragment.mWebView as JavaScript calls. The isPlaying flag decides whether the
 * right-hand control sends Paused or Playing.
 */
package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment;
import com.jalnorio.wtyvideoplayerkit.utils.ImageLoaderUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;
import com.jalnorio.wtyvideoplayerkit.widget.CircleProgressBar;

public class JalnorioAudioView extends RelativeLayout implements View.OnClickListener,MusicCallbackToView {
    private static final String TAG = "JalnorioAudioView";

    private Context mContext;
    private RelativeLayout relativeLayout;
    private RelativeLayout mRootView;
    private ImageView mIv_delete;
    private ImageView mIv_pic;
    private TextView mTv_title;
    private TextView mTv_time;
    private RelativeLayout mRl_right;
    private ImageView mIv_play;
    private AudioPlayBean.DataBean info;
    /**
     * Starts as true, so the first tap on the right-hand control sends Paused even before any
     * Playing state has arrived.
     */
    private boolean isPlaying = true;
    private CircleProgressBar mPb_duration;
    private int playState;
    public JalnorioAudioView(Context context) {
        super(context);
        initView(context);
    }

    public JalnorioAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JalnorioAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors route here. The layout is inflated into this view only while
     * mRootView is null, and the view then registers itself as the Tools music view callback.
     */
    public void initView(Context context) {
        mContext = context;
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(R.layout.mo_wtyvideoplayerkit_audio_view_layout, this);
        }
        mIv_delete = (ImageView) mRootView.findViewById(R.id.iv_audio_delete);
        relativeLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_media_view);
        mIv_pic = (ImageView) mRootView.findViewById(R.id.iv_audio_pic);
        mTv_title = (TextView) mRootView.findViewById(R.id.tv_audio_title);
        mTv_time = (TextView) mRootView.findViewById(R.id.tv_audio_time);
        mRl_right = (RelativeLayout) mRootView.findViewById(R.id.rl_audio_right);
        mIv_play = (ImageView) mRootView.findViewById(R.id.iv_audio_play);
        mPb_duration = (CircleProgressBar) mRootView.findViewById(R.id.pb_audio_duration);
        mIv_delete.setOnClickListener(this);
        mRl_right.setOnClickListener(this);
        relativeLayout.setEnabled(true);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bar body sends controller code 20006 with an empty bundle.
                Tools.getInstance().listener.onController(20006,new Bundle());
            }
        });
        Tools.getInstance().setMusicCallViewListener(JalnorioAudioView.this);
    }

    /**
     * 传递播放标题和图片路径等等信息
     *
     * @param bundle
     */
    public void setBundleInfo(Bundle bundle) {
        try {
            // Expects a Serializable DataBean under "play_info". Any exception, such as a null
            // bundle or a failed cast, is only printed.
            info = (AudioPlayBean.DataBean) bundle.getSerializable("play_info");
            if (info != null) {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        // info is checked again because the post runs later, after a Playing
                        // callback may have replaced it.
                        if (mTv_title != null && info != null) {
                            mTv_title.setText(info.getTitle()); //标题
                            ImageLoaderUtil.showImage((Activity) mContext, mIv_pic, info.getImageURL(), R.mipmap.default_bg);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_audio_delete) {
            Tools.getInstance().listener.onController(20003, new Bundle());
        } else if (id == R.id.rl_audio_right) {
            // The choice uses isPlaying but does not change it; the flag changes only when the
            // player reports Paused or Playing back through changedState.
            if (isPlaying) {
                Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
                mIv_delete.setVisibility(VISIBLE);
                mIv_play.setImageLevel(1);
                if (AudioPlayerFragment.mWebView!= null) {
                    // The web page gets 0 for paused and 1 for playing, the reverse of the image
                    // levels used here.
                    AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerBtnStatusKit(0)");
                }
            } else {
                Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
                mIv_delete.setVisibility(GONE);
                mIv_play.setImageLevel(0);
                if (AudioPlayerFragment.mWebView!= null) {
                    AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerBtnStatusKit(1)");
                }
            }
        }
    }

    /**
     * 播放器播放状态
     *
     * @param tag
     * @param bundle
     */
    @Override
    public void changedState(MusicCallbackToView.MusicPlayState tag, Bundle bundle) {
        switch (tag) {
            case Prepared:
                // getLong yields 0 when "duration" is missing, so the time label then shows the
                // formatted zero and the progress is reset to 0.
                final Long totalTime = bundle.getLong("duration");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(GONE);
                        mTv_time.setText(StringUtils.secondForTime(totalTime));
                        mPb_duration.setProgress(0);
                        if (AudioPlayerFragment.mWebView!= null) {
                            AudioPlayerFragment.mWebView.loadUrl("javascript:audioPlayerTotalTimeKit("+String.valueOf(totalTime)+")");
                        }
                    }
                });
                break;
            case Playing:
                isPlaying = true;
                // info is replaced by the "INFO" extra; when that is null, the old title and
                // picture stay on screen.
                info = (AudioPlayBean.DataBean) bundle.getSerializable("INFO");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(View.GONE);
                        mIv_play.setImageLevel(0);
                        if (info != null) {
                            mTv_title.setText(info.getTitle());
                            ImageLoaderUtil.showImage((Activity) mContext, mIv_pic, info.getImageURL(), R.mipmap.default_bg);
                        }
                    }
                });

                break;
            case Paused:
                isPlaying = false;
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(VISIBLE);
                        mIv_play.setImageLevel(1);
                    }
                });
                break;
            case Stoped:
                isPlaying = false;
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mIv_delete.setVisibility(VISIBLE);
                        mIv_play.setImageLevel(1);
                    }
                });
                break;
            case UpdateSeekbar:
                try {
                    final String title = bundle.getString("title");
                    final Long duration = bundle.getLong("duration");
                    final Long currentPosition = bundle.getLong("currentPosition");
                    final int progress ;
                    // The zero-duration case is kept apart to avoid dividing by zero. Otherwise
                    // the progress is a percentage: currentPosition 30 with duration 120 gives
                    // 100*30/120 = 25.
                    if(duration == 0){
                        progress = 0;
                    }else{
                        progress = (int) ((100 * currentPosition) / duration);
                    }
                    final String status = bundle.getString("status");
                    ThreadManager.postTaskToUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            // The status strings "playing" and "paused" resync the icon and flag.
                            // Any other status, including null, sends a Playing command to the
                            // player.
                            if(TextUtils.equals(status,"playing")){
                                mIv_play.setImageLevel(0);
                                isPlaying = true;
                            }else if(TextUtils.equals(status,"paused")) {
                                mIv_play.setImageLevel(1);
                                isPlaying = false;
                            }else{
                                if(Tools.getInstance().musicListener != null)
                                    Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
                            }
                            // The title, time and progress are refreshed on every seek-bar update,
                            // whatever the status is.
                            mTv_title.setText(title);
                            mTv_time.setText(StringUtils.secondForTime(duration));
                            mPb_duration.setProgress(progress);
                        }
                    });
                } catch (ArithmeticException e){
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Unlike the callbacks, startAudio and pauseAudio change the views on the calling thread, and
     * they leave isPlaying as it is until the player reports back.
     */
    public void startAudio() {
        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
        mIv_delete.setVisibility(GONE);
        mIv_play.setImageLevel(0);
    }

    public void pauseAudio() {
        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
        mIv_delete.setVisibility(VISIBLE);
        mIv_play.setImageLevel(1);

    }

    public void release() {
    }

    /**
     * The position is sent as a decimal string under "progress", together with the Seekbar state.
     */
    public void seekTo(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("progress", String.valueOf(position));
        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Seekbar, bundle);
    }

}
