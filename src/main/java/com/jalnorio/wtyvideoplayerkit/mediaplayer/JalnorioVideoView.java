/*
 * Plays one offline video on a SurfaceView under its own controller. A download runner plays
 * through the JSON player and a file path through the Ali player. startPlay builds a player only
 * when the source changed and otherwise resumes, using the position pause saved. A 500 ms tick
 * moves the seek bar and the time labels. The section's startTime marks where the unsaved watched
 * span begins: seeks move it, and commitLearnRecords saves start-to-now and then moves it to now.
 * Completion commits too. PlayerListener passes the player's events to the json or mp4 listener.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioJSONPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioMediaPlayerView;
import com.jalnorio.wtyvideoplayerkit.widget.JalnorioAliPlayerView;

/**
 * The offline single-video view of MediaOfflineActivity: a segmented download plays through
 * JalnorioJSONPlayerView, a file through JalnorioAliPlayerView, under a simple controller (seek bar
 * 0..1000). 16:9 of its width in portrait, the whole height it is given in landscape.
 */
public class JalnorioVideoView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Called after the fullscreen button has requested the other orientation.
     */
    public interface FullScreenCallBack {
        void adjustVideoView();
    }

    /**
     * Called when the top bar's back button is pressed.
     */
    public interface FixBtnCallBack {
        void clickBack();
    }

    /**
     * Receives the JSON player's events; on completion both arguments are the duration in ms.
     */
    public interface JsonBackStateComplete {
        void json_backStateComplete(long currentPosition, long duration);

        void json_backStatePrepare();

        void json_backStatePlay();

        void json_backStatePause();
    }

    /**
     * Receives the file player's events, the same way as the JSON listener.
     */
    public interface Mp4BackStateComplete {
        void mp4_backStateComplete(long currentPosition, long duration);

        void mp4_backStatePrepare();

        void mp4_backStatePlay();

        void mp4_backStatePause();
    }

    /**
     * The controller hides this long after it was last shown, but only if the video is playing at
     * that moment.
     */
    private static final int HIDE_AFTER_MS = 5000;

    /**
     * Main-thread handler that runs tick and autoHide, and runs commits posted from other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private SurfaceView surfaceView;
    private View loading;
    private View topBar;
    private View controller;
    private ImageButton playPause;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView title;

    /**
     * Null until startPlay creates a player, and null again after release.
     */
    private JalnorioMediaPlayerView player;
    /** The source of player: a runner or a path. */
    private Object playerSource;
    /**
     * Only one of runner and url is set; each setMediaUrl clears the other, and startPlay prefers
     * the runner.
     */
    private JalnorioSegDownloadTaskRunner runner;
    private String url;
    /**
     * Position in ms saved at pause or at the end of a drag; 0 after release or completion.
     */
    private int resumeAt;
    /**
     * True while the user drags the seek bar, so updateProgress leaves the thumb alone.
     */
    private boolean dragging;
    /**
     * Set when playback ends, so the next startPlay restarts the span at 0 instead of seeking.
     */
    private boolean completed;
    private MCSectionModel section;
    private FullScreenCallBack fullScreenCallBack;
    private FixBtnCallBack fixBtnCallBack;
    private SaveRecordInterface recordListener;
    private JsonBackStateComplete jsonListener;
    private Mp4BackStateComplete mp4Listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself until startPlay, release or onDetachedFromWindow removes it.
            handler.postDelayed(this, 500);
        }
    };

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            // Leaves the controller shown while paused.
            if (isPlaying()) {
                hideMediaControl();
            }
        }
    };

    public JalnorioVideoView(Context context) {
        this(context, null);
    }

    public JalnorioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mo_wtyvideoplayerkit_video_view_layout, this, true);
        surfaceView = (SurfaceView) findViewById(R.id.vv_surface);
        loading = findViewById(R.id.vv_loading);
        topBar = findViewById(R.id.vv_top_bar);
        controller = findViewById(R.id.vv_controller);
        playPause = (ImageButton) findViewById(R.id.vv_play_pause);
        seekBar = (SeekBar) findViewById(R.id.vv_seekbar);
        timeCurrent = (TextView) findViewById(R.id.vv_time_current);
        timeTotal = (TextView) findViewById(R.id.vv_time_total);
        title = (TextView) findViewById(R.id.vv_title);
        // Progress is in thousandths of the duration; for example, 30 s into 120 s shows 250.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        playPause.setOnClickListener(this);
        // Level 1 is the paused look and level 0 the playing look, as startPlay, pause and the
        // listener set them.
        playPause.setImageLevel(1);
        findViewById(R.id.vv_fullscreen).setOnClickListener(this);
        findViewById(R.id.vv_back).setOnClickListener(this);
        // The players and the orientation toggle need an Activity; initWithActivity supplies one
        // when the context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void initWithActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCourseName(String name) {
        title.setText(name);
    }

    public void setFullScreenCallBack(FullScreenCallBack callBack) {
        fullScreenCallBack = callBack;
    }

    public void setFixBtnCallBack(FixBtnCallBack callBack) {
        fixBtnCallBack = callBack;
    }

    public void setRecordListener(SaveRecordInterface listener) {
        recordListener = listener;
    }

    public void setJsonLisener(JsonBackStateComplete listener) {
        jsonListener = listener;
    }

    public void setMp4Lisener(Mp4BackStateComplete listener) {
        mp4Listener = listener;
    }

    public void setMediaUrl(JalnorioSegDownloadTaskRunner runner) {
        // Only stores the source; it takes effect at the next startPlay.
        this.runner = runner;
        this.url = null;
    }

    public void setMediaUrl(String url) {
        this.url = url;
        this.runner = null;
    }

    /** The section being played; its span starts where the player is now. */
    public void setCurrentPlayingSection(MCSectionModel section) {
        this.section = section;
        if (section != null) {
            // Position in ms made into whole seconds; for example, 95 400 ms gives 95.
            section.setStartTime(player != null ? player.getCurrentPosition() / 1000 : 0);
        }
    }

    /** Plays the source set last: a source already playing goes on from where it was paused. */
    public void startPlay() {
        Object source = runner != null ? runner : url;
        if (source == null) {
            return;
        }
        // A different source, compared by equals, or no player at all, needs a new player.
        if (player == null || !source.equals(playerSource)) {
            // Drops the old player and its listener, so its late events cannot reach this view.
            release();
            boolean json = runner != null;
            player = json ? new JalnorioJSONPlayerView(activity, surfaceView) : new JalnorioAliPlayerView(activity, surfaceView);
            player.setPlayerViewListener(new PlayerListener(json));
            playerSource = source;
            loading.setVisibility(VISIBLE);
            player.setVideoPath(runner, url, null);
        } else if (completed) {
            // a finished video plays again from the start
            if (section != null) {
                section.setStartTime(0);
            }
        } else if (resumeAt > 0 && player.getCurrentPosition() < resumeAt - 1000) {
            player.seekTo(resumeAt);
        }
        completed = false;
        player.start();
        playPause.setImageLevel(0);
        // Removes the tick before posting it, so only one tick chain runs.
        handler.removeCallbacks(tick);
        handler.post(tick);
        showMediaControl_inOffLine();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            // Saved so that startPlay can return here if the player has moved back.
            resumeAt = player.getCurrentPosition();
            player.pause();
        }
        playPause.setImageLevel(1);
    }

    /** Duration in ms, 0 before it is known. */
    public long getTimeTotal() {
        // Clamps the negative duration a player can report before it is prepared.
        return player == null ? 0 : Math.max(0, player.getDuration());
    }

    public Object getPlayer() {
        return player;
    }

    public void release() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(autoHide);
        if (player != null) {
            // Unhooked first, so that events during release do not come back here.
            player.setPlayerViewListener(null);
            player.release();
            player = null;
        }
        playerSource = null;
        resumeAt = 0;
        completed = false;
        loading.setVisibility(GONE);
        playPause.setImageLevel(1);
    }

    /**
     * Saves the span watched since the last record (section start to the current position,
     * seconds), starts the next span here, and uploads the course's records. Callable from any
     * thread: the work runs on the main thread.
     */
    public void commitLearnRecords() {
        // Off the main thread, posts itself and returns; the posted call passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commitLearnRecords();
                }
            });
            return;
        }
        if (section == null) {
            return;
        }
        Context app = getContext().getApplicationContext();
        Context context = app != null ? app : getContext();
        // A positive duration means the player is prepared and its position can be used.
        if (player != null && player.getDuration() > 0) {
            long now = player.getCurrentPosition() / 1000;
            // Saves only when playback has moved past the span's start. For example, start 40 and
            // now 95 save 40 to 95, and the next span starts at 95. After a backward seek nothing
            // is saved.
            if (now > section.getStartTime() && !"宣传视频".equals(section.getName())) {
                section.setEndTime(now);
                section.setTotalTime(getTimeTotal() / 1000);
                LearnRecordManager.addLearnRecord(context, section);
                section.setStartTime(now);
            }
        }
        // The same login choice as LearnRecordManager, so uploads match the saved rows.
        String loginId = TextUtils.isEmpty(BaseConstants.LoginId) ? VideoConfig.loginId : BaseConstants.LoginId;
        // Uploads the course's records even when nothing new was saved just now.
        LearnRecordUtils.getInstance(context)
                .commitLearnRecords(loginId == null ? "" : loginId, section.getCourseId());
    }

    public boolean isFullScreen() {
        // Full screen means the landscape configuration; there is no flag of its own.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean MediaControlisShow() {
        return controller.getVisibility() == VISIBLE;
    }

    public void showMediaControl_inOffLine() {
        controller.setVisibility(VISIBLE);
        topBar.setVisibility(VISIBLE);
        handler.removeCallbacks(autoHide);
        // Restarts the hide timer from now.
        handler.postDelayed(autoHide, HIDE_AFTER_MS);
    }

    public void hideMediaControl() {
        controller.setVisibility(GONE);
        topBar.setVisibility(GONE);
        handler.removeCallbacks(autoHide);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vv_play_pause) {
            if (isPlaying()) {
                pause();
            } else {
                startPlay();
            }
        } else if (id == R.id.vv_fullscreen) {
            if (activity != null) {
                // Reads the current orientation before the request, so each press switches to the
                // other one.
                activity.setRequestedOrientation(isFullScreen()
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (fullScreenCallBack != null) {
                fullScreenCallBack.adjustVideoView();
            }
        } else if (id == R.id.vv_back) {
            if (fixBtnCallBack != null) {
                fixBtnCallBack.clickBack();
            }
        }
        // Any button press shows the controller again and restarts the hide timer.
        showMediaControl_inOffLine();
    }

    private void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        int dur = player.getDuration();
        int pos = player.getCurrentPosition();
        if (dur > 0) {
            // The 1000L keeps the product in long arithmetic; in int, 1000 × pos would overflow
            // past about 35.8 minutes.
            seekBar.setProgress((int) (1000L * pos / dur));
            timeTotal.setText(LearnRecordUtils.stringForTime(dur));
        }
        // Shows the position even before the duration is known.
        timeCurrent.setText(LearnRecordUtils.stringForTime(Math.max(0, pos)));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Time under the thumb in ms; for example, progress 250 of 120 000 ms shows 30 000.
            timeCurrent.setText(LearnRecordUtils.stringForTime(progress * getTimeTotal() / 1000));
        }
        if (recordListener != null) {
            // Called for every change, from the user's drag or from the tick.
            recordListener.progressChanged(bar, getTimeTotal(), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        dragging = true;
        // Keeps the controller up during the drag; onStopTrackingTouch shows it again.
        handler.removeCallbacks(autoHide);
        if (recordListener != null) {
            recordListener.trackSeekBar(bar, getTimeTotal());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        dragging = false;
        long dur = getTimeTotal();
        if (player != null && dur > 0) {
            // For example, progress 500 of 600 000 ms seeks to 300 000.
            resumeAt = (int) (bar.getProgress() * dur / 1000);
            player.seekTo(resumeAt);
        }
        if (section != null) {
            // The same point in seconds (300 in that example), so the stretch skipped by the seek
            // is not counted; with no duration known, the span starts at 0.
            section.setStartTime(bar.getProgress() * dur / 1000 / 1000);
        }
        if (recordListener != null) {
            recordListener.afterTrackSeekbar(bar, dur);
        }
        showMediaControl_inOffLine();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // In portrait, 16:9 of the width, using integer division; for example, 1080 wide gives
        // 607.
        int h = isFullScreen() ? MeasureSpec.getSize(heightMeasureSpec) : w * 9 / 16;
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the callbacks but keeps the player; releasing it is up to the owner.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(autoHide);
        super.onDetachedFromWindow();
    }

    /** Forwards the player's events to the controller and to the json or mp4 listener. */
    private class PlayerListener implements JalnorioMediaPlayerView.JalnorioMediaPlayerViewListener {
        /**
         * Chooses which of the two listeners gets the events.
         */
        private final boolean json;

        PlayerListener(boolean json) {
            this.json = json;
        }

        @Override
        public void onPrepared() {
            loading.setVisibility(GONE);
            updateProgress();
            if (json && jsonListener != null) {
                jsonListener.json_backStatePrepare();
            } else if (!json && mp4Listener != null) {
                mp4Listener.mp4_backStatePrepare();
            }
        }

        @Override
        public void onPlaying() {
            playPause.setImageLevel(0);
            if (json && jsonListener != null) {
                jsonListener.json_backStatePlay();
            } else if (!json && mp4Listener != null) {
                mp4Listener.mp4_backStatePlay();
            }
        }

        @Override
        public void onPause() {
            playPause.setImageLevel(1);
            if (json && jsonListener != null) {
                jsonListener.json_backStatePause();
            } else if (!json && mp4Listener != null) {
                mp4Listener.mp4_backStatePause();
            }
        }

        @Override
        public void onCompletion() {
            // completed and resumeAt 0 make the next startPlay restart from the start without
            // seeking.
            completed = true;
            resumeAt = 0;
            playPause.setImageLevel(1);
            updateProgress();
            showMediaControl_inOffLine();
            // Commits before the listeners run, so the span is saved up to the end.
            commitLearnRecords();
            long dur = getTimeTotal();
            if (json && jsonListener != null) {
                jsonListener.json_backStateComplete(dur, dur);
            } else if (!json && mp4Listener != null) {
                mp4Listener.mp4_backStateComplete(dur, dur);
            }
        }

        @Override
        public void onError() {
            // Clears the spinner and shows the paused look; the player is kept.
            loading.setVisibility(GONE);
            playPause.setImageLevel(1);
        }

        @Override
        public void onSeekComplete() {
            updateProgress();
        }

        @Override
        public void onBuffering() {
            loading.setVisibility(VISIBLE);
        }

        @Override
        public void onBufferComplete() {
            loading.setVisibility(GONE);
        }
    }
}
