/*
 * Plays two bound media-player fragments together, one filling the main area and one floating as a
 * small draggable window, and keeps them starting, pausing, seeking and releasing together.
 * setData builds a section model and a presentation XML address for an item, or reads one from the
 * local database when cached, then posts a delayed handler message. OnAnalyzeBackBlock takes a
 * parsed section list, fills the child, chapter and thumbnail lists and starts the first entry.
 * zoomOpera swaps which fragment is large and which is small, and playNext, startedVideo and
 * onConfigurationChanged all go through it. fm_video_screen's player events are passed on as
 * numeric state codes to a state callback and to a shared web view.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;
import com.jalnorio.wtyvideoplayerkit.utils.AppUtils;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.utils.DisplayUtil;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmThreeVideoPlayView extends ThreeVideoBaseView implements android.view.View.OnClickListener, JalnorioMediaPlayerCommonFragment.FullScreenHandler, JalnorioMediaPlayerCommonFragment.SeekToHandler, JalnorioMediaPlayerCommonFragment.PlayNextHandler, JalnorioMediaPlayerCommonFragment.SFPbtnOnClickListener
{
	/**
	 * Callback that either fragment's screen-lock change is passed to, registered through
	 * setsm_lock.
	 */
	public static interface sm_lock
	{

		/**
		 * Gets true when a fragment reports it is locked and false when unlocked, before the back
		 * arrow's visibility is updated.
		 */
		public abstract void sm_lock(boolean flag);
	}


	private static final String TAG = "WTYThreeVideoKit.SmThreeVideoPlayView";
	private RelativeLayout mRootView;
	@SuppressLint("StaticFieldLeak")
	protected Map<Integer, Double> videoSizeMap;
	/**
	 * Which fragment fills the main area: false means fm_video_ppt is large and fm_video_screen is
	 * the small window, true the reverse. playNext flips it, and onConfigurationChanged reads it
	 * to rebuild the same arrangement after rotation.
	 */
	private boolean isLessonFullScreen;
	/**
	 * Set when a configuration change lands in ROTATION_90; hideVideoViewController reads it on
	 * ROTATION_0 to toggle both fragments out of full screen once, then clears it.
	 */
	private boolean isFull;
	/**
	 * Non-parent entries collected from the parsed section list in OnAnalyzeBackBlock.
	 */
	protected List<MCXmlSectionModel> childSections;
	/**
	 * Non-parent entries flagged as chapters; their count decides whether the fragments show the
	 * chapter control, and the list feeds the chapter pop-up.
	 */
	protected List<MCXmlSectionModel> sections;
	/**
	 * Non-parent entries that have a thumbnail image; their count decides the thumbnail control's
	 * visibility, and the list feeds the thumbnail pop-up.
	 */
	protected List<MCXmlSectionModel> thumbList;
	/**
	 * Player height taken from the item's rect, or 210 when the rect is missing or its height is
	 * not positive; set only for online playback.
	 */
	private double height;
	/**
	 * Open pop-ups, dismissed and set to null by dismissPopWindow on every configuration change.
	 */
	private PopupWindow thumbsPopWindow;
	private PopupWindow chapterPopWindow;
	private ThumbsView thumbsView;
	private ChapterDirView chapterDirView;
	/**
	 * Section model started when the server returns no section list but the item carries both a
	 * video and a screen URL.
	 */
	private MCXmlSectionModel mcXmlSectionModel_base;
	/**
	 * Read from SharedPreferences in initView, null when no value was stored.
	 */
	private String themeColor;
	public sm_lock smlock;
	/**
	 * Back arrow; hidden for cached playback and while a fragment is locked, and brought to the
	 * front after each view swap.
	 */
	private ImageView mIvback;
	/**
	 * Root layout whose margins initLiuHaiAdapter adjusts on notched screens.
	 */
	private RelativeLayout mRl_root;

	/**
	 * Unlike the other two constructors, this one does not call initView, so the layout, both
	 * fragments and the listeners stay unset until initView is called.
	 */
	public SmThreeVideoPlayView(Context context)
	{
		super(context);
		videoSizeMap = new HashMap<>();
		isLessonFullScreen = false;
		isFull = false;
		childSections = new ArrayList<>();
		sections = new ArrayList<>();
		thumbList = new ArrayList<>();
		mcXmlSectionModel_base = new MCXmlSectionModel();
	}

	public SmThreeVideoPlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		videoSizeMap = new HashMap<>();
		isLessonFullScreen = false;
		isFull = false;
		childSections = new ArrayList<>();
		sections = new ArrayList<>();
		thumbList = new ArrayList<>();
		mcXmlSectionModel_base = new MCXmlSectionModel();
		initView(context);
	}

	public SmThreeVideoPlayView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		videoSizeMap = new HashMap<>();
		isLessonFullScreen = false;
		isFull = false;
		childSections = new ArrayList<>();
		sections = new ArrayList<>();
		thumbList = new ArrayList<>();
		mcXmlSectionModel_base = new MCXmlSectionModel();
		initView(context);
	}

	/**
	 * Inflates the layout into this view only once; later calls just reload the theme colour and
	 * rerun initViewWithData, which looks up the fragments again and registers every listener
	 * again. mContext must be an Activity, because initViewWithData casts it to reach the fragment
	 * manager.
	 */
	@Override
	public void initView(Context context)
	{
		mContext = context;
		if(mRootView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRootView = (RelativeLayout)inflater.inflate(R.layout.small_three_video_play_fragment, this);
		}
		themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
		initViewWithData();
	}

	/**
	 * Each fragment is null-checked on its own, so start, pause and stop still reach one fragment
	 * if the other is missing.
	 */
	@Override
	public void start()
	{
		if(fm_video_ppt != null)
			fm_video_ppt.start();
		if(fm_video_screen != null)
			fm_video_screen.start();
	}

	@Override
	public void pause()
	{
		if(fm_video_ppt != null)
			fm_video_ppt.pause();
		if(fm_video_screen != null)
			fm_video_screen.pause();
	}

	@Override
	public void stop()
	{
		if(fm_video_ppt != null)
			fm_video_ppt.stop();
		if(fm_video_screen != null)
			fm_video_screen.stop();
	}

	/**
	 * Takes milliseconds. The previous position is recorded first through addPreviousRecord, then
	 * whole seconds are stored as seek and start time on the section model and on both fragments
	 * before both are seeked; for example 65400 ms gives 65.
	 */
	@Override
	public void seekTo(int time)
	{
		addPreviousRecord();
		mCurrentPlaySection.setSeekTime(String.valueOf(time / 1000));
		mCurrentPlaySection.setStartTime(time / 1000);
		if(mCurrentPlaySection != null)
		{
			fm_video_screen.setSeekTime(String.valueOf(time / 1000));
			fm_video_ppt.setSeekTime(String.valueOf(time / 1000));
		}
		if(fm_video_ppt != null)
			fm_video_ppt.seekTo(time);
		if(fm_video_screen != null)
			fm_video_screen.seekTo(time);
	}

	public void showMediaControl()
	{
		if(fm_video_screen != null)
			fm_video_screen.showMediaController();
		if(fm_video_ppt != null)
			fm_video_ppt.showMediaController();
	}

	public void hideMediaControl()
	{
		if(fm_video_screen != null)
			fm_video_screen.hideMediaController();
		if(fm_video_ppt != null)
			fm_video_ppt.hideMediaController();
	}

	/**
	 * Asks fm_video_screen when it owns the controls, otherwise fm_video_ppt; returns false when
	 * neither owns them. After changeDoubleVideo, fm_video_ppt is the owner.
	 */
	public boolean MediaControlisShow()
	{
		boolean isShow = false;
		if(fm_video_screen.isControlShow())
			isShow = fm_video_screen.mediaControlIsShow();
		else
		if(fm_video_ppt.isControlShow())
			isShow = fm_video_ppt.mediaControlIsShow();
		return isShow;
	}

	/**
	 * Cancels the learn-record task and timer before releasing both players; setting the fields to
	 * null makes a second release skip the cancel calls.
	 */
	public void release()
	{
		if(taskRecord != null)
		{
			taskRecord.cancel();
			taskRecord = null;
		}
		if(timerRecord != null)
		{
			timerRecord.cancel();
			timerRecord = null;
		}
		if(fm_video_screen != null)
			fm_video_screen.release();
		if(fm_video_ppt != null)
			fm_video_ppt.release();
	}

	/**
	 * Needs initViewWithData to have run, because it uses both fragments directly. isCache chooses
	 * between a remote presentation XML address built from the item's cloud fields and an address
	 * read from the local database by item id and section id; both paths then post message 0 to
	 * mHandler after 100 ms.
	 */
	public void setData(boolean isCache, SFPItemModel model, String sectionId)
	{
		subtitle = model.getSubtitle();
		this.isCache = isCache;
		sfpItemModel = model;
		if(!isCache)
		{
			// Example: a rect with height 0, or no rect, gives 210; a rect with height 300 gives
			// 300.
			height = sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210;
			fm_video_ppt.setHeight(height);
			fm_video_screen.setHeight(height);
		}
		startTaskRecord();
		if(sfpItemModel != null)
		{
			fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
			fm_video_ppt.setAutoStart(sfpItemModel.isAutoplay());
		}
		mCurrentPlaySection = new MCSectionModel();
		mCurrentPlaySection.setId(sfpItemModel.getId());
		mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
		mCurrentPlaySection.setName(sfpItemModel.getTitle());
		if(!isCache)
		{
			// Transcode type "1" or a contained type uses ALI_PATH with metaId and dirId when a
			// metaId exists, otherwise YUNPAN_PATH; every other item uses the YUNPAN_PATH form.
			if(model.getTranscodeType().equals("1") || model.isContainType())
			{
				if(!TextUtils.isEmpty(sfpItemModel.getMetaId()))
				{
					url = ThreeVideoConfig.ALI_PATH + sfpItemModel.getCloudUserName() + "/"
							+ sfpItemModel.getCloudSiteCode() + "&metaId=" + sfpItemModel.getMetaId() + "&dirId="
							+ sfpItemModel.getDirId() + "&path=" + sfpItemModel.getCloudPath()
							+ "/Data/jalnorioPresentation.xml";
				}
				else
				{
					url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/"
							+ sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath()
							+ "/Data/jalnorioPresentation.xml";
				}
			}
			else
			{
				url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/"
						+ sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath()
						+ "/Data/jalnorioPresentation.xml";
			}
			mHandler.sendEmptyMessageDelayed(0, 100L);
		}
		else
		{
			url = getXmlPathAndVideoUrlFromDB(sfpItemModel.getId(), sectionId);
			mHandler.sendEmptyMessageDelayed(0, 100L);
		}
		// Both fragments get the new section's seek time, or "0" when it is empty.
		fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
		fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
		fm_video_screen.setServices(model.getServers());
		fm_video_ppt.setServices(model.getServers());
		((AnnProgress)fm_video_screen.mRootView.findViewById(R.id.progress_sfp)).clearLines();
		((AnnProgress)fm_video_ppt.mRootView.findViewById(R.id.progress_sfp)).clearLines();
	}

