/*
 * A fragment that inflates a video surface with its own controller bar, chooses one of three
 * player views from the source URL, and drives it from taps, swipes, a seek bar, popup menus and
 * connectivity broadcasts. A second instance can be linked through setBindVideo, and play, pause,
 * seek, replay, rate and quality changes are mirrored onto it. A repeating timer can also seek
 * that peer to this player's position. A MessageHandler keeps the bar and time labels in step
 * while they are visible and hides the controls after a delay. Player callbacks reach
 * playerViewListener, which updates the overlays and forwards each event to a static
 * SFPMediaPlayerListener.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.VideoToastUtils;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel;
import com.jalnorio.wtyvideoplayerkit.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;
import com.jalnorio.wtyvideoplayerkit.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioAliPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioJSONPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMp4PlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OrientationHelper's listener, so the sensor angle delivered to onOrientationChanged
 * can change the activity's requested orientation while auto-rotate is enabled.
 */
public class JalnorioMediaPlayerCommonFragment extends Fragment implements OrientationHelper.OnOrientationChangeListener {
    private static final String TAG = "JalnorioMediaPlayerCommonFragment_studio";
    /**
     * Static, so one value is shared by every instance. initViews sets it from Wi-Fi or the
     * ALLOWSWITCH preference, and a tap on the no-Wi-Fi overlay sets it true. In small-window mode
     * a tap may expand the window only when this flag or cache mode is set.
     */
    public static boolean canZoom = false;
    /**
     * Static, so the listener set through setSFPMediaPlayerListener on any instance replaces the
     * one for all instances. Every callback in playerViewListener forwards to it when it is not
     * null.
     */
    private static SFPMediaPlayerListener mPlayerViewListener;
    public LinearLayout mLandscape_btn;
    public LinearLayout mRight_controller;
    public View mMediaControllerView;
    public NoWifiCallBack callBack;
    public FrameLayout mRootView;
    public View mRlCommon_top;
    /**
     * Invoked from onPause, so the host can save learning time each time the fragment leaves the
     * foreground.
     */
    public SaveLearnTime learnTime;

    /**
     * Receives the new position in whole seconds, as a string, after a horizontal swipe seek ends
     * in the touch listener.
     */
    public SetStartTime setStartTime;
    public ScreenLoackCallBack screenLoackCallBack;
    public String sub;
    /**
     * Copied from the isScreenVideo argument of play. It is written into the callback logs and
     * gates the peer-sync task in startTaskRecord.
     */
    protected boolean isTeacherScreen = false;
    /**
     * True while a horizontal swipe is under way. onProgressChanged then skips drawing watched
     * segments and skips progressChanged on saveRecordInterface, so swipe previews are not
     * recorded.
     */
    protected boolean isTouchMoving = false;

    // 底部进度条
    private ProgressBar mProgress;
    private ImageButton mPlayPauseButton;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * 播放器自定义view
     */
    private SurfaceView json_surface_view;
    private SurfaceView ali_surface_view;
    private VideoView mp4_surface_view;

    /**
     * Static and shared by all instances. The lock button toggles it. While it is set, swipes and
     * double taps are ignored, a small-window tap does not expand, and a portrait sensor reading
     * does not rotate. onConfigurationChanged clears it whenever the configuration is not
     * landscape.
     */
    private static boolean screenIsLock = false;

    /**
     * In onPrepared on Wi-Fi, autostart needs this flag and the peer's flag both true;
     * setAutoStart writes it.
     */
    private boolean mPlayWhenReady = true;
    private boolean mOnlyUseWifi = true;

    private View mLoadingView;

    private TextView mDownloadSpeed;

    private View mBackGroundView;

    /**
     * initViews starts it as the mp4 view. initBeforePlay replaces it when the URL needs a
     * different view class and attaches playerViewListener to the new instance. Callers must not
     * keep an old reference across a type change.
     */
    protected JalnorioMediaPlayerView mPlayerView;

    private boolean isFullScreen;

    /**
     * The peer fragment whose player is started, paused, sought and switched alongside this one.
     * Several handlers dereference it without a null check, so pairs are expected to be linked
     * both ways before playback starts.
     */
    private JalnorioMediaPlayerCommonFragment bindVideo;

    private int parentViewId;

    /**
     * When false, showMediaController shows nothing and the non-drag branch of the root touch
     * listener ignores every gesture.
     */
    private boolean isControlShow = true;

    /**
     * The point of the last move that was handled. Moves below the swipe threshold leave it
     * untouched, so small movements add up until one axis passes the threshold.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * Only has an effect if called before initBeforePlay creates a JSON player view, because the
     * text view is handed over only at creation.
     */
    public void setTV_SubTitle(StrokeTextView subTitle) {
        this.tv_subtitle = subTitle;
    }

    private StrokeTextView tv_subtitle;

