/*
 * Plays a downloaded lesson video in a full-screen window and keeps learning-progress records for
 * it. onCreate reads the task id, course id, section id and title from the intent's "INFO" bundle.
 * It then wires the video view's callbacks and starts a timer that commits learning records every
 * 60 seconds. Every onResume calls play(), which rebuilds the current section model and feeds the
 * view either a JalnorioSegDownloadTaskRunner or a plain file path. The seek-bar callbacks write
 * start and end times into that shared section model. onPause pauses playback and commits records,
 * and onDestroy releases the view and cancels the timer.
 */
package com.jalnorio.wtyvideoplayerkit.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskRunner;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;

import java.util.Timer;
import java.util.TimerTask;

public class MediaOfflineActivity extends AppCompatActivity implements View.OnClickListener, JalnorioVideoView.FullScreenCallBack {
	public static String WIFISWITCH = "wifiswitch";
	private FrameLayout playerLayout;

	private static String FRAGMENTS_TAG = "android:support:fragments";
	public LinearLayout mLl_notWifiStatu;
	private TextView mTv_notnet;
	public static boolean isFullByClick = false;
	private long OtherAppBackTime = 0;
	private String task_info;
	private String courseId_info;
	private String sectionId_info;
	private String title_info;
	 public static int clickCount = 0;
	MediaOfflineActivity fragment;
	private TextView mContinue_play;
	private RelativeLayout rl_root;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Keep-screen-on is set before super.onCreate so the flag is already on the window when
		// the activity is created.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	    //去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去掉状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The content view is set only after the no-title feature is requested, because Android
		// requires window features to be requested before content is added.
		setContentView(R.layout.mo_wtyvideoplayerkit_simple_activity_layout);
		// The launching intent must carry an "INFO" bundle; the four strings read from it are
		// later used by play() and setShouldPlayingSection().
		Bundle infoBundle = getIntent().getBundleExtra("INFO");
		task_info = infoBundle.getString("task_info");
		courseId_info = infoBundle.getString("courseId_info");
		sectionId_info = infoBundle.getString("sectionId_info");
		title_info = infoBundle.getString("title_info");
		VideoConfig.videoShow = true;
		initView();
	}

	private JalnorioVideoView mVideoFragment;


	private void initView() {
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// Touches on the root layout show or hide the video controls; see RootTouchListener.
		rl_root.setOnTouchListener(new RootTouchListener(this));
		playerLayout = (FrameLayout)findViewById(R.id.player_layout);
		mVideoFragment = (JalnorioVideoView)findViewById(R.id.video_fragment);

		mLl_notWifiStatu = (LinearLayout) findViewById(R.id.ll_notWifiStatu);
		mContinue_play = (TextView) findViewById(R.id.continue_play);
		mTv_notnet = (TextView) findViewById(R.id.tv_notnet);

		mVideoFragment.initWithActivity(this);

		mVideoFragment.setCourseName(title_info);
		mVideoFragment.setFullScreenCallBack(this);
		mContinue_play.setOnClickListener(this);
		mTv_notnet.setOnClickListener(this);
		mLl_notWifiStatu.setVisibility(View.GONE);
		// The timer fires once right away (delay 0), and its task runs on the Timer's own
		// background thread, not the UI thread.
		startTaskRecord();

		mVideoFragment.setFixBtnCallBack(new JalnorioVideoView.FixBtnCallBack() {
			@Override
			public void clickBack() {
				// In ZHKT or ZHKS mode the back button always closes the screen; otherwise a
				// landscape screen is first turned back to portrait, and only a portrait screen is
				// closed.
				if(BaseConstants.isZHKT ||BaseConstants.isZHKS){
					finish();
				}else{
					if(isFullScreen_()){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}else{
						finish();
					}
				}
			}
		});

		mVideoFragment.setRecordListener(new SaveRecordInterface() {
			@Override
			public void trackSeekBar(SeekBar seekBar, long durition) {
				if(mShouldPlaySection != null){
					// The progress is multiplied by durition, then divided by 1000 twice; the
					// product is a long, so it does not overflow an int. Example: progress 500 and
					// durition 120000 give 500*120000/1000/1000 = 60.
					mShouldPlaySection.setEndTime(((seekBar.getProgress()*durition) / 1000) /1000);
					mShouldPlaySection.setCourseId(mShouldPlaySection.getCourseId());
					mShouldPlaySection.setTotalTime(mVideoFragment.getTimeTotal() / 1000);
					// A section whose name equals "宣传视频" is never saved as a learning record.
					if(mShouldPlaySection != null && !mShouldPlaySection.getName().equals("宣传视频")){
						LearnRecordManager.addLearnRecord(MediaOfflineActivity.this, mShouldPlaySection);
					}
				}
			}

			@Override
			public void afterTrackSeekbar(SeekBar seekBar, long durition) {
				if(mShouldPlaySection != null){
					// After the user drags the seek bar, the drop point becomes the section's new
					// start time, so the next recorded span begins there.
					mShouldPlaySection.setStartTime(((seekBar.getProgress()*durition) / 1000)/1000);
				}
			}

			@Override
			public void progressChanged(SeekBar seekBar, long durition, boolean fromUser) {
				// Only progress from playback moves the end time forward; drags made by the user
				// are handled by trackSeekBar instead.
				if(!fromUser){
					if(mShouldPlaySection != null){
						mShouldPlaySection.setEndTime(((seekBar.getProgress()*durition) / 1000)/1000);
					}
				}
			}
		});
	}
	/**
	 * Full screen is judged only by the landscape orientation of the current configuration.
	 */
	public boolean isFullScreen_() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void adjustVideoView() {

	}
	private Timer timerRecord;
	private TimerTask taskRecord;
	/**
	 * Cancels any earlier timer, then schedules a task that commits the video view's learning
	 * records.
	 */
	private void startTaskRecord() {
		if (timerRecord != null) {
			timerRecord.cancel();
		}
		taskRecord = new TimerTask() {
			@Override
			public void run() {
				// 定时提交学习记录
				if(mVideoFragment!=null){

					mVideoFragment.commitLearnRecords();
				}


			}
		};

		if (timerRecord == null) {
			timerRecord = new Timer();
		}
		// The task repeats every 60000 ms, which is 60 seconds, until onDestroy cancels the timer.
		timerRecord.schedule(taskRecord, 0, 60000);
	}

	//如果暂停播放 点击continue继续播放
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The continue button restarts playback through play() and hides the not-Wi-Fi bar.
		if (id == R.id.continue_play) {
			play();
			mLl_notWifiStatu.setVisibility(View.GONE);
		} else if (id == R.id.tv_notnet) {
			mTv_notnet.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

				}
			}, 1000);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		BaseConstants.isDownloadScreen = true;
		// This resume time is used by isOtherAppBack: a back-key release that comes within 150 ms
		// of resuming is ignored.
		OtherAppBackTime = System.currentTimeMillis();
		// Playback is rebuilt on every resume, not only on the first create.
		play();
	}

	@Override
	protected void onPause() {
		BaseConstants.isDownloadScreen = false;
		if(mVideoFragment!=null){
			// The video is paused before its records are committed, so the committed position is
			// the one where it stopped.
			if(mVideoFragment.isPlaying())
				mVideoFragment.pause();
			mVideoFragment.commitLearnRecords();
		}
		super.onPause();
	}

	/**
	 * Looks up the download task by task_info. If that lookup throws or returns null, the shared
	 * BaseConstants.downloadTask is used instead.
	 */
	public void play() {
		setShouldPlayingSection();
		DownloadTask task = null;
		try {
			task = MCDownloadHelper.getInstance().getDownloadTaskById(task_info);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(task==null){
			task = BaseConstants.downloadTask;
		}

		// The runner path is chosen when the title or the task URL contains "json". For example, a
		// URL ending in "index.json" takes the runner path, while one ending in ".mp4" takes the
		// file-path branch. A null task always goes to the file-path branch.
		if (task!=null&&(title_info.contains("json")||task.getUrl().contains("json"))) {
			mVideoFragment.setJsonLisener(new JalnorioVideoView.JsonBackStateComplete() {
				@Override
				public void json_backStateComplete(long currentPositon,long durition) {

				}

				@Override
				public void json_backStatePrepare() {
					//json准备状态
				}

				@Override
				public void json_backStatePlay() {
					//json播放状态
				}

				@Override
				public void json_backStatePause() {
					//json继续，暂停状态
				}
			});
			DownloadTaskRunner downloadTaskRunner = MCDownloadHelper.getInstance().getDownloadTaskRunner(task);
			// If the runner is missing or not a JalnorioSegDownloadTaskRunner, nothing is started on
			// this path.
			if(downloadTaskRunner!=null && downloadTaskRunner instanceof JalnorioSegDownloadTaskRunner){
				mVideoFragment.setMediaUrl((JalnorioSegDownloadTaskRunner)(downloadTaskRunner));
				mVideoFragment.startPlay();
			}
		} else {
			mVideoFragment.setMp4Lisener(new JalnorioVideoView.Mp4BackStateComplete() {
				@Override
				public void mp4_backStateComplete(long currentPositon,long durition) {
					//mp4 stop
				}

				@Override
				public void mp4_backStatePrepare() {
					//mp4 准备状态
				}

				@Override
				public void mp4_backStatePlay() {
					//mp4 播放状态
				}

				@Override
				public void mp4_backStatePause() {
					//mp4 暂停状态
				}
			});
			// The file-path branch gives the view a path from getHttpFilePath for the task.
			mVideoFragment.setMediaUrl(MCDownloadHelper.getInstance().getHttpFilePath(task));
			mVideoFragment.startPlay();
		}

	}

	private MCSectionModel mShouldPlaySection;

	/**
	 * A new model is made on each call, so start and end times from an earlier play are dropped;
	 * task_info is stored as the media URL.
	 */
	public MCSectionModel setShouldPlayingSection() {
		MCSectionModel model = new MCSectionModel();
		model.setCourseId(courseId_info);
		model.setId(sectionId_info);
		model.setMediaUrl(task_info);
		model.setName(title_info);
		mShouldPlaySection = model;
		if(mVideoFragment!=null){
			mVideoFragment.setCurrentPlayingSection(model);
		}
		return mShouldPlaySection;
	}

	@Override
	protected void onDestroy() {
		// The view is released first; the record timer is cancelled only after super.onDestroy.
		mVideoFragment.release();
		super.onDestroy();
		if(taskRecord!=null){
			taskRecord = null;
		}
		if(timerRecord!=null){
			timerRecord.cancel();
			timerRecord = null;
		}
	}
	/**
	 * @param millis 毫秒数
	 * @return true when 当前app忽略系统的返回
	 */
	private boolean isOtherAppBack(int millis){
		// True while fewer than that many milliseconds have passed since the last onResume.
		return System.currentTimeMillis()-OtherAppBackTime < millis;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every back-key release is consumed here, so super.onKeyUp never sees it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// 屏蔽系统自返回
			if(isOtherAppBack(150))
				return true;
			// In full screen, outside ZHKS and ZHKT mode, back rotates to portrait instead of
			// closing. It also increments the static clickCount and clears isFullByClick.
			if(mVideoFragment != null && mVideoFragment.isFullScreen() && !BaseConstants.isZHKS && !BaseConstants.isZHKT){
				clickCount ++;
				isFullByClick = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			}else{
				finish();
				return true;
			}
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * Stores the activity in the fragment field when it is built. On each ACTION_DOWN it toggles
	 * the controls, but only once the player exists. It returns true for every event, so the root
	 * consumes whole gestures and toggles once per touch.
	 */
	class RootTouchListener implements View.OnTouchListener{
		RootTouchListener(MediaOfflineActivity activity) {
			fragment = activity;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mVideoFragment != null && mVideoFragment.getPlayer() != null) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mVideoFragment != null && mVideoFragment.MediaControlisShow() == false) {
							mVideoFragment.showMediaControl_inOffLine();
						} else {
							if(mVideoFragment != null)
								mVideoFragment.hideMediaControl();
						}
						break;
					default:
						break;
				}
			}
			return true;
		}
	}
}