/**
 * Whole seconds from fm_video_screen only, by integer division; for example 125999 ms gives "125".
 */
public String getCurrentTime()
{
	return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
}

/**
 * Duration of fm_video_screen in whole seconds, by the same integer division as getCurrentTime.
 */
public String getTotalTime()
{
	return String.valueOf(fm_video_screen.getVideoView().getDuration() / 1000);
}

/**
 * Both fragments are looked up through the activity's fragment manager by the ids in the inflated
 * layout, so mContext must be an Activity. Each fragment is bound to the other and this view
 * becomes their full-screen, seek, play-next and button handler. The full-screen handler is
 * registered twice, which leaves the same handler in place.
 */
public void initViewWithData()
{
	service = new MCCourseService();
	mRl_root=(RelativeLayout)mRootView.findViewById(R.id.rl_root);
	fm_video_screen = (JalnorioMediaPlayerCommonFragment)((Activity)mContext).getFragmentManager().findFragmentById(R.id.fm_video_screen);
	fm_video_ppt = (JalnorioMediaPlayerCommonFragment)((Activity)mContext).getFragmentManager().findFragmentById(R.id.fm_video_ppt);
	mIvback=(ImageView)mRootView.findViewById(R.id.iv_three_back);
	// The static BaseConstants.isCache sets the back arrow's first visibility;
	// onConfigurationChanged later uses the instance isCache field set by setData instead.
	if(BaseConstants.isCache){
		mIvback.setVisibility(View.GONE);
	}else{
		mIvback.setVisibility(View.VISIBLE);
	}
	// Both fragments share one lock behaviour: notify smlock if set, then hide the back arrow
	// while locked and show it when unlocked.
	fm_video_screen.setScreenLoackCallBack(new JalnorioMediaPlayerCommonFragment.ScreenLoackCallBack() {
		
		@Override
		public void lock_call(boolean is_lock) {
			if(smlock!=null){
				smlock.sm_lock(is_lock);
			}
			if(mIvback!=null){
				if(is_lock){
					mIvback.setVisibility(View.GONE);
				}else{
					mIvback.setVisibility(View.VISIBLE);
				}
			}
		}
	});
	fm_video_ppt.setScreenLoackCallBack(new JalnorioMediaPlayerCommonFragment.ScreenLoackCallBack() {
		
		@Override
		public void lock_call(boolean is_lock) {
			if(smlock!=null){
				smlock.sm_lock(is_lock);
			}
			if(mIvback!=null){
				if(is_lock){
					mIvback.setVisibility(View.GONE);
				}else{
					mIvback.setVisibility(View.VISIBLE);
				}
			}
		}
	});
	subtitleView = (SubtitleView) findViewById(R.id.ali_subtitle);
	// changeDoubleVideo gives the controls to fm_video_ppt and makes fm_video_screen the draggable
	// view; adjustVideoView then sizes both for the current orientation.
	changeDoubleVideo();
	adjustVideoView();
	// Only fm_video_screen gets a learn-time hook, and its callback commits learn time through
	// commitLearn_Time.
	fm_video_screen.setSavaLearnTime(new JalnorioMediaPlayerCommonFragment.SaveLearnTime() {
		
		@Override
		public void saveLearnTime() {
			commitLearn_Time();
		}
	});
	fm_video_screen.setFullScreenHandler(this);
	fm_video_ppt.setFullScreenHandler(this);
	mIvback.setOnClickListener(this);
	fm_video_screen.setParentViewId(R.id.fm_video_screen);
	fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
	// Marks the screen fragment's surface as a media overlay, so it is composited above the ppt
	// fragment's surface.
	fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
	fm_video_screen.setBindVideo(fm_video_ppt);
	fm_video_ppt.setBindVideo(fm_video_screen);
	fm_video_screen.setSeekToHandler(this);
	fm_video_ppt.setSeekToHandler(this);
	fm_video_screen.setFullScreenHandler(this);
	fm_video_ppt.setFullScreenHandler(this);
	fm_video_screen.setPlayNextHandler(this);
	fm_video_ppt.setPlayNextHandler(this);
	fm_video_screen.setSFPbtnOnClickListener(this);
	fm_video_ppt.setSFPbtnOnClickListener(this);
	// Only fm_video_screen's player events are forwarded, as codes: 2 for seek complete or error,
	// 3 prepared, 4 buffering, 5 playing or buffer complete, 6 paused, 7 completed. Each posts to
	// the UI thread through ThreadManager, because WebView.loadUrl must be called on that thread,
	// and each code goes both to mBackState and to playerStateChangeBlock in the shared web view.
	fm_video_screen.setSFPMediaPlayerListener(new JalnorioMediaPlayerCommonFragment.SFPMediaPlayerListener() {
		
		@Override
		public void onSeekComplete() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "2");
					}
        			if (BaseTools.getInstance().mWebView!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
					}
                }
            });
		}
		
		@Override
		public void onPrepared() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "3");
					}
        			if (BaseTools.getInstance().mWebView!=null) {
        				// Both players are started on prepare only when the shared web view
        				// exists; the total time is reported to it in whole seconds.
        				start();
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(3)");
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock("+fm_video_screen.getVideoView().getDuration()/1000+")");
					}
                }
            });
		}
		
		@Override
		public void onPlaying() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "5");
					}
        			if (BaseTools.getInstance().mWebView!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(5)");
					}
                }
            });
		}
		
		@Override
		public void onPause() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "6");
					}
        			if (BaseTools.getInstance().mWebView!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(6)");
					}
                }
            });
		}
		
		@Override
		public void onError() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "2");
					}
        			// Errors reach the web view only when currentModel is set; the state callback
        			// is told regardless.
        			if (BaseTools.getInstance().mWebView!=null && currentModel!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
					}
                }
            });
		}
		
		@Override
		public void onCompletion() {
			// The learn record is committed with "complete" on the callback's own thread, before
			// the posted UI work runs.
			commitLearnRecords("complete");
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "7");
					}
                	LogUtil.e("commitLearnRecords========", "三分屏视频提交学习记录--播放完成"+mCurrentPlaySection.getId());
                	if (BaseTools.getInstance().mWebView!=null && currentModel!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(7)");
					}
                }
            });
		}
		
		@Override
		public void onBuffering() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "4");
					}
        			if (BaseTools.getInstance().mWebView!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(4)");
					}
                }
            });
		}
		
		@Override
		public void onBufferComplete() {
			ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                	if (mBackState!=null) {
						mBackState.call_state(getItemID(), "5");
					}
        			if (BaseTools.getInstance().mWebView!=null) {
        				BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(5)");
					}
                }
            });
		}
	});
	// Gets a seek time string in seconds, with empty treated as "0". The duration is stored, a
	// learn record is added unless the section name equals the fixed escaped title, and the start
	// time is parsed with Integer.parseInt, which needs a whole-number string such as "42".
	fm_video_screen.setSetStartTimeListener(new JalnorioMediaPlayerCommonFragment.SetStartTime() {
		
		@Override
		public void setStartTime(String seekTime) {
			if(TextUtils.isEmpty(seekTime))
				seekTime = "0";
			mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
			if(!mCurrentPlaySection.getName().equals("\u5ba3\u4f20\u89c6\u9891"))
				LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
			if(mCurrentPlaySection != null)
				mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
		}
		
	});
	fm_video_ppt.setSetStartTimeListener(new JalnorioMediaPlayerCommonFragment.SetStartTime() {
		
		@Override
		public void setStartTime(String seekTime) {
			if(TextUtils.isEmpty(seekTime))
				seekTime = "0";
			// The ppt listener also reads the duration from fm_video_screen, so both listeners
			// store the same total time.
			mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
			mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
			if(!mCurrentPlaySection.getName().equals("\u5ba3\u4f20\u89c6\u9891"))
				LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
			if(mCurrentPlaySection != null)
				mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
		}
		
	});
}