    public boolean isCanDrag() {
        return isCanDrag;
    }

    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
    }

    /**
     * Small-window mode. Touches drag the whole root view instead of seeking or changing volume,
     * and the no-Wi-Fi overlay and the replay icon are suppressed.
     */
    private boolean isCanDrag = false;
    /**
     * Set once a small-window move goes past 20 px from the down point. ACTION_UP with it still
     * false counts as a tap.
     */
    private boolean isDraging = false;
    /**
     * True while the seek bar is tracked or a horizontal swipe runs. setProgress then returns 0
     * without touching the views, and the progress loop in MessageHandler does not reschedule
     * itself.
     */
    private boolean mDragging;
    private View.OnTouchListener mOnTouchListener;

    public JalnorioMediaPlayerCommonFragment getBindVideo() {
        return bindVideo;
    }

    public void setBindVideo(JalnorioMediaPlayerCommonFragment bindVideo) {
        this.bindVideo = bindVideo;
    }

    /**
     * Cleared by setVideoPath and onBuffering and set by onPrepared. The peer reads it in its own
     * onPrepared, so on Wi-Fi the pair starts only when the second one becomes ready.
     */
    private boolean isPreparedForPlayer;

    private boolean thumbIsShow = true;
    private boolean chapterIsShow = true;

    /**
     * Set only by a tap on the no-Wi-Fi overlay. From then on, play, onPrepared, onBuffering and
     * the network receiver treat mobile data as permitted.
     */
    private boolean userIsClick = false;

    /**
     * Time of the last ACTION_DOWN that was not part of a double tap. A second down within 500 ms
     * toggles play and pause.
     */
    private long exitTime = 0l;
    /**
     * Pixel distance one axis must exceed, measured from the last handled point, before a move
     * counts as a vertical or horizontal swipe.
     */
    private int threshHold = 54;
    private int current_volume = -1;
    private float current_brightness = -1;
    /**
     * Holds volume steps not yet applied. Fractions build up across calls until more than one
     * whole step has gathered.
     */
    private float volume_changed = 0;
    private float light_changed = 0;
    private FrameLayout light_frame;
    private FrameLayout vol_frame;
    private ProgressBar light_pb;
    private ProgressBar vol_pb;
    /**
     * The last orientation bucket that was acted on: 0, 90, 270 or ORIENTATION_UNKNOWN. It stops
     * the same rotation request from being repeated for every sensor reading.
     */
    private int mOrientation = 0;
    /**
     * Height in dp. It is converted to pixels to cap the small window's top margin while the
     * screen is in portrait.
     */
    private double height = 202.00;
    /**
     * Index into the speeds array of the speed popup, 1.0 by default. It picks the highlighted row
     * when no speed has been saved.
     */
    int speedPosition = 1;
    boolean isFromUser = false;

    private TextView tv_left;
    private TextView tv_right;

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * The percent argument is a fraction of the maximum volume. For example, with mMaxVolume 15
     * and percent 0.05, 0.75 steps are held and nothing changes. The next equal call brings the
     * total to 1.5, so the volume becomes current + 1 and the held value resets to 0, dropping the
     * 0.5 remainder.
     */
    public void changeVolumeSlide(float percent) {
        current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volume_changed += mMaxVolume * percent;

        // Includes the fractional part, so the bar can move before the stream volume does. The
        // value is then clamped to 0..100.
        int current_progress = (int) (((volume_changed + current_volume) * 100.0f) / mMaxVolume);

        if (current_progress > 100) {
            current_progress = 100;
        } else if (current_progress < 0) {
            current_progress = 0;
        }

        if (Math.abs(volume_changed) > 1.0f) {

            int index = (int) volume_changed + current_volume;
            vol_frame.setVisibility(View.VISIBLE);
            vol_pb.setVisibility(View.VISIBLE);

            // The stream index is clamped to 0..mMaxVolume. At the lower end the bar shows 1
            // instead of 0.
            if (index > mMaxVolume) {
                vol_pb.setProgress(100);
                index = mMaxVolume;
            } else if (index < 0) {
                vol_pb.setProgress(1);
                index = 0;
            } else {
                vol_pb.setProgress(current_progress);
            }

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

            volume_changed = 0;
        }

    }

    /**
     * Adds percent to the window's own brightness and clamps the result to 0.01..1. For example,
     * 0.5 plus 0.04 gives 0.54 and a bar at 54. The change applies to this window only, not to the
     * system setting.
     */
    public void changeBrightnessSlide(float percent) {

        Activity activity = getActivity();

        current_brightness = activity.getWindow().getAttributes().screenBrightness;

        // -1 is BRIGHTNESS_OVERRIDE_NONE, meaning the window follows the system level. That level
        // is not read here, so 0.5 is taken as the starting point.
        if (current_brightness == -1) {
            current_brightness = 0.5f;
        }

        WindowManager.LayoutParams lpa_light = activity.getWindow().getAttributes();
        lpa_light.screenBrightness = current_brightness + percent;

        int current_progress = (int) (lpa_light.screenBrightness * 100);

        light_frame.setVisibility(View.VISIBLE);
        light_pb.setVisibility(View.VISIBLE);

        if (lpa_light.screenBrightness > 1.0f) {
            lpa_light.screenBrightness = 1.0f;
            light_pb.setProgress(100);
        } else if (lpa_light.screenBrightness < 0.01f) {
            lpa_light.screenBrightness = 0.01f;
            light_pb.setProgress(1);
        } else {
            light_pb.setMax(100);
            light_pb.setProgress(current_progress);
        }

        activity.getWindow().setAttributes(lpa_light);

    }

    /**
     * Called on every ACTION_UP, so the volume and brightness indicators stay visible only while
     * the finger is down.
     */
    public void hideAutoImage() {
        light_frame.setVisibility(View.INVISIBLE);
        light_pb.setVisibility(View.INVISIBLE);
        vol_frame.setVisibility(View.INVISIBLE);
        vol_pb.setVisibility(View.INVISIBLE);
    }

    private ImageView mIvReplay;
    private ImageView mIvMini_screen;
    private ImageView mIvThumbs;
    private ImageView mIvChapter;
    private ImageView mIvLock_screen;
    private LinearLayout mLock_screen;

    private ImageButton mFullScreen;

    private TextView mTvResolution;
    private TextView mTvRatio;

    private RelativeLayout mRlChapter;
    private RelativeLayout mRlThumbs;

    private ImageButton mPlayNext;

    private boolean isJson;

    private boolean isM3U8;

    private RelativeLayout mRl_notWifiStatu;
    private TextView tv_wifi_set;

    /**
     * One builder is shared by all time labels. stringForTime empties it before each format, so
     * each call returns only its own text.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    private TextView mTvCommon_title;

    /**
     * Position saved before the no-Wi-Fi overlay reloads the source, or when a connectivity
     * broadcast arrives, so playback can seek back to it.
     */
    private int currentPosition;

    private FullScreenHandler mFullScreenHandler;

    private SeekToHandler mSeekToHandler;

    private PlayNextHandler mPlayNextListener;


    /**
     * What values handled: 1 refreshes the loading text, 2 runs the progress loop, 3 hides the
     * controls, 4 starts playback. onCreate replaces this instance with a new one.
     */
    private MessageHandler mHandler = new MessageHandler(this);

    private BufferingUpdateHandler mBufferingUpdateHandler;

    private SeekBar.OnSeekBarChangeListener mSeekListener;

    private AudioManager mAudioManager;
    private int mMaxVolume;

    private Activity mActivity;
    private OrientationHelper mOr;

    private SubtitleView sanfenping_subtitle_ali;
    private SFPbtnOnClickListener sfpbtnOnClickListener;

    private View re_subtitle_ali_re;
    private FrameLayout fl_left;
    private FrameLayout fl_right;

    private StrokeTextView tv_test;
    private StrokeTextView tv_test_full;

    private NetWorkBroadCastReceiver mReceiver;

    /**
     * startTaskRecord replaces this task each time a source is set. The timer is created once and
     * cancelled in onDestroy.
     */
    private TimerTask taskRecord;
    private Timer timerRecord;

    /**
     * 构造
     */

    public JalnorioMediaPlayerCommonFragment() {
        LayoutInflater inflater;
        if (getActivity() == null) {
            inflater = (LayoutInflater) BaseConstants.mainActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_common_fragment, null, false);
        initViews();
        initEvents();
    }

    /**
     * Integer arithmetic keeps at most two decimals, truncated. For example, 1,234,567 gives
     * "1.23MB/s" and 1500 gives "1.5KB/s". Exactly 1,000,000 falls into the KB branch as
     * "1000.0KB/s".
     */
    static String getSpeedStr(long speed) {
        if (speed > 1000000) {
            return speed * 100 / 1000 / 1000 / 100.0 + "MB/s";
        } else if (speed > 1000) {
            return speed * 100 / 1000 / 100.0 + "KB/s";
        } else {
            return speed + "B/s";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the handler and formatter created at field initialization, so later messages
        // and time strings go through these new instances.
        mHandler = new MessageHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetWorkBroadCastReceiver();
        ContextUtils.getContext(JalnorioMediaPlayerCommonFragment.this.getActivity()).registerReceiver(mReceiver, filter);
        mActivity = (Activity) ContextUtils.getContext(JalnorioMediaPlayerCommonFragment.this.getActivity());
        mOr = new OrientationHelper(ContextUtils.getContext(JalnorioMediaPlayerCommonFragment.this.getActivity()));
        mOr.enable();
        mOr.setOnOrientationChangeListener(this);

        mAudioManager = (AudioManager) JalnorioMediaPlayerCommonFragment.this.getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isPlaying() {
        return mPlayerView.isPlaying();
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        mFullScreenHandler = fullScreenHandler;
    }

    public void setSeekToHandler(SeekToHandler seekToHandler) {
        mSeekToHandler = seekToHandler;
    }

    public void setPlayNextHandler(PlayNextHandler playNextListener) {
        mPlayNextListener = playNextListener;
    }

    /**
     * Passed as the last argument to the player view's setVideoPath on every load, so it must be
     * set before play is called.
     */
    public void setSubTitle(String sub) {
        this.sub = sub;
    }

    /**
     * initViews overwrites this field with the view from the layout, so a custom view survives
     * only if set after onCreateView.
     */
    public void SetCustomSubTitle(SubtitleView sanfenping_subtitle_ali) {
        this.sanfenping_subtitle_ali = sanfenping_subtitle_ali;
    }

    @SuppressLint("WrongViewCast")
    public void initViews() {
        if (mRootView != null) {
            mRootView.setOnTouchListener(mOnTouchListener);
            json_surface_view = mRootView.findViewById(R.id.json_surface_view);
            ali_surface_view = mRootView.findViewById(R.id.ali_surface_view);
            mp4_surface_view = mRootView.findViewById(R.id.mp4_surface_view);
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = mRootView.findViewById(R.id.download_speed);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            mBackGroundView.setVisibility(View.VISIBLE);
            mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
            mEndTime = mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = mRootView.findViewById(R.id.mediacontroller_time_current);
            mPlayPauseButton = mRootView.findViewById(R.id.mediacontroller_play_pause);
            mProgress = mRootView.findViewById(R.id.mediacontroller_seekbar);
            mFullScreen = mRootView.findViewById(R.id.mediacontroller_fullscreen);
            mSeekInfo = mRootView.findViewById(R.id.seekInfo);
            mPlayNext = mRootView.findViewById(R.id.mediacontroller_play_next);
            progressPaint = mRootView.findViewById(R.id.progress_sfp);
            // The default player view, used until initBeforePlay sees a URL that needs a JSON view
            // or an m3u8/mp4 view.
            mPlayerView = new JalnorioMp4PlayerView(JalnorioMediaPlayerCommonFragment.this.getActivity(), mp4_surface_view);
            mRlCommon_top = mRootView.findViewById(R.id.rl_common_top);
            mTvCommon_title = mRootView.findViewById(R.id.tv_common_title);
            mIvReplay = mRootView.findViewById(R.id.iv_replay);
            mIvChapter = mRootView.findViewById(R.id.iv_chapter);
            mIvMini_screen = mRootView.findViewById(R.id.iv_mini_screen);
            mIvThumbs = mRootView.findViewById(R.id.iv_thumbs);
            mRight_controller = mRootView.findViewById(R.id.ll_right_controller);
            mLandscape_btn = mRootView.findViewById(R.id.ll_landscape_btn);
            mTvRatio = mRootView.findViewById(R.id.tv_ratio);
            mTvResolution = mRootView.findViewById(R.id.tv_resolution);
            if (BaseConstants.isCache) {
                mTvResolution.setText("本地");
            }
            // canZoom is recomputed every time the views are bound, so a later change of network
            // is reflected only after the next initViews or an overlay tap.
            if (MCNetwork.isWifiContected(ContextUtils.getContext(JalnorioMediaPlayerCommonFragment.this.getActivity())) ||
                    SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                canZoom = true;
            } else {
                canZoom = false;
            }
            mRlChapter = mRootView.findViewById(R.id.rl_chapter);
            mRlThumbs = mRootView.findViewById(R.id.rl_thumbs);
            sanfenping_subtitle_ali = mRootView.findViewById(R.id.subtitle_ali_whatycommon);
            tv_test = mRootView.findViewById(R.id.tv_test);
            tv_test_full = mRootView.findViewById(R.id.tv_test_full);
            re_subtitle_ali_re = mRootView.findViewById(R.id.subtitle_ali_re);
            fl_left = mRootView.findViewById(R.id.left_frame);
            fl_right = mRootView.findViewById(R.id.right_frame);
            tv_left = mRootView.findViewById(R.id.left_tv);
            tv_right = mRootView.findViewById(R.id.right_tv);
            light_frame = mRootView.findViewById(R.id.light_frame);
            vol_frame = mRootView.findViewById(R.id.vol_frame);
            light_pb = mRootView.findViewById(R.id.light_pb);
            vol_pb = mRootView.findViewById(R.id.vol_pb);
            mLock_screen = mRootView.findViewById(R.id.lock_screen);
            mIvLock_screen = mRootView.findViewById(R.id.iv_lock_screen);
            mRl_notWifiStatu = mRootView.findViewById(R.id.rl_notWifiStatu);
            tv_wifi_set = mRootView.findViewById(R.id.tv_wifi_set);
            // The no-Wi-Fi overlay starts hidden. play, the receiver and the overlay tap handler
            // are the only code that changes it.
            mRl_notWifiStatu.setVisibility(View.GONE);
            tv_wifi_set.setVisibility(View.GONE);
        }
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_common_fragment, container, false);
        initViews();
        initEvents();
        themeColor = com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "THEMECOLOR", "");
        return mRootView;
    }

    public void setScreenLoackCallBack(ScreenLoackCallBack screenLoackCallBack) {
        this.screenLoackCallBack = screenLoackCallBack;
    }

    /**
     * The play button's drawable level is saved first because swapping the background resets it;
     * restoring it keeps the play or pause icon unchanged. Landscape uses a 45dp bar and the
     * landscape button row, portrait a 35dp bar and the fullscreen button.
     */
    public void updateControlView(boolean fullScreen) {

        final Drawable background = mPlayPauseButton.getBackground();

        final int backgroundLevel = background.getLevel();

        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();

        if (fullScreen) {
            mFullScreen.setVisibility(View.GONE);
            mLandscape_btn.setVisibility(View.VISIBLE);
            // For non-JSON sources the rate label is always reset to "1.0X", because 1.0f + "X"
            // prints as 1.0. The resolution comes from the saved __currentDefination, or 本地 in
            // cache mode.
            if (!isJsonPlayUrl()) {
                mTvRatio.setText(1.0f + "X");
                if (!TextUtils.isEmpty(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "__currentDefination", "流畅"))) {
                    if (!BaseConstants.isCache) {
                        mTvResolution.setText(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "__currentDefination", "流畅"));
                    } else {
                        mTvResolution.setText("本地");
                    }
                } else {
                    if (!BaseConstants.isCache) {
                        mTvResolution.setText("流畅");
                    } else {
                        mTvResolution.setText("本地");
                    }
                }
            } else {
                // The JSON player reads its speed and resolution labels from json__speed and
                // json__currentDefination, falling back to 1.0X and 高清 when these are empty.
                if (!TextUtils.isEmpty(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__speed", ""))) {
                    mTvRatio.setText(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__speed", "") + "X");
                } else {
                    mTvRatio.setText(1.0f + "X");
                }
                if (!TextUtils.isEmpty(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__currentDefination", ""))) {
                    mTvResolution.setText(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__currentDefination", "高清"));
                } else {
                    mTvResolution.setText("高清");
                }
            }
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
            mFullScreen.setImageResource(R.mipmap.restore);
            params.height = (int) ContextUtils.getContext(JalnorioMediaPlayerCommonFragment.this.getActivity()).getResources()
                    .getDimension(R.dimen.player_45_dp);
            // The next button stays GONE either way. Only its click target is refreshed while a
            // PlayNextHandler is present.
            if (mPlayNextListener != null) {
                mPlayNext.setVisibility(View.GONE);
                mPlayNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayNextListener.playNext();
                    }
                });
            }
        } else {
            mFullScreen.setVisibility(View.VISIBLE);
            mLandscape_btn.setVisibility(View.GONE);
            mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
            mFullScreen.setImageResource(R.mipmap.fullscreen);
            params.height = (int) ContextUtils.getContext(JalnorioMediaPlayerCommonFragment.this.getActivity()).getResources()
                    .getDimension(R.dimen.player_35_dp);
            mPlayNext.setVisibility(View.GONE);
        }
        mMediaControllerView.setLayoutParams(params);
        mPlayPauseButton.getBackground().setLevel(backgroundLevel);
    }

    /**
     * Drawable level 1 shows the playing state and 0 the paused state; updateControlView keeps
     * whichever level is current.
     */
    public void updatePausePlay() {
        if (mPlayerView.isPlaying()) {
            mPlayPauseButton.getBackground().setLevel(1);
        } else {
            mPlayPauseButton.getBackground().setLevel(0);
        }
    }

    public int getMediaControllerHeight() {
        return mMediaControllerView.getMeasuredHeight();
    }

    /**
     * The cast binds before the division, so timeMs is narrowed to int first. For example,
     * 3,725,000 ms gives 3725 s and "1:02:05", while 65,000 ms gives "01:05" because the hours
     * field is dropped when it is zero.
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter
                .format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns 0 without updating anything while dragging. When a peer exists and this player
     * reports 0, the peer's position is shown instead. The bar works in thousandths: 30,000 ms of
     * 120,000 gives 250. A duration of 0 leaves the bar alone but still writes both labels.
     */
    private long setProgress() {
        long position;
        if (mPlayerView == null || mDragging) {
            return 0;
        }

        if (bindVideo != null && bindVideo.getVideoView() != null) {
            if (mPlayerView.getCurrentPosition() == 0) {
                position = bindVideo.getVideoView().getCurrentPosition();
            } else {
                position = mPlayerView.getCurrentPosition();
            }
        } else {
            position = mPlayerView.getCurrentPosition();
        }
        long duration = mPlayerView.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                long pos = 1000 * position / duration;
                mProgress.setProgress((int) pos);
            }
        }
        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    public void hideMediaController() {
        if (mMediaControllerView != null) {
            mMediaControllerView.setVisibility(View.INVISIBLE);
        }
        if (mRlCommon_top != null) {
            mRlCommon_top.setVisibility(View.INVISIBLE);
        }
        if (mRight_controller != null) {
            mRight_controller.setVisibility(View.INVISIBLE);
        }
        // The lock button is hidden with the rest, so in locked mode it reappears only through
        // showMediaController.
        if (mLock_screen != null && mLock_screen.getVisibility() != View.GONE) {
            mLock_screen.setVisibility(View.GONE);
        }
    }

    public boolean mediaControlIsShow() {
        return mMediaControllerView != null
                && mMediaControllerView.getVisibility() == View.VISIBLE;
    }

    /**
     * While the screen is locked, only the lock button is shown, and message 3 hides it again
     * after 3 seconds.
     */
    public void showMediaController() {
        if (!screenIsLock) {
            showMediaController(3000);
        } else {
            if (mLock_screen != null) {
                mLock_screen.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(3, 3000);
            }
        }
    }

    /**
     * Any pending hide is removed before a new one is queued, so each call restarts the countdown;
     * a timeout of 0 keeps the controls up. Message 2 starts the progress loop. The top bar, the
     * side column and the lock button appear only in landscape.
     */
    public void showMediaController(int timeout) {
        if (isControlShow) {
            if (mMediaControllerView != null) {
                mMediaControllerView.setVisibility(View.VISIBLE);
            }
            if (mRight_controller != null && isFullScreen()) {
                if (mRlCommon_top != null) {
                    mRlCommon_top.setVisibility(View.VISIBLE);
                }
                mRight_controller.setVisibility(View.VISIBLE);
                if (chapterIsShow) {
                    mRlChapter.setVisibility(View.VISIBLE);
                } else {
                    mRlChapter.setVisibility(View.GONE);
                }
                if (thumbIsShow) {
                    mRlThumbs.setVisibility(View.VISIBLE);
                } else {
                    mRlThumbs.setVisibility(View.GONE);
                }
            }
            if (mLock_screen != null && mLock_screen.getVisibility() != View.VISIBLE && isFullScreen()) {
                mLock_screen.setVisibility(View.VISIBLE);
            }
            setProgress();
            updatePausePlay();
            mHandler.removeMessages(3);
            mHandler.sendEmptyMessage(2);
            if (timeout != 0) {
                mHandler.sendEmptyMessageDelayed(3, timeout);
            }
        }
    }

    /**
     * Assumes the title sits in a RelativeLayout. On notch screens a 17 px top margin is set; the
     * value is in pixels, since layout margins are in pixels.
     */
    public void setmTopTitle(String title) {
        if (mTvCommon_title != null) {
            mTvCommon_title.setText(title);
            if (AndroidLiuHaiUtils.hasNotchScreen(getActivity())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCommon_title.getLayoutParams();
                layoutParams.topMargin = 17;
                mTvCommon_title.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (mActivity != null && !mActivity.isFinishing()) {
            try {
                int isRotation = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                if (isRotation == 0) { //此处说明用户关闭了自动旋转切换权限
                    return;
                }

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // lastOrientation equals mOrientation at each check below, so every branch fires only
            // when the bucket changes. For example, 95 after 0 requests reverse landscape once; a
            // following 92 does nothing.
            int lastOrientation = mOrientation;
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                // Recording UNKNOWN means the next valid reading counts as a change and triggers
                // its rotation again.
                mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
            } else if (orientation <= 350 && orientation >= 10) {
                if (orientation > 80 && orientation < 100) {
                    int o = mActivity.getRequestedOrientation();
                    if ((o != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || lastOrientation != 90) && mOrientation != 90) {
                        mOrientation = 90;
                        onOrientationReverseLandscape(mActivity);
                    }
                } else if (orientation > 260 && orientation < 280) {
                    int o = mActivity.getRequestedOrientation();
                    if ((o != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || lastOrientation != 270) && mOrientation != 270) {
                        mOrientation = 270;
                        onOrientationLandscape(mActivity);
                    }
                }
            } else {
                //竖屏的判断
                int o = mActivity.getRequestedOrientation();
                if ((o != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || lastOrientation != 0) && mOrientation != 0) {
                    mOrientation = 0;
                    onOrientationPortrait(mActivity);
                }
            }
        }
    }

    //获取当前是否全屏
    public boolean isFullScreen() {
        if (getActivity() == null) {
            return BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //判断当前播放为json播放

    public boolean isJsonPlayUrl() {
        return isJson;
    }

    public boolean isM3U8PlayUrl() {
        return isM3U8;
    }

    /**
     * The query string is removed before the suffix check, so "a/b.m3u8?t=1" is tested as
     * "a/b.m3u8". A .json URL, or a null URL with a runner, selects the JSON view; a URL ending in
     * m3u8 or .mp4 selects the other. A new view is built only when the current one has a
     * different class, so loading the same type again reuses it.
     */
    public void initBeforePlay(String sourceUrl, JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner) {
        if (sourceUrl != null && sourceUrl.contains("?")) {
            sourceUrl = sourceUrl.substring(0, sourceUrl.indexOf("?"));
        }
        if ((sourceUrl != null && sourceUrl.endsWith(".json")) || (sourceUrl == null && jalnorioSegDownloadTaskRunner != null)) {
            isJson = true;
            isM3U8 = false;
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioJSONPlayerView)) {
                mPlayerView = new JalnorioJSONPlayerView(JalnorioMediaPlayerCommonFragment.this.getActivity(), json_surface_view);
                // BaseConstants.isSubtitleAttached is process-wide, so a subtitle view is attached to only the
                // first player created while it is false.
                if (tv_subtitle != null && !BaseConstants.isSubtitleAttached) {
                    mPlayerView.setTV_Sub(tv_subtitle);
                    BaseConstants.isSubtitleAttached = true;
                }
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            json_surface_view.setVisibility(View.VISIBLE);
            mp4_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.GONE);
            mRootView.setOnTouchListener(mOnTouchListener);
        } else if (sourceUrl.endsWith("m3u8") || sourceUrl.endsWith(".mp4")) {
            isJson = false;
            isM3U8 = true;
            if (mPlayerView == null || !(mPlayerView instanceof JalnorioAliPlayerView)) {
                mPlayerView = new JalnorioAliPlayerView(JalnorioMediaPlayerCommonFragment.this.getActivity(), ali_surface_view);
                if (sanfenping_subtitle_ali != null && !BaseConstants.isSubtitleAttached) {
                    BaseConstants.isSubtitleAttached = true;
                    mPlayerView.setAli_Subtitle(sanfenping_subtitle_ali);
                }
                ((JalnorioAliPlayerView) mPlayerView).setCallBack_sub(new JalnorioAliPlayerView.callBack_Sub() {
                    @Override
                    public void call_back_sub(int pos) {
                        sanfenping_subtitle_ali.seekTo(pos);
                        if (isFullScreen()) {
                            tv_test_full.setText(BaseConstants.sub);
                        } else {
                            tv_test.setText(BaseConstants.sub);
                        }
                    }
                });
                mPlayerView.setPlayerViewListener(playerViewListener);
            }
            json_surface_view.setVisibility(View.GONE);
            mp4_surface_view.setVisibility(View.GONE);
            ali_surface_view.setVisibility(View.VISIBLE);
            mRootView.setOnTouchListener(mOnTouchListener);
        }
    }

    public void preparePlay(String url, boolean isScreenVideo) {
        play(url, null, isScreenVideo);
    }

    public void preparePlayisCache(String url, JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner, boolean isScreenVideo) {
        play(url, jalnorioSegDownloadTaskRunner, isScreenVideo);
    }

    /**
     * Subtitles are raised first and the controller last, so the controller ends up on top of
     * them.
     */
    public void bringMediaControlToFront() {
        bringSubTitleViewToFont();
        if (mMediaControllerView != null) {
            mMediaControllerView.bringToFront();
        }
    }

    public void bringSubTitleViewToFont() {
        if (re_subtitle_ali_re != null) {
            if (sanfenping_subtitle_ali != null) {
                sanfenping_subtitle_ali.bringToFront();
            }
            re_subtitle_ali_re.bringToFront();
        }
    }

    /**
     * Shows only the subtitle view for the current orientation; onConfigurationChanged hides the
     * other one.
     */
    public void showSubView() {
        if (!isFullScreen() && tv_test != null) {
            tv_test.setVisibility(View.VISIBLE);
        }
        if (isFullScreen() && tv_test_full != null) {
            tv_test_full.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubView() {
        if (tv_test != null) {
            tv_test.setVisibility(View.GONE);
        }
        if (tv_test_full != null) {
            tv_test_full.setVisibility(View.GONE);
        }
    }

    /**
     * The same URL as before simply resumes both players. A new URL is loaded only if cache mode,
     * Wi-Fi, an overlay tap or the ALLOWSWITCH preference permits it. Otherwise the overlay is
     * shown (except in small-window mode) and nothing is loaded.
     */
    public void play(String sourceUrl, JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner, boolean isScreenVideo) {
        if (!TextUtils.isEmpty(sourceUrl)) {
            isTeacherScreen = isScreenVideo;
            if (playingUrl != null && playingUrl.equals(sourceUrl)) {
                mPlayerView.start();
                if (bindVideo != null && bindVideo.getVideoView() != null) {
                    bindVideo.getVideoView().start();
                }
            } else {
                // playingUrl is recorded even when loading is held back. This lets a later tap on
                // the no-Wi-Fi overlay load it through setVideoPath(JalnorioSegDownloadTaskRunner).
                playingUrl = sourceUrl;
                // The middle pair of tests reduces to userIsClick, because the Wi-Fi test before
                // it already covers the connected case.
                if (BaseConstants.isCache ||
                        MCNetwork.isWifiContected(getActivity())
                        || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)
                        || SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                    setVideoPath(sourceUrl, null);
                } else {
                    if (!userIsClick && !isCanDrag) {
                        if (!BaseConstants.isCache) {
                            mRl_notWifiStatu.setVisibility(View.VISIBLE);
                            tv_wifi_set.setVisibility(View.VISIBLE);
                        } else {
                            mRl_notWifiStatu.setVisibility(View.GONE);
                            tv_wifi_set.setVisibility(View.GONE);
                        }
                        hideMediaController();
                    }
                }
            }
        } else {
            isTeacherScreen = isScreenVideo;
            if (this.jalnorioSegDownloadTaskRunner != null && this.jalnorioSegDownloadTaskRunner.equals(jalnorioSegDownloadTaskRunner)) {
                mPlayerView.start();
                if (bindVideo != null && bindVideo.getVideoView() != null) {
                    bindVideo.getVideoView().start();
                }
            } else {
                if (BaseConstants.isCache ||
                        MCNetwork.isWifiContected(getActivity())
                        || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)
                        || SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                    this.jalnorioSegDownloadTaskRunner = jalnorioSegDownloadTaskRunner;
                    setVideoPath(sourceUrl, jalnorioSegDownloadTaskRunner);
                } else {
                    if (!userIsClick) {
                        setVideoPath(sourceUrl, jalnorioSegDownloadTaskRunner);
                        if (!isCanDrag) {
                            if (!BaseConstants.isCache) {
                                mRl_notWifiStatu.setVisibility(View.VISIBLE);
                                tv_wifi_set.setVisibility(View.VISIBLE);
                            } else {
                                mRl_notWifiStatu.setVisibility(View.GONE);
                                tv_wifi_set.setVisibility(View.GONE);
                            }
                            hideMediaController();
                        }
                    }
                }
            }
        }
    }

    public void setServices(String[] servers) {
        mPlayerView.setServers(servers);
    }

    /**
     * Order matters. The prepared flag is cleared first, and initBeforePlay runs before the path
     * is set because it may swap mPlayerView for another class. The peer-sync task is restarted
     * for the new source.
     */
    public void setVideoPath(String sourceUrl, JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner) {
        isPreparedForPlayer = false;
        mBackGroundView.setVisibility(View.GONE);
        initBeforePlay(sourceUrl, jalnorioSegDownloadTaskRunner);
        mPlayerView.setVideoPath(jalnorioSegDownloadTaskRunner, sourceUrl, sub);
        startTaskRecord();
    }

    /**
     * Reloads the recorded playingUrl with the given runner and does nothing when no URL has been
     * recorded. The overlay tap calls it with null.
     */
    public void setVideoPath(JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner) {
        if (!TextUtils.isEmpty(playingUrl)) {
            isPreparedForPlayer = false;
            mBackGroundView.setVisibility(View.GONE);
            initBeforePlay(playingUrl, jalnorioSegDownloadTaskRunner);
            mPlayerView.setVideoPath(jalnorioSegDownloadTaskRunner, playingUrl, sub);
            startTaskRecord();
        }
    }

    public void seekTo(int pos) {
        mPlayerView.seekTo(pos);
    }

    /**
     * The loading view is hidden so a spinner left by buffering does not stay over a paused frame.
     */
    public void pause() {
        mPlayerView.pause();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Enables the bar and the button that onError may have disabled, and marks playback as started
     * so later errors show a toast. The peer's player view is started directly, so the peer's own
     * controls are not re-enabled here.
     */
    public void start() {
        mProgress.setEnabled(true);
        isStart = true;
        mPlayPauseButton.setEnabled(true);
        mPlayerView.start();
        if (getBindVideo() != null) {
            getBindVideo().mPlayerView.start();
        }
    }

    public void stop() {
        isStart = false;
        mPlayerView.stop();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Progress and hide messages are removed before the player is released, so the handler does
     * not query a released view.
     */
    public void release() {
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mPlayerView.release();
    }

    /**
     * The replay icon is not shown in small-window mode.
     */
    public void setReplay() {
        if (mIvReplay.getVisibility() != View.VISIBLE && !isCanDrag) {
            mIvReplay.setVisibility(View.VISIBLE);
        }
    }

    public void removeReplay() {
        if (mIvReplay.getVisibility() == View.VISIBLE) {
            mIvReplay.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a URL. Setting seekTime to "0" also moves the start of the next watched
     * segment drawn on the bar to zero.
     */
    public void replay() {
        if (!TextUtils.isEmpty(playingUrl)) {
            if (sfpbtnOnClickListener != null) {
                sfpbtnOnClickListener.replay();
            }
            setSeekTime("0");
            mPlayerView.seekTo(0);
            start();
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.mPlayWhenReady = autoStart;
    }

    public JalnorioMediaPlayerView getVideoView() {
        return mPlayerView;
    }

    /**
     * The handler runs first; the controls then follow whatever the configuration reports at that
     * moment.
     */
    public void toggleFullScreen() {
        if (mFullScreenHandler != null) {
            mFullScreenHandler.afterToggleFullScreen(this);
        }
        updateControlView(isFullScreen());
    }

    public boolean isControlShow() {
        return isControlShow;
    }

    public void setControlShow(boolean controlShow) {
        isControlShow = controlShow;
    }

    public void setFromUser(boolean isFromUser) {
        this.isFromUser = isFromUser;
    }

    public void setOnBufferingUpdate(BufferingUpdateHandler bufferingUpdateHandler) {
        mBufferingUpdateHandler = bufferingUpdateHandler;
    }

    private MCTimeInterface timeInterface;

    public int getParentViewId() {
        return parentViewId;
    }

    public void setParentViewId(int parentViewId) {
        this.parentViewId = parentViewId;
    }

    public void setMCTimeListener(MCTimeInterface time) {
        this.timeInterface = time;
    }

    private JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener playerViewListener;

    /**
     * Builds both the player callback and the root touch listener. initEvents calls it, so each
     * initEvents call replaces them and only views attached afterwards get the new ones.
     */
    private void initPlayerListener() {
        playerViewListener = new JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener() {
            @Override
            public void onError() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onError===" + isTeacherScreen);
                // isStart separates an error after a user start, which shows a toast, from one
                // during loading, which disables the bar and the play button until start() is
                // called.
                if (isStart) {
                    Toast.makeText(JalnorioMediaPlayerCommonFragment.this.getActivity(), "该视频不能播放！", Toast.LENGTH_SHORT).show();
                } else {
                    mProgress.setEnabled(false);
                    mPlayPauseButton.setEnabled(false);
                }
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.VISIBLE);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onError();
                }
            }

            @Override
            public void onCompletion() {
                // Clears both subtitle texts, reports the final position and duration to complete,
                // and shows the replay icon on this fragment and its peer.
                tv_test.setText("");
                tv_test_full.setText("");
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onCompletion===" + isTeacherScreen);
                if (complete != null) {
                    complete.complete(mPlayerView.getCurrentPosition(), mPlayerView.getDuration());
                }
                mLoadingView.setVisibility(View.GONE);
                setReplay();
                if (getBindVideo() != null) {
                    getBindVideo().setReplay();
                }

                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onCompletion();
                }
            }

            @Override
            public void onSeekComplete() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onSeekComplete===" + isTeacherScreen);
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.GONE);

                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onSeekComplete();
                }
            }

            @Override
            public void onPrepared() {
                // Autostart needs one of three conditions: Wi-Fi with both players prepared and
                // both set to auto-start, a tap on the overlay, or ALLOWSWITCH. On Wi-Fi the first
                // of a pair to prepare waits, and the second starts both. bindVideo is read here
                // without a check, so it must be set by then.
                isPreparedForPlayer = true;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPrepared===" + isTeacherScreen);
                if (mPlayerView != null) {
                }

                if ((MCNetwork.isWifiContected(getActivity()) && bindVideo.isPreparedForPlayer && mPlayWhenReady && bindVideo.mPlayWhenReady)
                        || (!MCNetwork.isWifiContected(getActivity()) && userIsClick)
                        || SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                    mLoadingView.setVisibility(View.GONE);
                    mBackGroundView.setVisibility(View.INVISIBLE);
                    mPlayPauseButton.getBackground().setLevel(1);
                    start();
                    if (bindVideo != null) {
                        bindVideo.start();
                    }

                }
                // Reports the duration once the source is ready, for hosts that show a total time.
                if (timeInterface != null) {
                    timeInterface.getSFPTimeTotal(mPlayerView.getDuration());
                }

                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }

            }

            @Override
            public void onBuffering() {
                // Buffering clears the prepared flag and pauses the peer so the pair does not
                // drift. The loading view is shown only for mobile playback after an overlay tap
                // and hidden in every other case.
                isPreparedForPlayer = false;
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onBuffering===" + isTeacherScreen);

                if (!MCNetwork.isWifiContected(getActivity()) && userIsClick) {
                    mLoadingView.setVisibility(View.VISIBLE);
                } else {
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                removeReplay();
                if (bindVideo != null) {
                    bindVideo.pause();
                }
                if (getBindVideo() != null) {
                    getBindVideo().removeReplay();
                }
                LogUtil.e("VBGH", "--->" + playerViewListener);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onBuffering();
                }
            }

            @Override
            public void onPlaying() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPlaying===" + isTeacherScreen);
                mLoadingView.setVisibility(View.GONE);
                // Restarts the peer when this player resumes, matching the pause made in
                // onBuffering.
                if (bindVideo != null) {
                    bindVideo.start();
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPlaying();
                }
            }

            @Override
            public void onPause() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onPause===" + isTeacherScreen);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPause();
                }
            }

            @Override
            public void onBufferComplete() {
                LogUtil.e("JalnorioMediaPlayerViewListener----------", "onBufferComplete===" + isTeacherScreen);
                mLoadingView.setVisibility(View.GONE);
                mBackGroundView.setVisibility(View.GONE);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onBufferComplete();
                }
            }
        };
        // Always consumes the event. It runs in one of two modes: small-window dragging when
        // isCanDrag is set, or gestures when the controls are enabled.
        mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                if (isCanDrag) {
                    // 小窗模式：拖动窗口位置，轻点切换大小
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // Stores the finger's offset from the window's margins so the window moves
                        // with the finger. For example, leftMargin 100 and rawX 160 give an offset
                        // of 60; moving to 260 sets leftMargin to 200.
                        case MotionEvent.ACTION_DOWN: {
                            RelativeLayout.LayoutParams downParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                            downRawX = rawX;
                            downRawY = rawY;
                            dragOffsetX = rawX - downParams.leftMargin;
                            dragOffsetY = rawY - downParams.topMargin;
                            isDraging = false;
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // A tap that did not drag expands the window: all margins are cleared
                            // and playNext on mPlayNextListener is called, which must be set in
                            // this mode.
                            if (!isDraging && !screenIsLock && (canZoom || BaseConstants.isCache)) {
                                RelativeLayout.LayoutParams upParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                                upParams.leftMargin = 0;
                                upParams.topMargin = 0;
                                upParams.rightMargin = 0;
                                upParams.bottomMargin = 0;
                                mRootView.setLayoutParams(upParams);
                                mPlayerView.setPlayState(4);
                                mPlayNextListener.playNext();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            int maxHeight = AppUtils.dp2px(getActivity(), (float) height);
                            // Movement of 20 px or less on both axes is ignored, so small jitter
                            // in a tap is not treated as a drag.
                            if (Math.abs(downRawX - rawX) <= 20 && Math.abs(downRawY - rawY) <= 20) {
                                break;
                            }
                            RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                            moveParams.leftMargin = rawX - dragOffsetX;
                            moveParams.topMargin = rawY - dragOffsetY;
                            moveParams.rightMargin = 0 - moveParams.width;
                            moveParams.bottomMargin = 0 - moveParams.height;
                            LogUtil.d("MOVE", "--leftmargin=" + moveParams.leftMargin + "--topmargin=" + moveParams.topMargin
                                    + "--rightmargin=" + moveParams.rightMargin + "--bottommargin=" + moveParams.bottomMargin);
                            // The window is kept on screen: left between 0 and screen width minus
                            // width, top between 0 and screen height minus height in landscape, or
                            // between 0 and the dp-based height limit in portrait. For example,
                            // 202dp at density 3 is 606 px, so a 300 px window tops out at 306.
                            if (moveParams.leftMargin < 0) {
                                moveParams.leftMargin = 0;
                            }
                            if (moveParams.topMargin < 0) {
                                moveParams.topMargin = 0;
                            }
                            // 限制在屏幕范围内
                            if (getActivity() == null) {
                                if (moveParams.leftMargin > DisplayUtils.getScreenWidth(BaseConstants.mainActivity) - moveParams.width) {
                                    moveParams.leftMargin = DisplayUtils.getScreenWidth(BaseConstants.mainActivity) - moveParams.width;
                                }
                                if (isFullScreen()) {
                                    if (moveParams.topMargin > DisplayUtils.getScreenHeight(BaseConstants.mainActivity) - moveParams.height) {
                                        moveParams.topMargin = DisplayUtils.getScreenHeight(BaseConstants.mainActivity) - moveParams.height;
                                    }
                                } else if (moveParams.topMargin > maxHeight - moveParams.height) {
                                    moveParams.topMargin = maxHeight - moveParams.height;
                                }
                            } else {
                                if (moveParams.leftMargin > DisplayUtils.getScreenWidth(getActivity()) - moveParams.width) {
                                    moveParams.leftMargin = DisplayUtils.getScreenWidth(getActivity()) - moveParams.width;
                                }
                                if (isFullScreen()) {
                                    if (moveParams.topMargin > DisplayUtils.getScreenHeight(getActivity()) - moveParams.height) {
                                        moveParams.topMargin = DisplayUtils.getScreenHeight(getActivity()) - moveParams.height;
                                    }
                                } else if (moveParams.topMargin > maxHeight - moveParams.height) {
                                    moveParams.topMargin = maxHeight - moveParams.height;
                                }
                            }
                            mRootView.setLayoutParams(moveParams);
                            isDraging = true;
                            break;
                        }
                        default:
                            break;
                    }
                    mRootView.invalidate();
                } else if (isControlShow) {
                    switch (event.getAction()) {
                        // The coordinates are scaled by 200 so that each pixel of horizontal swipe
                        // stands for 200 ms of seek.
                        case MotionEvent.ACTION_DOWN: {
                            mLastMotionX = (int) event.getX();
                            mLastMotionY = (int) event.getY();
                            // 双击切换播放/暂停
                            if (System.currentTimeMillis() - exitTime < 500
                                    && mRl_notWifiStatu.getVisibility() == View.GONE
                                    && !screenIsLock
                                    && mPlayerView != null) {
                                if (mPlayerView.isPlaying()) {
                                    Constant.ZoomOp = true;
                                    mPlayerView.setPlayState(4);
                                    mPlayerView.pause();
                                    if (getBindVideo() != null) {
                                        getBindVideo().pause();
                                    }
                                } else {
                                    Constant.ZoomOp = false;
                                    mPlayerView.setPlayState(3);
                                    mPlayerView.start();
                                    if (getBindVideo() != null) {
                                        getBindVideo().start();
                                    }
                                }
                                mRl_notWifiStatu.setVisibility(View.GONE);
                                tv_wifi_set.setVisibility(View.GONE);
                                // The controls come back only if the toggle left the video
                                // playing; after a pause they stay as they were.
                                if (mRl_notWifiStatu.getVisibility() == View.GONE && mPlayerView.isPlaying()) {
                                    showMediaController();
                                }
                                break;
                            }
                            // A single tap toggles the controls, but they are not shown while the
                            // no-Wi-Fi overlay is up. The start point and position are saved for a
                            // possible horizontal swipe.
                            exitTime = System.currentTimeMillis();
                            if (mMediaControllerView != null && mPlayerView != null) {
                                if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                                    hideMediaController();
                                } else if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                    showMediaController();
                                }
                            }
                            startX = event.getX() * 200;
                            startY = event.getY() * 200;
                            start_pos = mPlayerView.getCurrentPosition();
                            x_scroll_start = false;
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            isTouchMoving = false;
                            hideAutoImage();
                            mLastMotionX = 0;
                            mLastMotionY = 0;
                            mDragging = false;
                            stopX = event.getX() * 200;
                            stopY = event.getY() * 200;
                            // 横向滑动结束后跳转
                            if (x_scroll_start && Math.abs(stopX - startX) >= 1000) {
                                // The target is clamped to 0..duration. For example, start 60,000
                                // ms and a 50 px swipe right give 60,000 + 10,000 = 70,000 ms. The
                                // release needs at least 5 px of movement (1000 scaled units).
                                // seekTime is stored in whole seconds.
                                new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0.0f, start_pos + stopX - startX));
                                seekTo((int) new_pos);
                                seekTime = String.valueOf(new_pos / 1000L);
                                if (setStartTime != null) {
                                    setStartTime.setStartTime(seekTime);
                                }
                                if (bindVideo != null) {
                                    bindVideo.seekTo((int) new_pos);
                                }
                                if (mSeekToHandler != null) {
                                    mSeekToHandler.afterSeekTo((int) new_pos);
                                }
                            }
                            if (mSeekInfo != null) {
                                mSeekInfo.setVisibility(View.GONE);
                            }
                            if (fl_left != null && fl_right != null) {
                                fl_left.setVisibility(View.GONE);
                                fl_right.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            if (!screenIsLock) {
                                float deltaX = x - mLastMotionX;
                                float deltaY = y - mLastMotionY;
                                float absDeltaX = Math.abs(deltaX);
                                float absDeltaY = Math.abs(deltaY);
                                boolean isAdjustAudio = false;
                                // If both axes pass the threshold, the larger one decides. If only
                                // Y passes, the gesture is vertical; if only X passes, it is
                                // horizontal. Otherwise the event is dropped without updating the
                                // last point, so small moves keep adding up.
                                if (absDeltaX > threshHold && absDeltaY > threshHold) {
                                    if (absDeltaX < absDeltaY) {
                                        isAdjustAudio = true;
                                    }
                                } else if (absDeltaX < threshHold && absDeltaY > threshHold) {
                                    isAdjustAudio = true;
                                } else {
                                    if (!(absDeltaX > threshHold) || !(absDeltaY < threshHold)) {
                                        break;
                                    }
                                    isAdjustAudio = false;
                                }
                                if (isAdjustAudio) {
                                    // 右半屏调音量，左半屏调亮度
                                    if (Math.abs(deltaY) > 10.0) {
                                        WindowManager wm = getActivity().getWindowManager();
                                        int windowWidth = wm.getDefaultDisplay().getWidth();
                                        float per = deltaY * 0.002f;
                                        if (x > windowWidth / 2) {
                                            changeVolumeSlide(-per);
                                        } else {
                                            changeBrightnessSlide(-per);
                                        }
                                    }
                                } else {
                                    isTouchMoving = true;
                                    mDragging = true;
                                    stopX = event.getX() * 200;
                                    stopY = event.getY() * 200;
                                    // The swipe starts seeking once it has gone 15 px (3000
                                    // scaled) from the down point and more horizontally than
                                    // vertically; after that every handled move updates the
                                    // preview.
                                    if (!x_scroll_start && Math.abs(stopX - startX) >= 3000
                                            && Math.abs(stopX - startX) > Math.abs(stopY - startY)
                                            && mPlayerView != null) {
                                        x_scroll_start = true;
                                    }
                                    if (x_scroll_start) {
                                        new_pos = (long) Math.min(mPlayerView.getDuration(), Math.max(0.0f, start_pos + stopX - startX));
                                        // fStartX is the previous handled move, so the panel side
                                        // follows the direction of the latest move, not of the
                                        // whole swipe. The text reads as target over duration.
                                        if (stopX > fStartX) {
                                            fl_right.setVisibility(View.VISIBLE);
                                            fl_left.setVisibility(View.INVISIBLE);
                                            tv_right.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));
                                        } else {
                                            fl_left.setVisibility(View.VISIBLE);
                                            fl_right.setVisibility(View.INVISIBLE);
                                            tv_left.setText(stringForTime((int) new_pos) + "/" + stringForTime(mPlayerView.getDuration()));
                                        }
                                        if (mRl_notWifiStatu.getVisibility() == View.GONE) {
                                            showMediaController();
                                        }
                                    }
                                    fStartX = event.getX() * 200;
                                }
                                mLastMotionX = x;
                                mLastMotionY = y;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        };
    }

    private void initEvents() {
        initPlayerListener();

        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            // Stops the progress loop and turns on mDragging so periodic updates do not fight the
            // finger. The bar is also reported to saveRecordInterface together with the duration.
            public void onStartTrackingTouch(SeekBar bar) {
                onSeekcomplte = false;
                showMediaController();
                mDragging = true;
                mHandler.removeMessages(2);
                if (mSeekInfo != null) {
                    mSeekInfo.setVisibility(View.VISIBLE);
                }
                if (saveRecordInterface != null) {
                    saveRecordInterface.trackSeekBar(bar, mPlayerView.getDuration());
                }
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

                if (isFullScreen()) {
                    progressPaint.setBarWidth(bar.getWidth());
                } else {
                    progressPaint.setBarWidth(bar.getWidth());
                }

                long duration = mPlayerView.getDuration();
                // Converts thousandths back to milliseconds. For example, duration 600,000 ms and
                // progress 250 give 150,000 ms, shown as "02:30".
                long newposition = (duration * bar.getProgress()) / 1000L;

                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTime((int) newposition));
                }

                SFPMediaLineModel model = new SFPMediaLineModel();
                // isFromUser latches a user change, is shared with the peer, and is cleared at the
                // end of every call, so a setFromUser value lasts only one update.
                if (fromuser) {
                    isFromUser = true;
                }
                if (bindVideo != null) {
                    bindVideo.setFromUser(isFromUser);
                }
                if (isFromUser) {
                    showMediaController();
                } else {
                    // For non-user updates outside a swipe, a segment from the last seek point
                    // (seekTime in seconds) to the current position is added to the bar's record
                    // list. Only segments whose start is before their end are stored, so playback
                    // after a seek draws the range watched.
                    if (seekTime != null && !isTouchMoving) {
                        if (onSeekcomplte) { //拖动视频seekplease回调成功后新增一条拖动引起的跳转绘制
                            model.startIndex = Long.parseLong(seekTime) * 1000L;
                            model.endIndex = Long.parseLong(seekTime) * 1000L;
                        } else {
                            model.startIndex = Long.parseLong(seekTime) * 1000L;//开始点为跳转时的时间点
                            model.endIndex = newposition;//结束点为当前进度条中时间
                        }
                        // A new Handler posts back to the calling thread, here the UI thread, to
                        // clear onSeekcomplte 2 seconds after each progress update.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                onSeekcomplte = false;
                            }
                        }, 2000);
                        model.duration = duration;
                        if (model.startIndex < model.endIndex) {//开始的index为seek时的一跳，结束index为进度条当前时间戳，正常情况下开始的小，结束的大，为播放中跳转
                            progressPaint.sfpDrawRecordList.add(model);
                            progressPaint.update();
                        }
                    }
                }
                if (saveRecordInterface != null && !isTouchMoving) {
                    saveRecordInterface.progressChanged(bar, mPlayerView.getDuration(), fromuser);
                }
                isFromUser = false;
            }

            // Seeks this player and its peer to the released position and stores seekTime in
            // seconds on both. A zero-length segment is recorded at the jump so the next watched
            // range starts there.
            public void onStopTrackingTouch(SeekBar bar) {
                mHandler.removeMessages(2);
                mDragging = false;
                long duration = mPlayerView.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                seekTo((int) newposition);
                if (mSeekToHandler != null) {
                    mSeekToHandler.afterSeekTo((int) newposition);
                }
                if (bindVideo != null) {
                    bindVideo.seekTo((int) newposition);
                }
                if (mSeekInfo != null) {
                    mSeekInfo.setVisibility(View.GONE);
                }
                if (fl_left != null && fl_right != null) {
                    fl_left.setVisibility(View.GONE);
                    fl_right.setVisibility(View.GONE);
                }
                if (saveRecordInterface != null) {
                    saveRecordInterface.afterTrackSeekbar(bar, mPlayerView.getDuration());
                }
                seekTime = String.valueOf((newposition / 1000L));
                if (bindVideo != null) {
                    bindVideo.setSeekTime(seekTime);
                }
                progressPaint.sfpDrawRecordList.add(new SFPMediaLineModel(newposition, newposition, duration));
                progressPaint.update();
                updatePausePlay();
                if (bindVideo != null) {
                    bindVideo.updatePausePlay();
                }

            }
        };

        if (mMediaControllerView != null) {
            // Touches on the controller and top bar are consumed and only restart the 3-second
            // hide timer, so they never reach the root gesture listener.
            mMediaControllerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }
        if (mRlCommon_top != null) {
            mRlCommon_top.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMediaController();
                    return true;
                }
            });
        }

        if (mPlayPauseButton != null) {
            // Play states 4 and 3 are passed to the view for pause and play. The peer is paused or
            // started together, so getBindVideo must be set before this button is used.
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayerView.isPlaying()) {
                        Constant.ZoomOp = true;
                        mPlayerView.setPlayState(4);
                        mPlayerView.pause();
                        getBindVideo().pause();
                    } else {
                        Constant.ZoomOp = false;
                        mPlayerView.setPlayState(3);
                        mPlayerView.start();
                        getBindVideo().start();
                        mBackGroundView.setVisibility(View.GONE);
                        getBindVideo().mBackGroundView.setVisibility(View.GONE);
                    }

                    showMediaController();
                }
            });
        }

        if (mIvReplay != null) {
            // Replays both fragments and hides their replay icons and background views.
            mIvReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replay();
                    mBackGroundView.setVisibility(View.GONE);
                    mIvReplay.setVisibility(View.GONE);
                    if (bindVideo != null) {
                        bindVideo.replay();
                        bindVideo.mBackGroundView.setVisibility(View.GONE);
                        bindVideo.mIvReplay.setVisibility(View.GONE);

                    }
                }
            });
        }

        if (mIvMini_screen != null) {
            // Shows or hides the peer's view. When showing it, the peer player's current view is
            // made visible as well.
            mIvMini_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bindVideo.getView().getVisibility() != View.VISIBLE) {
                        bindVideo.getView().setVisibility(View.VISIBLE);
                        bindVideo.getVideoView().getCurrentView().setVisibility(View.VISIBLE);
                    } else {
                        bindVideo.getView().setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        if (mIvThumbs != null) {
            mIvThumbs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Thumbnails and chapters open only in full screen, and only when a host
                    // listener is set.
                    if (sfpbtnOnClickListener != null && isFullScreen()) {
                        sfpbtnOnClickListener.showThumbs(isFullScreen());
                    }
                }
            });
        }

        if (mIvChapter != null) {
            mIvChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sfpbtnOnClickListener != null && isFullScreen()) {
                        sfpbtnOnClickListener.showChapter(isFullScreen());
                    }
                }
            });
        }

        if (mTvRatio != null) {
            mTvRatio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The speed menu needs a source that set the JSON or m3u8 flag; other sources
                    // ignore the tap.
                    if (isJsonPlayUrl() || isM3U8PlayUrl()) {
                        choicePlaySpeedPopwindow();
                    }
                }
            });
        }

        if (mTvResolution != null) {
            mTvResolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No quality choice in cache mode. JSON sources list the player's levels;
                    // other sources list the labels built in setXmlSectionModel.
                    if (!BaseConstants.isCache) {
                        if (isJsonPlayUrl()) {
                            choiceDefinitionPopWindow();
                        } else {
                            choiceDefinitionPopWindow_ali();
                        }
                    }
                }
            });
        }

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // A range of 0..1000 makes each bar unit one thousandth of the duration, matching
            // setProgress and the seek listener.
            mProgress.setMax(1000);
        }

        if (mFullScreen != null) {
            mFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The orientation request takes effect later; onConfigurationChanged calls
                    // updateControlView again once the new configuration arrives.
                    mPlayerView.setPlayState(4);
                    if (isFullScreen()) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    if (bindVideo != null) {
                        bindVideo.toggleFullScreen();
                    }

                    toggleFullScreen();
                }
            });
        }

        mRl_notWifiStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay counts as consent to mobile data. The position is read
                // before both fragments reload the stored URL, and playback resumes from it.
                canZoom = true;
                userIsClick = true;
                currentPosition = mPlayerView.getCurrentPosition();
                setVideoPath(null);
                getBindVideo().setVideoPath(null);
                // Publishes the consent process-wide, so other code reading
                // BaseConstants.isUserClick sees it as well.
                BaseConstants.isUserClick = userIsClick;
                mRl_notWifiStatu.setVisibility(View.GONE);
                tv_wifi_set.setVisibility(View.GONE);
                if (currentPosition != 0) {
                    seekTo(currentPosition);
                    start();
                } else {
                    start();
                }
            }
        });
        // Each branch flips the flag. Locking tells the host, sets the lock icon and hides the
        // controls. The queued hide message then clears the lock button, which reappears when
        // showMediaController is next called.
        mLock_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenIsLock) {
                    screenIsLock = screenIsLock ? false : true;
                    if (screenLoackCallBack != null) {
                        screenLoackCallBack.lock_call(false);
                    }
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_unlock));
                    showMediaController();
                } else {
                    screenIsLock = !screenIsLock ? true : false;
                    if (screenLoackCallBack != null) {
                        screenLoackCallBack.lock_call(true);
                    }
                    mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_lock));
                    hideMediaController();
                    mHandler.sendEmptyMessageDelayed(3, 3000);
                }
            }
        });
        // Attaches the callback to the default mp4 view; views created later get it in
        // initBeforePlay.
        mPlayerView.setPlayerViewListener(playerViewListener);
    }

    interface NoWifiCallBack{
        void nowifi();
    }

    /**
     * Set by start() and cleared by stop(), it decides whether onError shows a toast.
     */
    private boolean isStart = false;
    //设置进度监听
    private SFPSaveRecordInterface saveRecordInterface;
    private SFPPlayComplete complete;

    public void setSaveSFPRecordListener(SFPSaveRecordInterface listener) {
        saveRecordInterface = listener;
    }

    public void setCompleteListener(SFPPlayComplete complete) {
        this.complete = complete;
    }

    /**
     * Must be a whole number of seconds, because onProgressChanged parses it with Long.parseLong.
     * It is also passed to the player view.
     */
    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
        mPlayerView.setSeekTime(this.seekTime);
    }

    /**
     * Applies the rate and its label to this player and, when present, to the peer.
     */
    private void setPlayBackRate(double rate, String text) {
        if (mPlayerView != null) {
            mPlayerView.setPlayBackRate(rate);
            setSpeedText(text);
            if (getBindVideo() != null && getBindVideo().getVideoView() != null) {
                getBindVideo().getVideoView().setPlayBackRate(rate);
                getBindVideo().setSpeedText(text);
            }
        }
    }

    public void setResolutionText(String text) {
        if (mTvResolution != null) {
            mTvResolution.setText(text);
        }
    }

    public void setSpeedText(String text) {
        if (mTvRatio != null) {
            mTvRatio.setText(text);
        }
    }

    public void setSwitchSizeLogo(int resId) {
        mPlayNext.setBackgroundResource(resId);
    }

    public void setSFPbtnOnClickListener(SFPbtnOnClickListener SFPbtnOnClickListener) {
        this.sfpbtnOnClickListener = SFPbtnOnClickListener;
    }

    /**
     * Writes a static field, so the last caller on any instance receives the callbacks of all
     * instances.
     */
    public void setSFPMediaPlayerListener(SFPMediaPlayerListener sfpMediaPlayerListener) {
        mPlayerViewListener = sfpMediaPlayerListener;
    }

    public void setSetStartTimeListener(SetStartTime setStartTime) {
        this.setStartTime = setStartTime;
    }
    private JalnorioSegDownloadTaskRunner jalnorioSegDownloadTaskRunner;

    /**
     * Every 2 seconds on the timer's own thread, a screen-video player that is playing while its
     * peer is not seeks the peer to its own position. The previous task is cancelled first so only
     * one task runs at a time. bindVideo must be set.
     */
    public void startTaskRecord() {

        if (taskRecord != null) {
            taskRecord.cancel();
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                if (isTeacherScreen && isPlaying() && !bindVideo.isPlaying()) {
                    bindVideo.seekTo(mPlayerView.getCurrentPosition());
                }
            }
        };
        if (timerRecord == null) {
            timerRecord = new Timer();
        }
        timerRecord.schedule(taskRecord, 0, 2000);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (learnTime != null) {
            learnTime.saveLearnTime();
        }
    }

    public void setSavaLearnTime(SaveLearnTime learnTime) {
        this.learnTime = learnTime;
    }

    public interface SaveLearnTime {
        void saveLearnTime();
    }

    public interface SetStartTime {
        void setStartTime(String startTime);
    }

    @Override
    public void onDestroy() {
        LogUtil.e("FGLL","onDestroy"+getId());
        super.onDestroy();
        if (mOr != null) {
            mOr.disable();
        }
        getActivity().unregisterReceiver(mReceiver);
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
    }

    /**
     * Hooks so subclasses can change how a sensor reading rotates the activity.
     */
    protected void onOrientationLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void onOrientationReverseLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Returns to portrait only when the screen is unlocked and BaseConstants.Cache_Double is set.
     */
    protected void onOrientationPortrait(Activity activity) {
        if(screenIsLock){
            return;
        }
        if (BaseConstants.Cache_Double) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void setNoWifiCallBack(NoWifiCallBack noWifiCallBack) {
        callBack = noWifiCallBack;
    }


    /**
     * Holds the fragment weakly and returns early once it has been collected. The message cases
     * read the enclosing fragment's fields directly.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<JalnorioMediaPlayerCommonFragment> video_fragment_ref;

        MessageHandler(JalnorioMediaPlayerCommonFragment video_fragment) {
            video_fragment_ref = new WeakReference<JalnorioMediaPlayerCommonFragment>(video_fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            JalnorioMediaPlayerCommonFragment video_fragment = video_fragment_ref.get();
            if (video_fragment == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                // Repeats every second while the loading view is visible and stops when it hides
                // or the views are missing.
                case 1:
                    if (mDownloadSpeed != null) {
                        mDownloadSpeed.setText("正在加载...");

                    }
                    if (mDownloadSpeed != null && mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE && mPlayerView != null) {
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        removeMessages(1);
                    }
                    break;
                // With a BufferingUpdateHandler, the position is reported every 1000 ms whether or
                // not the controls are visible. Otherwise the loop runs only while the controller
                // is visible and lines up with the next whole second: position 12,345 gives a
                // delay of 655 ms.
                case 2:
                    pos = (int) setProgress();
                    if (!mDragging && mBufferingUpdateHandler != null) {
                        mBufferingUpdateHandler.afterBufferingUpdate(pos);
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000);
                    } else {
                        if (!mDragging && mMediaControllerView.getVisibility() == View.VISIBLE) {
                            msg = obtainMessage(2);
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                    }
                    break;
                case 3:
                    hideMediaController();
                    break;
                case 4:
                    start();
                    break;
                default:
                    break;
            }
        }

    }

    public interface ControllerViewHideShowListener {
        void onShowMediaController();

        void onHideMediaController();
    }

    public interface FullScreenHandler {
        void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment fragment);
    }

    public interface SeekToHandler {
        void afterSeekTo(int position);
    }

    public interface PlayNextHandler {
        void playNext();
    }

    public interface BufferingUpdateHandler {
        void afterBufferingUpdate(int position);
    }

    public interface SFPbtnOnClickListener {
        void showThumbs(boolean show);

        void showChapter(boolean show);

        void replay();
    }

    public interface SFPPlayComplete {
        void complete(long startTime, long endTime);
    }

    public interface ScreenLoackCallBack {
        void lock_call(boolean call);
    }

    public interface SFPMediaPlayerListener {
        void onError();

        void onCompletion();

        void onPrepared();

        void onSeekComplete();

        void onBuffering();

        void onPlaying();

        void onPause();

        void onBufferComplete();
    }

    public interface SFPSaveRecordInterface {
        void progressChanged(SeekBar seekBar, long duration, boolean fromUser);

        void trackSeekBar(SeekBar seekBar, long duration);

        void afterTrackSeekbar(SeekBar seekBar, long duration);
    }

    /**
     * The source last passed to play, recorded even when loading was held back; the no-Wi-Fi
     * overlay reloads it.
     */
    private String playingUrl;

    /**
     * Position in whole seconds of the last seek. It marks where the next watched segment on the
     * bar begins.
     */
    private String seekTime;

    /**
     * Static quality labels for sources without a JSON level list, shared by all instances and
     * rebuilt by setXmlSectionModel.
     */
    static String[] qingxidu;
    static MCXmlSectionModel mcXmlSectionModel;
    /**
     * Static label-to-URL map. Entries are only added here, so labels from an earlier model stay
     * unless overwritten.
     */
    static Map<String, String> defition = new HashMap<>();

    /**
     * Labels are listed in the order LD, HD, SD as 流畅, 高清, 超清 for whichever URLs are present. For
     * example, LD with SD gives {流畅, 超清}. If all three are null, qingxidu keeps its previous
     * value. The model is stored statically for later quality switches.
     */
    public void setXmlSectionModel(MCXmlSectionModel mcXmlSectionModel) {
        JalnorioMediaPlayerCommonFragment.mcXmlSectionModel = mcXmlSectionModel;
        MCXmlSectionModel.VideoM3U8Info videoM3U8Info = JalnorioMediaPlayerCommonFragment.mcXmlSectionModel.getVideoM3U8Info();
        if (videoM3U8Info.getLD() != null && videoM3U8Info.getHD() != null && videoM3U8Info.getSD() == null) {
            qingxidu = new String[]{"流畅", "高清"};
        }
        if (videoM3U8Info.getLD() != null && videoM3U8Info.getHD() != null && videoM3U8Info.getSD() != null) {
            qingxidu = new String[]{"流畅", "高清", "超清"};
        }
        if (videoM3U8Info.getLD() != null && videoM3U8Info.getSD() != null && videoM3U8Info.getHD() == null) {
            qingxidu = new String[]{"流畅", "超清"};
        }

        if (videoM3U8Info.getLD() == null && videoM3U8Info.getSD() != null && videoM3U8Info.getHD() != null) {
            qingxidu = new String[]{"高清", "超清"};
        }
        if (videoM3U8Info.getLD() == null && videoM3U8Info.getHD() == null && videoM3U8Info.getSD() != null) {
            qingxidu = new String[]{"超清"};
        }
        if (videoM3U8Info.getLD() != null && videoM3U8Info.getHD() == null && videoM3U8Info.getSD() == null) {
            qingxidu = new String[]{"流畅"};
        }
        if (videoM3U8Info.getLD() == null && videoM3U8Info.getHD() != null && videoM3U8Info.getSD() == null) {
            qingxidu = new String[]{"高清"};
        }
        if (videoM3U8Info.getLD() != null) {
            defition.put("流畅", videoM3U8Info.getLD());
        }
        if (videoM3U8Info.getHD() != null) {
            defition.put("高清", videoM3U8Info.getHD());
        }
        if (videoM3U8Info.getSD() != null) {
            defition.put("超清", videoM3U8Info.getSD());
        }
    }

    /**
     * Applies the same level index to the peer, so both sources must list their levels in the same
     * order.
     */
    private void setmQuality(int index, String clarity) {
        if (mPlayerView != null) {
            mPlayerView.setCurrentQuality(index, true);
            setResolutionText(clarity);
            showMediaController();

            if (getBindVideo() != null && getBindVideo().getVideoView() != null) {
                getBindVideo().getVideoView().setCurrentQuality(index, true);
                getBindVideo().setResolutionText(clarity);
            }
        }
    }

    /**
     * Picks the URL by label: 高清 gives HD, 超清 gives SD, and any other label gives LD. This player
     * uses the model's video info, and the peer uses its screen info.
     */
    private void setmQuality_ali(int index, String clarity) {
        Constant.ZoomOp = false;
        if (mPlayerView != null) {
            if (clarity.equals("高清")) {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getHD(), 1);
            } else if (clarity.equals("超清")) {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getSD(), 1);
            } else {
                mPlayerView.setAliCurrentQuality(mcXmlSectionModel.getVideoM3U8Info().getLD(), 1);
            }

            setResolutionText(clarity);
            showMediaController();

            if (getBindVideo() != null && getBindVideo().getVideoView() != null) {
                if (clarity.equals("高清")) {
                    getBindVideo().getVideoView().setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getHD(), 1);
                } else if (clarity.equals("超清")) {
                    getBindVideo().getVideoView().setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getSD(), 1);
                } else {
                    getBindVideo().getVideoView().setAliCurrentQuality(mcXmlSectionModel.getScreenM3U8Info().getLD(), 1);
                }

                getBindVideo().setResolutionText(clarity);
            }
        }
    }

    private PopupWindow menu_definition_window;
    private PopupWindow menu_window;


    private ListView listView;
    private ListView speed_list_view;
    //选择清晰度对话框
    boolean isShowSpeed = false;
    boolean isShowDefinition = false;
    /**
     * Set once a level named 原画 is seen. It is read before being set for the current item and
     * keeps its value across later menu openings, which changes how matchResult maps the remaining
     * levels.
     */
    boolean containBase = false;
    boolean containBase_Ali = false;
    boolean baseBelongHD = false;
    boolean baseBelongHD_Ali = false;
    List<String> listResult = new ArrayList<>();
    List<String> listResult_ali = new ArrayList<>();

    private String themeColor;

    /**
     * Maps the player's levels to at most three labels, dropping nulls and duplicates, and needs
     * at least two levels. A tap saves the label to json__currentDefination, closes the popup, and
     * switches both players to the matching level index.
     */
    public void choiceDefinitionPopWindow() {
        if (!isShowDefinition) {
            String definition[] = null;

            List<Map<String, String>> listData = new ArrayList<>();
            listResult.clear();

            View contentV = View.inflate(getActivity(), R.layout.listview_menu, null);

            if (mPlayerView != null) {
                definition = mPlayerView.getQualityLevels();
            }
            if (definition != null && definition.length >= 2) {
                for (int i = 0; i < definition.length; i++) {
                    Map<String, String> item = new HashMap<>();
                    String result = matchResult(listResult, definition[i]);
                    item.put("DEFINITION", result);
                    // 保护listData不包含重复的item
                    if (!TextUtils.isEmpty(result)) {
                        // 如果包含该item，则返回true，否则返回false
                        if (!listData.contains(item)) {
                            listData.add(item);
                        }
                    }
                    // listResult records every result in level order, including nulls. matchResult
                    // and matchIndex read it, so items later in the list see earlier ones.
                    listResult.add(result);
                    if (TextUtils.equals(definition[i], "原画")) {
                        containBase = true;
                    }
                }
            }
            // 特殊情况，如果有高清和原画 给用户展示高清和超清
            if (!listResult.contains("高清")) {
                // 如果不存在高清
                if (containBase) {
                    Map<String, String> item = new HashMap<>();
                    item.put("DEFINITION", "高清");
                    listData.add(item);
                    baseBelongHD = true;
                }
            } else {
                // 只有高清 ，存在高清
                // 不存在超清
                if (!listResult.contains("超清")) {
                    if (containBase) {
                        if (!baseBelongHD) {
                            Map<String, String> item = new HashMap<>();
                            item.put("DEFINITION", "超清");
                            listData.add(item);
                            baseBelongHD = false;
                        }
                    }
                }
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_view,
                    new String[]{"DEFINITION"}, new int[]{R.id.onlytextview});
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    TextView textView = (TextView) view.findViewById(R.id.onlytextview);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        textView.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveStringData(getActivity(), "json__currentDefination", listData.get(position)
                            .get("DEFINITION"));
                    menu_definition_window.dismiss();
                    setmQuality(matchIndex(listResult, listData.get(position).get("DEFINITION"), mPlayerView
                            .getQualityLevels()), listData.get(position).get("DEFINITION"));
                }

            });
            // Runs after the list has laid out its rows, so the row for the current level exists
            // and can be colored with the theme color.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    String definition = null;
                    if (mPlayerView != null) {
                        String[] qualityLevels = mPlayerView.getQualityLevels();
                        int currentQuality = mPlayerView.getCurrentQuality();
                        definition = matchResult(listResult, qualityLevels[currentQuality]);
                    }
                    if (!TextUtils.isEmpty(definition)) {
                        Map<String, String> item = new HashMap<>();
                        item.put("DEFINITION", definition);
                        int index = listData.indexOf(item);
                        if (index < 0) {
                            return;
                        }

                        // 获取到listView中指定position位置的子控件
                        View childView = listView.getChildAt(index);
                        TextView definitionTextView = (TextView) childView.findViewById(R.id.
                                onlytextview);
                        if (themeColor.startsWith("#") && themeColor.length() == 7) {
                            definitionTextView.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            definitionTextView.setTextColor(getResources().getColor(R.color.theme_color));
                        }
                    }
                }
            });

            // The popup is 300dp wide, full height, at the top end of the window. The immersive
            // flags set below keep the system bars hidden while it shows.
            int ressize = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_definition_window = new PopupWindow(contentV, ressize,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            menu_definition_window.setClippingEnabled(false);
            menu_definition_window.setOutsideTouchable(true);

            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_menu, null);
            menu_definition_window.showAtLocation(view, Gravity.TOP | Gravity.END, 0, 0);

            menu_definition_window.setFocusable(true);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            isShowDefinition = true;
            menu_definition_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowDefinition = false;
                }
            });
        }
    }

    /**
     * The same as the JSON menu, but built from the static qingxidu labels, needing at least one.
     * A tap saves __currentDefination and switches by label.
     */
    public void choiceDefinitionPopWindow_ali() {
        if (!isShowDefinition) {
            String definition[] = null;

            List<Map<String, String>> listData = new ArrayList<>();
            listResult_ali.clear();

            View contentV = View.inflate(getActivity(), R.layout.listview_menu, null);

            if (mPlayerView != null) {
                definition = qingxidu;
            }
            if (definition != null && definition.length >= 1) {
                for (int i = 0; i < definition.length; i++) {
                    Map<String, String> item = new HashMap<>();
                    String result = matchResult_ali(listResult_ali, definition[i]);
                    item.put("DEFINITION", result);
                    // 保护listData不包含重复的item
                    if (!TextUtils.isEmpty(result)) {
                        // 如果包含该item，则返回true，否则返回false
                        if (!listData.contains(item)) {
                            listData.add(item);
                        }
                    }
                    listResult_ali.add(result);
                    if (TextUtils.equals(definition[i], "原画")) {
                        containBase_Ali = true;
                    }
                }
            }
            // 特殊情况，如果有高清和原画 给用户展示高清和超清
            if (!listResult_ali.contains("高清")) {
                // 如果不存在高清
                if (containBase_Ali) {
                    Map<String, String> item = new HashMap<>();
                    item.put("DEFINITION", "高清");
                    listData.add(item);
                    baseBelongHD_Ali = true;
                }
            } else {
                // 只有高清 ，存在高清
                // 不存在超清
                if (!listResult_ali.contains("超清")) {
                    if (containBase_Ali) {
                        if (!baseBelongHD_Ali) {
                            Map<String, String> item = new HashMap<>();
                            item.put("DEFINITION", "超清");
                            listData.add(item);
                            baseBelongHD_Ali = false;
                        }
                    }
                }
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_view,
                    new String[]{"DEFINITION"}, new int[]{R.id.onlytextview});
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView.setAdapter(adapter);
            // A copy the anonymous listener can capture, because definition is reassigned above
            // and Java captures only effectively final locals.
            String[] finalDefinition = definition;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    TextView textView = (TextView) view.findViewById(R.id.onlytextview);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        textView.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveStringData(getActivity(), "__currentDefination", listData.get(position)
                            .get("DEFINITION"));
                    menu_definition_window.dismiss();
                    setmQuality_ali(matchIndex_ali(listResult_ali, listData.get(position).get("DEFINITION"),
                            finalDefinition), listData.get(position).get("DEFINITION"));
                }

            });
            listView.post(new Runnable() {
                @Override
                public void run() {
                    String definition = null;
                    if (mPlayerView != null) {
                        String[] qualityLevels = qingxidu;
                        // When nothing is saved, the default LD is none of the three labels, so a
                        // row is highlighted only through the containBase clause of
                        // matchResult_ali.
                        String currentQuality = com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "__currentDefination", "LD");
                        definition = matchResult_ali(listResult_ali, currentQuality);
                    }
                    if (!TextUtils.isEmpty(definition)) {
                        Map<String, String> item = new HashMap<>();
                        item.put("DEFINITION", definition);
                        int index = listData.indexOf(item);
                        if (index < 0) {
                            return;
                        }

                        // 获取到listView中指定position位置的子控件
                        View childView = listView.getChildAt(index);
                        TextView definitionTextView = (TextView) childView.findViewById(R.id.
                                onlytextview);
                        if (themeColor.startsWith("#") && themeColor.length() == 7) {
                            definitionTextView.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            definitionTextView.setTextColor(getResources().getColor(R.color.theme_color));
                        }
                    }
                }
            });

            int ressize = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_definition_window = new PopupWindow(contentV, ressize,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            menu_definition_window.setClippingEnabled(false);
            menu_definition_window.setOutsideTouchable(true);

            menu_definition_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_definition_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_menu, null);
            menu_definition_window.showAtLocation(view, Gravity.TOP | Gravity.END, 0, 0);

            menu_definition_window.setFocusable(true);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            isShowDefinition = true;
            menu_definition_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowDefinition = false;
                }
            });
        }
    }

    /**
     * @param listResult
     * @param ret        视频源定义的清晰度
     * @return 根据 应用的分辨率来展示固定的 流畅 高清 超清
     */
    private String matchResult(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("240P", ret) || TextUtils.equals("144P", ret)) {
            result = "流畅";
        } else if (TextUtils.equals("480P", ret) || TextUtils.equals("360P", ret)
                || (!listResult.contains("超清") && containBase && !TextUtils.equals("原画", ret))) {
            result = "高清";
        } else if (TextUtils.equals("720P", ret) || (containBase && TextUtils.equals("原画", ret))) {
            result = "超清";
        }
        return result;
    }


    /**
     * Each of the three labels maps to itself, and anything else yields null. The 高清 fallback
     * clause uses the JSON menu's containBase flag.
     */
    private String matchResult_ali(List<String> listResult, String ret) {
        String result = null;
        if (TextUtils.equals("流畅", ret) || TextUtils.equals("流畅", ret)) {
            result = "流畅";
        } else if (TextUtils.equals("高清", ret) || TextUtils.equals("高清", ret)
                || (!listResult.contains("超清") && containBase && !TextUtils.equals("原画", ret))) {
            result = "高清";
        } else if (TextUtils.equals("超清", ret) || (containBase_Ali && TextUtils.equals("超清", ret))) {
            result = "超清";
        }
        return result;
    }

    /**
     * @param listResult
     * @param ret        应用的清晰度 流畅、高清、超清
     * @param definition 视频源定义的清晰度[]
     * @return 根据 视频源定义的清晰度来展示
     */
    private int matchIndex(List<String> listResult, String ret, String[] definition) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {
            if (Arrays.asList(definition).contains("240P")) {
                resultString = "240P";
            } else if (Arrays.asList(definition).contains("144P")) {
                resultString = "144P";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清") && containBase) {
                resultString = "原画";
            } else if (Arrays.asList(definition).contains("480P")) {
                resultString = "480P";
            } else if (Arrays.asList(definition).contains("360P")) {
                resultString = "360P";
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase) {
                resultString = "原画";
            } else if (Arrays.asList(definition).contains("720P")) {
                resultString = "720P";
            }
        }
        for (int i = 0; i < definition.length; i++) {
            if (TextUtils.equals(resultString, definition[i])) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns the label's position in the label array, with 0 as the default. For 高清 it may look
     * up 超清 instead when listResult has no 超清 and containBase is set.
     */
    private int matchIndex_ali(List<String> listResult, String ret, String[] definition) {
        int result = 0;
        String resultString = null;
        if (TextUtils.equals("流畅", ret)) {
            if (Arrays.asList(definition).contains("流畅")) {
                resultString = "流畅";
            } else if (Arrays.asList(definition).contains("流畅")) {
                resultString = "流畅";
            }
        } else if (TextUtils.equals("高清", ret)) {
            if (!listResult.contains("超清") && containBase) {
                resultString = "超清";
            } else if (Arrays.asList(definition).contains("高清")) {
                resultString = "高清";
            } else if (Arrays.asList(definition).contains("高清")) {
                resultString = "高清";
            }
        } else if (TextUtils.equals("超清", ret)) {
            if (containBase_Ali) {
                resultString = "超清";
            } else if (Arrays.asList(definition).contains("超清")) {
                resultString = "超清";
            }
        }
        for (int i = 0; i < definition.length; i++) {
            if (TextUtils.equals(resultString, definition[i])) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Five fixed speeds. A tap saves the speed as text, for example "1.25", to json__speed, then
     * applies it to both players with the label "1.25X"; the value 1 prints as "1.0".
     */
    public void choicePlaySpeedPopwindow() {
        if (!isShowSpeed) {
            double[] speeds = new double[]{0.75, 1, 1.25, 1.5, 2};
            List<Map<String, Double>> listData = new ArrayList<>();
            View contentV = View.inflate(getActivity(), R.layout.speed_list_menu, null);

            for (int i = 0; i < speeds.length; i++) {
                Map<String, Double> item = new HashMap<>();
                item.put("SPEED", speeds[i]);
                listData.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_speed_textview,
                    new String[]{"SPEED"}, new int[]{R.id.onlytextview_speed});
            speed_list_view = (ListView) contentV.findViewById(R.id.list_menu_speed);
            speed_list_view.setAdapter(adapter);
            speed_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    speedPosition = position;
                    TextView textView = (TextView) view.findViewById(R.id.onlytextview_speed);
                    TextView textView_x = (TextView) view.findViewById(R.id.tv_x);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        textView.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        textView_x.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.theme_color));
                        textView_x.setTextColor(getResources().getColor(R.color.theme_color));
                    }

                    menu_window.dismiss();
                    com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.saveStringData(getActivity(), "json__speed", listData.get(position).get("SPEED") + "");
                    setPlayBackRate(listData.get(position).get("SPEED"), listData.get(position).get("SPEED") + "X");
                }

            });
            speed_list_view.post(new Runnable() {
                @Override
                public void run() {
                    com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__speed", "");
                    double speed;
                    // A saved speed takes priority; otherwise speedPosition picks the row. Because
                    // the saved text is parsed back into a Double, indexOf finds the row through
                    // Double equality.
                    if (!TextUtils.isEmpty(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__speed", ""))) {
                        speed = Double.parseDouble(com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil.getStringData(getActivity(), "json__speed", ""));
                    } else {
                        speed = speeds[speedPosition];
                    }
                    Map<String, Double> item = new HashMap<>();
                    item.put("SPEED", speed);
                    int index = listData.indexOf(item);
                    // 获取到listView中指定position位置的子控件
                    View childView = speed_list_view.getChildAt(index);
                    TextView speedtextView = (TextView) childView.findViewById(R.id.
                            onlytextview_speed);
                    TextView speedtextView_x = (TextView) childView.findViewById(R.id.
                            tv_x);
                    if (themeColor.startsWith("#") && themeColor.length() == 7) {
                        speedtextView.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        speedtextView_x.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                    } else {
                        speedtextView.setTextColor(getResources().getColor(R.color.theme_color));
                        speedtextView_x.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                }
            });

            int ressize = getActivity().getResources().getDimensionPixelSize(R.dimen.player_300_dp);
            menu_window = new PopupWindow(contentV, ressize,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            menu_window.setClippingEnabled(false);
            menu_window.setOutsideTouchable(true);

            menu_window.setAnimationStyle(R.style.dialog_anim_from_right_to_left);
            menu_window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.speed_list_menu, null);
            menu_window.showAtLocation(view, Gravity.TOP | Gravity.END, 0, 0);

            menu_window.setFocusable(true);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            isShowSpeed = true;
            menu_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowSpeed = false;
                }
            });
        }
    }

    //监听横屏竖屏切换的布局改变
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isFullScreen()) {
            screenIsLock = false;
            mIvLock_screen.setImageDrawable(getResources().getDrawable(R.drawable.player_unlock));
        }
        if (isFullScreen()) {
            tv_test.setVisibility(View.GONE);
        } else {
            tv_test_full.setVisibility(View.GONE);
        }
        if (getView().getVisibility() != View.VISIBLE) {
            getView().setVisibility(View.VISIBLE);
            getVideoView().getCurrentView().setVisibility(View.VISIBLE);
        }
        if (bindVideo.getView().getVisibility() != View.VISIBLE) {
            bindVideo.getView().setVisibility(View.VISIBLE);
            bindVideo.getVideoView().getCurrentView().setVisibility(View.VISIBLE);
        }
        if (menu_window != null) {
            menu_window.dismiss();
        }
        if (menu_definition_window != null) {
            menu_definition_window.dismiss();
        }
        updateControlView(isFullScreen());
    }

    /**
     * Decides whether the chapter and thumbnail rows appear when the controls are shown in
     * landscape.
     */
    public void setVisibility(boolean chpt, boolean thumb) {
        this.chapterIsShow = chpt;
        this.thumbIsShow = thumb;
    }

    // 手势滑动状态
    private long start_pos;
    private boolean x_scroll_start;
    private float startX, stopX;
    private float startY, stopY, fStartX;
    private long new_pos;

    // 小窗拖动状态
    private int downRawX, downRawY;
    private int dragOffsetX, dragOffsetY;

    /**
     * Selects a zero-length segment at seekTime instead of a watched range; a delayed reset in
     * onProgressChanged clears it to false.
     */
    private boolean onSeekcomplte;

    /**
     * Segments added to its sfpDrawRecordList, followed by update(), are the watched ranges marked
     * on the bar.
     */
    private AnnProgress progressPaint;
    private TextView mSeekInfo;

    public class NetWorkBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On every connectivity change the position is recorded. With no network and nothing
            // cached, playback pauses behind the overlay. When playback is allowed (also after a
            // tap on the overlay), it resumes from that position, and a toast appears if mobile
            // data is in use through ALLOWSWITCH. Otherwise playback pauses.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction()) && (mPlayerView != null)) {
                // The position is read before any pause or restart, so a resume returns to where
                // the broadcast found the player.
                currentPosition = mPlayerView.getCurrentPosition();
                // With no network at all and nothing cached, playback pauses behind the overlay.
                // The overlay is not shown in small-window mode.
                if (!MCNetwork.checkedNetwork(BaseConstants.mainActivity) && !BaseConstants.isCache) {
                    pause();
                    if (!isCanDrag) {
                        if (!BaseConstants.isCache) {
                            mRl_notWifiStatu.setVisibility(View.VISIBLE);
                            tv_wifi_set.setVisibility(View.VISIBLE);
                        } else {
                            mRl_notWifiStatu.setVisibility(View.GONE);
                            tv_wifi_set.setVisibility(View.GONE);
                        }
                        hideMediaController();
                    }
                } else if (BaseConstants.isCache || MCNetwork.isWifiContected(BaseConstants.mainActivity) || userIsClick
                        || SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                    // The toast appears only when mobile data is in use because of the ALLOWSWITCH
                    // preference, not after an overlay tap.
                    if (!BaseConstants.isCache && !MCNetwork.isWifiContected(BaseConstants.mainActivity) && SharedPreferencesUtil.getBooleanData
                            (BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, false)) {
                        VideoToastUtils.getInstance().showBottomToast(BaseConstants.mainActivity, "当前正在使用流量播放");
                    }
                    if (currentPosition != 0) {
                        seekTo(currentPosition);
                        start();
                    } else {
                        start();
                    }
                    mRl_notWifiStatu.setVisibility(View.GONE);
                    tv_wifi_set.setVisibility(View.GONE);
                } else {
                    pause();
                    if (!isCanDrag) {
                        if (!BaseConstants.isCache) {
                            mRl_notWifiStatu.setVisibility(View.VISIBLE);
                            tv_wifi_set.setVisibility(View.VISIBLE);
                        } else {
                            mRl_notWifiStatu.setVisibility(View.GONE);
                            tv_wifi_set.setVisibility(View.GONE);
                        }
                        hideMediaController();
                    }
                }
            }
        }
    }
}