public void setsm_lock(sm_lock smlock){
	this.smlock=smlock;
}
@Override
public void onClick(View v) {
	// The back arrow leaves full screen first if it is active; otherwise fragmentOnKeyDown(true)
	// sends the back event to the controller.
	if (v.getId() == R.id.iv_three_back) {
    	fragmentOnKeyDown(true);
	}
}
/**
 * Handles the parsed section list. Only a success code with a non-empty list fills modelList; when
 * the item lacks either its video or its screen URL, the first entry's video URL picks the path.
 * An empty URL, or one not ending in "json", builds the lists; anything else shows a toast and
 * starts that entry as it is.
 */
@Override
public void OnAnalyzeBackBlock(int current, MCServiceResult result, List resultList) {
	if(result.getResultCode() == com.zaldevo.base.model.MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
		if(resultList != null && resultList.size() > 0) {
			modelList = resultList;
			if(TextUtils.isEmpty(sfpItemModel.getVideoURL()) || TextUtils.isEmpty(sfpItemModel.getScreenURL())) {
				if(TextUtils.isEmpty(modelList.get(0).getVideoUrl()) || !modelList.get(0).getVideoUrl().endsWith("json")) {
					// Online: getVideoPaths_Ali or getVideoPaths is chosen by the same transcode
					// test as setData, and the lists are filled after that call; this branch does
					// not call startNewVideo itself.
					if(!isCache) {
						if(sfpItemModel.getTranscodeType().equals("1") || sfpItemModel.isContainType()) {
							getVideoPaths_Ali();	
						}
						else {
							getVideoPaths();
						}
						thumbList.clear();
						sections.clear();
						// Walks every entry until the iterator is exhausted, sorting non-parent
						// entries into the three lists just as the cached branch's for-each loop
						// does.
						Iterator iter = modelList.iterator();
						MCXmlSectionModel model;
						do {
							if(!iter.hasNext())
							{
								break;
							}
							model = (MCXmlSectionModel)iter.next();
							if(!model.isParent())
							{
								childSections.add(model);
								if(!TextUtils.isEmpty(model.getThumbImage())) {
									thumbList.add(model);
								}
								if(model.isChapter)
									sections.add(model);
							}
						} while(true);
					}
					else	
					{
						// Cached: each entry with a thumbnail gets its image replaced by thumbPath
						// at the running index cb, so thumbPath must hold one path per thumbnail,
						// in list order. Example: thumbnails at entries 2 and 5 take thumbPath[0]
						// and thumbPath[1]. Because thumbList was just cleared, the entry just
						// added sits at index cb, and set rewrites that same slot.
						thumbList.clear();
						sections.clear();
						int cb=0;
						for(MCXmlSectionModel model:modelList) {
							if (!model.isParent()) {
								childSections.add(model);
								if (!TextUtils.isEmpty(model.getThumbImage())) {
									thumbList.add(model);	
									/*in download ,only save pre thumbImage*/
									model.setThumbImage(thumbPath.get(cb));
									thumbList.set(cb,model);
									cb++;
								}
								if(model.isChapter)
									sections.add(model);
							}
						}
						// The cached first entry takes the videoUrl and screenUrl fields held by
						// the base view before it is started.
						modelList.get(0).setVideoUrl(videoUrl);
						modelList.get(0).setScreenUrl(screenUrl);
						startNewVideo(modelList.get(0));
					}
				} else {
					// A first entry whose video URL ends in "json" is started directly after the
					// toast, without filling the lists.
					ToastUtils.showLong("暂无节点信息!!!");
					startNewVideo(modelList.get(0));
				}
			} else {
				// Both item URLs present: each is parsed as JSON stream info, and the first entry
				// takes LD if present, else HD, else SD. For example, JSON with only HD and SD
				// gives the HD URL; SD is used even when it is null.
				VideoItemModel videoItemModel = new VideoItemModel();
				videoItemModel.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getVideoURL()));
				if(videoItemModel.getM3U8Info().getLD() != null) {
					modelList.get(0).setVideoUrl(videoItemModel.getM3U8Info().getLD());
				} else if(videoItemModel.getM3U8Info().getHD() != null) {
					modelList.get(0).setVideoUrl(videoItemModel.getM3U8Info().getHD());
				} else {
					modelList.get(0).setVideoUrl(videoItemModel.getM3U8Info().getSD());
				}
				VideoItemModel screenItemModel = new VideoItemModel();
				screenItemModel.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getScreenURL()));
				if(screenItemModel.getM3U8Info().getLD() != null) {
					modelList.get(0).setScreenUrl(screenItemModel.getM3U8Info().getLD());
				} else if(screenItemModel.getM3U8Info().getHD() != null) {
					modelList.get(0).setScreenUrl(screenItemModel.getM3U8Info().getHD());
				} else {
					modelList.get(0).setScreenUrl(screenItemModel.getM3U8Info().getSD());
				}
				// This branch passes only the video stream info to fm_video_screen's section
				// model; the empty-list branch below also sets the screen stream info.
				mcXmlSectionModel.setVideoM3U8Info(DataFactory.getInstanceByJson(com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel.VideoM3U8Info.class, sfpItemModel.getVideoURL()));
				fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
				startNewVideo(modelList.get(0));
			}
			// Shows the chapter and thumbnail controls only when their lists are non-empty.
			fm_video_screen.setVisibility(sections.size()>0, thumbList.size()>0);
			fm_video_ppt.setVisibility(sections.size()>0, thumbList.size()>0);
		} else {
			// With an empty list, visibility comes from whatever sections and thumbList hold from
			// an earlier result.
			fm_video_screen.setVisibility(sections.size()>0, thumbList.size()>0);
			fm_video_ppt.setVisibility(sections.size()>0, thumbList.size()>0);
			// Without both item URLs there is nothing to play and only a toast is shown; with
			// both, mcXmlSectionModel_base is filled using the same LD, then HD, then SD order and
			// started.
			if(TextUtils.isEmpty(sfpItemModel.getVideoURL()) || TextUtils.isEmpty(sfpItemModel.getScreenURL())) {
				MCToast.show(mContext, "\u6CA1\u6709\u8282\u70B9\u4FE1\u606F");
			} else {
				VideoItemModel videoItemModel = new VideoItemModel();
				videoItemModel.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getVideoURL()));
				if(videoItemModel.getM3U8Info().getLD() != null) {
					mcXmlSectionModel_base.setVideoUrl(videoItemModel.getM3U8Info().getLD());
				} else if(videoItemModel.getM3U8Info().getHD() != null) {
					mcXmlSectionModel_base.setVideoUrl(videoItemModel.getM3U8Info().getHD());
				} else {
					mcXmlSectionModel_base.setVideoUrl(videoItemModel.getM3U8Info().getSD());
				}
				VideoItemModel screenItemModel = new VideoItemModel();
				screenItemModel.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getScreenURL()));
				if(screenItemModel.getM3U8Info().getLD() != null) {
					mcXmlSectionModel_base.setScreenUrl(screenItemModel.getM3U8Info().getLD());
				} else if(screenItemModel.getM3U8Info().getHD() != null) {
					mcXmlSectionModel_base.setScreenUrl(screenItemModel.getM3U8Info().getHD());
				} else {
					mcXmlSectionModel_base.setScreenUrl(screenItemModel.getM3U8Info().getSD());
				}
				mcXmlSectionModel.setVideoM3U8Info(DataFactory.getInstanceByJson(com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel.VideoM3U8Info.class, sfpItemModel.getVideoURL()));
				mcXmlSectionModel.setScreenM3U8Info(DataFactory.getInstanceByJson(com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel.ScreenM3U8Info.class, sfpItemModel.getScreenURL()));
				mcXmlSectionModel_base.setVideoM3U8Info(DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class, sfpItemModel.getVideoURL()));
				fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
				startNewVideo(mcXmlSectionModel_base);
			}
		}
	} else if(result.getResultCode() == com.zaldevo.base.model.MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
		MCToast.show(mContext, "\u8282\u70B9\u4FE1\u606F\u4E0D\u5B58\u5728\uFF01");
	} else {
		MCToast.show(mContext, "\u672A\u77E5\u9519\u8BEF\uFF01");
	}
}

/**
 * Starting arrangement: fm_video_screen is the small draggable view brought to the front with its
 * controls and sub views hidden, and fm_video_ppt holds the controls and cannot be dragged.
 */
private void changeDoubleVideo()
{
	fm_video_screen.hideSubView();
	fm_video_screen.hideMediaController();
	fm_video_screen.setControlShow(false);
	fm_video_screen.setCanDrag(true);
	fm_video_screen.getView().bringToFront();
	fm_video_ppt.showMediaController();
	fm_video_ppt.setControlShow(true);
	fm_video_ppt.setCanDrag(false);
}

/**
 * Every seek, from either fragment, restarts both players so they stay in step.
 */
@Override
public void afterSeekTo(int currentPostion) {
	fm_video_screen.start();
	fm_video_ppt.start();
}

/**
 * Hides the controller on the toggled fragment and on its bound partner, so neither shows controls
 * right after the switch.
 */
@Override
public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {
	videoFragment.hideMediaController();
	videoFragment.getBindVideo().hideMediaController();
}


/*
 * 最大化的两个播放view位置的切换
 */
@Override
public void playNext() {
	// When true, the screen fragment is large, so fm_video_ppt is passed as the source to become
	// large and fm_video_screen becomes the small window; the flag then flips. The else branch
	// does the reverse.
	if(isLessonFullScreen){
		//让ppt全屏
		JalnorioMediaPlayerCommonFragment bef_fragment=fm_video_ppt;
		SurfaceView belsurfaceView=fm_video_ppt.getVideoView().getCurrentView();
		JalnorioMediaPlayerCommonFragment afterfragment=fm_video_screen;
		SurfaceView aftsurfaceView=fm_video_screen.getVideoView().getCurrentView();
		zoomOpera(bef_fragment, belsurfaceView, afterfragment, aftsurfaceView);
		isLessonFullScreen=false;
	}else{
		//让teacher全屏
		JalnorioMediaPlayerCommonFragment bef_fragment=fm_video_screen;
		SurfaceView belsurfaceView=fm_video_screen.getVideoView().getCurrentView();
		JalnorioMediaPlayerCommonFragment afterfragment=fm_video_ppt;
		SurfaceView aftsurfaceView=fm_video_ppt.getVideoView().getCurrentView();
		zoomOpera(bef_fragment, belsurfaceView, afterfragment, aftsurfaceView);
		isLessonFullScreen=true;
	}
}

/*
 *开始视频
 */
@Override
public void startedVideo() {
	// The item's seek time is in seconds and may be fractional: "12.5" becomes 12500 ms before
	// seekTo.
	if (sfpItemModel!=null && !TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
		seekTo((int)(Double.parseDouble(sfpItemModel.getSeekTime()) * 1000));
	}
	// Puts fm_video_ppt large and fm_video_screen in the small window; isLessonFullScreen is left
	// unchanged here.
	JalnorioMediaPlayerCommonFragment bef_fragment=fm_video_ppt;
	SurfaceView belsurfaceView=fm_video_ppt.getVideoView().getCurrentView();
	JalnorioMediaPlayerCommonFragment afterfragment=fm_video_screen;
	SurfaceView aftsurfaceView=fm_video_screen.getVideoView().getCurrentView();
	zoomOpera(bef_fragment, belsurfaceView,afterfragment,aftsurfaceView);
	if (BaseTools.getInstance().keyBackEventHandler!=null) {
		BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
	}

}

/**
 * Makes sourcView the full-size view and detView the small floating window in the same
 * RelativeLayout parent, and does nothing unless sourcView is attached. Both views are removed and
 * re-added so they end up last in the parent's child order, with detView added after sourcView and
 * so drawn above it; its surface is also set on top so it composites over the large one.
 */
private void zoomOpera(JalnorioMediaPlayerCommonFragment sourcView,SurfaceView beforeview,JalnorioMediaPlayerCommonFragment detView,SurfaceView afterview){
	LogUtil.e("FGLL", "fragmentId1online-=--->"+sourcView.getId()+"---------"+sourcView.getParentViewId());
	LogUtil.e("FGLL", "fragmentId2online-=--->"+detView.getId()+"---------"+detView.getParentViewId());
	if(sourcView!=null&&sourcView.getView()!=null&&sourcView.getView().getParent()!=null){
		RelativeLayout paretview=(RelativeLayout)sourcView.getView().getParent();
		paretview.removeView(sourcView.getView());
		/*
		 * 先处理上方的video
		 */
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
		// Landscape: the large view fills the parent, centred. Portrait: full width with a 16:9
		// height, aligned to the top; for example a width of 1080 gives a height of 607.
		if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			//为横屏	
		   params = new RelativeLayout.LayoutParams(
				   RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		   params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		}else {
			double h=DisplayUtils.getDpiW(mContext)*9.0/16.0;
			params.height=(int)h;
			params.width=DisplayUtils.getDpiW(mContext);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		}
		params.leftMargin=(int)getResources().getDimension(R.dimen.mooc_0_dp);
		params.topMargin=(int)getResources().getDimension(R.dimen.mooc_0_dp);
		params.rightMargin=(int)getResources().getDimension(R.dimen.mooc_0_dp);
		params.bottomMargin=(int)getResources().getDimension(R.dimen.mooc_0_dp);
		// The large view's surface is taken off the top layer so the small surface can draw over
		// it.
		beforeview.setZOrderOnTop(false);
		beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
		sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
		sourcView.getView().setLayoutParams(params);
		sourcView.showSubView();
		sourcView.setControlShow(true);
		sourcView.bringMediaControlToFront();
		sourcView.setCanDrag(false);
		paretview.addView(sourcView.getView());
		//处理最右边的小窗口
		paretview.removeView(detView.getView());
		// The small window is 180 by 110 dimen units in landscape and 135 by 76 in portrait, and
		// its surface is sized to match.
		if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			params = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources()
					.getDimension(R.dimen.mooc_110_dp));
			detView.getVideoView().setSurfaceViewSize(true, (int) getResources()
					.getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
		} else {
			params = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources()
							.getDimension(R.dimen.mooc_76_dp));
			detView.getVideoView().setSurfaceViewSize(true, (int) getResources()
					.getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
		}
		// The left margin pushes the small window toward the right edge. A width of 1920 or more
		// uses width minus 700 with no top margin, so 2160 gives 1460. Narrower portrait uses
		// width minus 380 plus a 15dp top margin, so 1080 gives 700; narrower landscape uses width
		// minus 500, so 1800 gives 1300.
		if (DisplayUtils.getScreenWidth(mContext)>=1920) {
			int defaultLocalMargin = DisplayUtils
					.getScreenWidth(mContext) - 700;		
			params.setMargins(defaultLocalMargin, 0, 0, 0);
		}else {
			if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				int defaultLocalMargin = DisplayUtils
						.getScreenWidth(mContext) - 380;		
				params.setMargins(defaultLocalMargin, (int)getResources().getDimension(R.dimen.mooc_15_dp), 0, 0);
			}else {
				int defaultLocalMargin = DisplayUtils
						.getScreenWidth(mContext) - 500;		
				params.setMargins(defaultLocalMargin, 0, 0, 0);
			}
		}
		afterview.setZOrderOnTop(true);
		afterview.setZOrderMediaOverlay(true);
		afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
		detView.getView().setLayoutParams(params);
		detView.bringMediaControlToFront();
		detView.hideMediaController();
		detView.hideSubView();
		detView.setControlShow(false);
		detView.setCanDrag(true);
		paretview.addView(detView.getView());
		// Re-adding the videos moved them to the end of the child order, so the back arrow and
		// subtitles are brought forward again to stay visible.
		mIvback.bringToFront();
		subtitleView.bringToFront();
	}

}

/**
 * First layout with fm_video_ppt large and fm_video_screen small, using the same sizes and
 * right-edge margins as zoomOpera. It edits the existing layout params in place instead of
 * removing and re-adding the views. Landscape makes the large view fill the display; portrait uses
 * full width by 9/16 of it.
 */
public void adjustVideoView() {
	int devHeight = DisplayUtils.getDpiH(mContext);
	int devWidth = DisplayUtils.getDpiW(mContext);
	RelativeLayout.LayoutParams layoutParamesBig;
	RelativeLayout.LayoutParams layoutParamesSmall;
	if(ContextUtils.getContext(mContext).getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
		layoutParamesBig = (RelativeLayout.LayoutParams)
				fm_video_ppt.getView().getLayoutParams();
		layoutParamesSmall = (RelativeLayout.LayoutParams)
				fm_video_screen.getView().getLayoutParams();
		layoutParamesBig.width = devWidth;
		layoutParamesBig.height = devHeight;
		layoutParamesSmall.height = (int)getResources().getDimension(R.dimen.mooc_110_dp);
		layoutParamesSmall.width = (int)getResources().getDimension(R.dimen.mooc_180_dp);
		layoutParamesSmall.topMargin=(int)getResources().getDimension(R.dimen.mooc_0_dp);
		fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
		fm_video_screen.getVideoView().setSurfaceViewSize(true, (int)getResources()
				.getDimension(R.dimen.mooc_180_dp)
				, (int)getResources().getDimension(R.dimen.mooc_110_dp));
	}
	else{
		layoutParamesBig = (RelativeLayout.LayoutParams)
				fm_video_ppt.getView().getLayoutParams();
		layoutParamesSmall = (RelativeLayout.LayoutParams)
				fm_video_screen.getView().getLayoutParams();
		layoutParamesBig.width = devWidth;
		layoutParamesBig.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
		layoutParamesBig.leftMargin=0;
		layoutParamesBig.topMargin=0;
		layoutParamesBig.rightMargin=0;
		layoutParamesBig.bottomMargin=0;
		layoutParamesSmall.height = (int)getResources().getDimension(R.dimen.mooc_76_dp);
		layoutParamesSmall.width = (int)getResources().getDimension(R.dimen.mooc_135_dp);
		layoutParamesSmall.topMargin=(int)getResources().getDimension(R.dimen.mooc_15_dp);
		layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
		fm_video_screen.getVideoView().setSurfaceViewSize(true, (int)getResources()
				.getDimension(R.dimen.mooc_135_dp)
				, (int)getResources().getDimension(R.dimen.mooc_76_dp));
	}
	
	if (DisplayUtils
			.getScreenWidth(mContext) >= 1920) {
		int defaultLocalMargin = DisplayUtils
				.getScreenWidth(mContext) - 700;
		layoutParamesSmall.leftMargin=defaultLocalMargin;
	}else {
		if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			int defaultLocalMargin = DisplayUtils
					.getScreenWidth(mContext) - 380;
			layoutParamesSmall.leftMargin=defaultLocalMargin;
		}else {
			int defaultLocalMargin = DisplayUtils
					.getScreenWidth(mContext) - 500;
			layoutParamesSmall.leftMargin=defaultLocalMargin;
		}
	}
	// The large view's margins are zeroed here for both orientations, since the landscape branch
	// above does not zero them.
	layoutParamesBig.leftMargin=0;
	layoutParamesBig.topMargin=0;
	layoutParamesBig.rightMargin=0;
	layoutParamesBig.bottomMargin=0;
	fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
	fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
}

/**
 * Full screen here means the activity behind fm_video_screen is in landscape, and false when that
 * fragment is null; this differs from the fragment's own isFullScreen used in fragmentOnKeyDown.
 */
public boolean isFullScreen() {

	boolean status = false;
	if (fm_video_screen != null && ContextUtils.getContext(fm_video_screen.getActivity()).getResources().
			getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
		status = true;
	}
	return status;

}

/**
 * 应用配置改变，进行处理
 * 1.处理横，竖屏之间的变化
 * 2.窗口变化
 *
 * @param newConfig
 */
@Override
public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	// Pop-ups are closed and the back arrow raised before the item check, so they happen even when
	// nothing has been loaded.
	super.onConfigurationChanged(newConfig);
	//配置变化，关闭弹出窗口
	dismissPopWindow();
	// bring back button to front
	mIvback.bringToFront();
	// Without an item, the arrow, subtitle and layout changes below are skipped.
	if (sfpItemModel == null) {
		return;
	}

	// if fullscreen, show back arrow
	if (isFullScreen()) {
		mIvback.setVisibility(View.VISIBLE);
	} else {
		// In portrait, the back arrow shows only for online playback; landscape always shows it.
		if (!isCache) {
			mIvback.setVisibility(View.VISIBLE);
		}else{
			mIvback.setVisibility(View.GONE);
		}

	}

	// if no fullscreen, bottomMargin -> 30dp

	if (!isFullScreen() && subtitleView!=null) {
		// Subtitles sit 30dp above the bottom in portrait and 20dp in landscape, converted with
		// the main activity's density.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
		lp.bottomMargin = com.zaldevo.imooc.logic.utils.DisplayUtil.dip2px(BaseConstants.mainActivity, 30);
		subtitleView.setLayoutParams(lp);
	} else {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
		lp.bottomMargin = com.zaldevo.imooc.logic.utils.DisplayUtil.dip2px(BaseConstants.mainActivity, 20);
		subtitleView.setLayoutParams(lp);
	}
	// Only when VideoConfig.videoShow is set is the current large/small arrangement rebuilt from
	// isLessonFullScreen for the new orientation and the root resized by display rotation.
	if(VideoConfig.videoShow) {
		if(isLessonFullScreen){
			//让teacher全屏
			JalnorioMediaPlayerCommonFragment bef_fragment=fm_video_screen;
			SurfaceView belsurfaceView=fm_video_screen.getVideoView().getCurrentView();
			JalnorioMediaPlayerCommonFragment afterfragment=fm_video_ppt;
			SurfaceView aftsurfaceView=fm_video_ppt.getVideoView().getCurrentView();
			zoomOpera(bef_fragment, belsurfaceView, afterfragment, aftsurfaceView);
		}else{
			//让ppt全屏
			JalnorioMediaPlayerCommonFragment bef_fragment=fm_video_ppt;
			SurfaceView belsurfaceView=fm_video_ppt.getVideoView().getCurrentView();
			JalnorioMediaPlayerCommonFragment afterfragment=fm_video_screen;
			SurfaceView aftsurfaceView=fm_video_screen.getVideoView().getCurrentView();
			zoomOpera(bef_fragment, belsurfaceView, afterfragment, aftsurfaceView);
		}

		// Only ROTATION_0 and ROTATION_90 are handled; other rotations keep the layout from the
		// zoomOpera call above.
		int rotation = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();

		switch (rotation) {
			// Portrait: the root height is the rect height in dp, or 210dp.
			// RelativeLayout.LayoutParams is already a MarginLayoutParams, so marginParams is
			// params itself and the rect's x and y reach the root as left and top margins; for
			// example a rect of x 0, y 40, height 0 gives 210dp height and a 40dp top margin.
			case Surface.ROTATION_0: {
				((Activity)mContext).getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

				//竖屏
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, (float)((sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0) ? sfpItemModel.getRect().getH() : 210)));
				ViewGroup.MarginLayoutParams marginParams = null;
				if(params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams)params;
				} else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				marginParams.setMargins(AppUtils.dp2px(mContext, (sfpItemModel.getRect() != null ) ? sfpItemModel.getRect().getX() : 0), AppUtils.dp2px(mContext, (sfpItemModel.getRect() != null ) ? sfpItemModel.getRect().getY() : 0), 0, 0);
				mRootView.setLayoutParams(params);
				// Leaving landscape undoes the full-screen toggle made while isFull was set.
				hideVideoViewController();
				break;
			}
			// Landscape: immersive system UI, the root fills its parent, isFull is set, and
			// controller event 30034 is sent with an empty bundle.
			case Surface.ROTATION_90: {
				((Activity)mContext).getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				//横屏
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				ViewGroup.MarginLayoutParams marginParamsFull = null;
				if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
					marginParamsFull = (ViewGroup.MarginLayoutParams)layoutParams;
				} else {
					marginParamsFull = new ViewGroup.MarginLayoutParams(layoutParams);
				}
				marginParamsFull.setMargins(0, 0, 0, 0);
				mRootView.setLayoutParams(layoutParams);
				isFull = true;

				Bundle bundle = new Bundle();
				Tools.getInstance().listener.onController(30034, bundle);
				break;
			}
		}
	}
}
/**
 * 隐藏完整视频的右上角的列表等按钮
 */
private void hideVideoViewController() {
	// Toggles both fragments once and clears isFull, so a second portrait change does not toggle
	// them again.
	if (isFull) {
		fm_video_screen.toggleFullScreen();
		fm_video_ppt.toggleFullScreen();
		isFull = !isFull;
	}
}

@Override
public void showChapter(boolean isModeFull) {
	if (isModeFull) {
		// 横屏
		chapterPopWindow = chapterDownloadPop(true);
	}

}
@Override
public void showThumbs(boolean isModeFull) {
	if (isModeFull) {
		//横屏
		thumbsPopWindow = ThumbsListPop();
	}
}
@Override
public void replay() {
	// Resets CommitStatus to "default", which makes onDestroy commit a default learn record again.
	ThreeVideoConfig.CommitStatus="default";
}


/**
 * 关闭弹出窗口
 */
private void dismissPopWindow() {
	// Both fields are set to null even when their window was already null or closed.
	if (thumbsPopWindow != null) {
		thumbsPopWindow.dismiss();
	}
	thumbsPopWindow = null;
	if (chapterPopWindow != null) {
		chapterPopWindow.dismiss();
	}
	chapterPopWindow = null;
}


/**
 * 章节列表按钮点击弹窗
 *
 * @param isFullScreen 这个参数表示是否是全屏状态
 * @return
 */
 private PopupWindow chapterDownloadPop(boolean isFullScreen) {
 // Builds a new ChapterDirView on each call. Full screen gives a right-side panel 300 dimen units
 // wide at full height; otherwise a full-width panel 450 units tall at the bottom, 90 pixels up.
 chapterDirView = new ChapterDirView(mContext, sections);
 PopupWindow popWindow;
 if (isFullScreen) {
 int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
 popWindow = new PopupWindow(chapterDirView, width,
 ViewGroup.LayoutParams.MATCH_PARENT);
 popWindow.setClippingEnabled(false);
 chapterDirView.setPop(popWindow, false);
 // 设置点击界面以外的地方弹窗消失
 popWindow.setOutsideTouchable(true);
 //  设置动画
 popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
 popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
 R.color.transparent));
 popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(
 R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.RIGHT|Gravity.TOP, 0, 0);
 // The system UI is put back into immersive full screen, since the pop-up is shown over the
 // landscape player.
 popWindow.setFocusable(true);
 ((Activity)mContext).getWindow().getDecorView()
 .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
 | View.SYSTEM_UI_FLAG_FULLSCREEN
 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
 } else {
 int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
 popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT, height);
 popWindow.setClippingEnabled(false);
 chapterDirView.setPop(popWindow, true);
 // 设置点击界面以外的地方弹窗消失
 popWindow.setOutsideTouchable(true);
 //  设置动画
 popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
 popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
   R.color.transparent));
 popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(
 R.layout.mo_wtythreevideokit_chapter_dir_layout, null), Gravity.BOTTOM, 0, 90);
 popWindow.setFocusable(true);
 }
 return popWindow;
 }

/**
 * 缩略图列表按钮点击弹窗
 *
 * @return
 */
private PopupWindow ThumbsListPop() {
	// Builds a new ThumbsView over thumbList on each call and shows it as a panel 164 dimen units
	// wide at the top end of the screen, at full height.
	thumbsView = new ThumbsView(mContext, thumbList);
	int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
	PopupWindow popWindow = new PopupWindow(thumbsView, width,
			ViewGroup.LayoutParams.MATCH_PARENT);
	popWindow.setClippingEnabled(false);
	thumbsView.setPop(popWindow);
	// 设置点击界面以外的地方弹窗消失
	popWindow.setOutsideTouchable(true);
	//  设置动画
	popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
	popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
			R.color.transparent));
	popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(
			R.layout.mo_wtythreevideokit_thumb_dir_layout, null), Gravity.END|Gravity.TOP, 0, 0);
	popWindow.setFocusable(true);

	((Activity)mContext).getWindow().getDecorView()
			.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	return popWindow;
}

/**
 * 初始化适应刘海屏
 */
private void initLiuHaiAdapter() {
	// On notched screens only. Landscape clears the root's top margin; portrait clears the left
	// margin and pushes the root down by the notch height. The back arrow gets a 25-pixel top
	// margin in both.
	if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
		// 增加顶部
		RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams)mIvback.getLayoutParams();
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.topMargin=0;
			mIvbackLayoutParams.topMargin = 25;
		}else {
			layoutParams.leftMargin=0;
			layoutParams.topMargin=AndroidLiuHaiUtils.getNotchScreenHeight((Activity) mContext);
			mIvbackLayoutParams.topMargin = 25;
		}
		mRl_root.setLayoutParams(layoutParams);
		mIvback.setLayoutParams(mIvbackLayoutParams);
	}
}


/**
 * If fm_video_screen reports full screen, the activity is forced to portrait and both fragments
 * are toggled out. Otherwise, only when isBack is true, controller event 30033 is sent with an
 * empty bundle.
 */
public void fragmentOnKeyDown(boolean isBack) {

	if (ContextUtils.getContext(mContext)!=null&&fm_video_screen!=null&&fm_video_screen.isFullScreen()) {
		((Activity)ContextUtils.getContext(mContext)).setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		fm_video_screen.toggleFullScreen();
		fm_video_ppt.toggleFullScreen();
	}else{
		if (isBack) {
			Bundle bundle = new Bundle();
			Tools.getInstance().listener.onController(30033, bundle);
		}
	}

}

public void onDestroy() {

	// Clears the shared init and prepared flags, saves the playback breakpoint, removes the task
	// and commits learn time before any learn record is committed.
	BaseConstants.isinit = false; BaseConstants.isPrepard =
	false; saveVideoBreakPoint(); removeTask(); commitLearn_Time();
	// A default learn record is committed unless CommitStatus already says "complete"; the status
	// is then reset for the next item.
	if(!ThreeVideoConfig.CommitStatus.equals("complete")){
		commitLearnRecords("default");
	}
	ThreeVideoConfig.CommitStatus="default";
	removeChildFragment();
	fm_video_screen.release();
	fm_video_ppt.release();
	// Removing all callbacks and messages drops the delayed message posted by setData if it has
	// not run yet.
	if(mHandler != null) {
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
	Constant.ZoomOp = false;
}

}
