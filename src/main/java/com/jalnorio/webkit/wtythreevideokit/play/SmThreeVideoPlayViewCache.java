/*
 * Plays a slide video (fm_video_ppt) and a screen-recording video (fm_video_screen) side by side
 * in two linked JalnorioMediaPlayerCommonFragment instances. At any moment one fragment fills the
 * view and the other is a small, draggable overlay. setData picks the presentation XML address, or
 * gets it from getXmlPathAndVideoUrlFromDB for cached items, and posts a delayed handler message;
 * the parsed results reach OnAnalyzeBackBlock, which chooses the stream URLs, fills the chapter
 * and thumbnail lists and starts playback. Start, pause, seek, controller and release calls go to
 * both fragments, and player events go to mBackState and to a WebView script as state codes.
 * zoomOpera swaps the large and small roles, and onConfigurationChanged rebuilds that layout after
 * rotation.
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
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseViewCache;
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
import java.util.List;
import java.util.Map;

public class SmThreeVideoPlayViewCache extends ThreeVideoBaseViewCache implements View.OnClickListener, JalnorioMediaPlayerCommonFragment.FullScreenHandler, JalnorioMediaPlayerCommonFragment.SeekToHandler,
        JalnorioMediaPlayerCommonFragment.PlayNextHandler, JalnorioMediaPlayerCommonFragment.SFPbtnOnClickListener {

    private static final String TAG = "WTYThreeVideoKit.SmThreeVideoPlayView";
    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, Double> videoSizeMap = new HashMap<Integer, Double>();
    /**
     * Rebuilt from the current sections list every time the chapter popup opens.
     */
    private ChapterDirView chapterDirView;
    private RelativeLayout mRootView;
    private ImageView mIvback;
    private RelativeLayout mRl_root;
    private String themeColor;
    /**
     * Both popups are dismissed and nulled on every configuration change.
     */
    private PopupWindow chapterPopWindow;
    private PopupWindow thumbsPopWindow;
    private ThumbsView thumbsView;
    /**
     * Height passed to both fragments for non-cached items: the item's rect height when it is
     * positive, otherwise 210.
     */
    private double height;
    /**
     * True while the screen-recording fragment is the large one. playNext flips it, and
     * onConfigurationChanged reads it so that rotation keeps the same fragment large.
     */
    private boolean isLessonFullScreen = false;
    /**
     * Set when a 90-degree rotation is handled and cleared again by hideVideoViewController, which
     * then toggles both fragments out of full screen.
     */
    private boolean isFull = false;//是否全屏
    /**
     * Non-parent section models are appended here by OnAnalyzeBackBlock.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<MCXmlSectionModel>();
    //分段
    protected List<MCXmlSectionModel> sections = new ArrayList<MCXmlSectionModel>();
    /**
     * Non-parent models that have a thumbnail image; ThumbsView lists these.
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<MCXmlSectionModel>();
    /**
     * Holds the item's own stream URLs when the parsed result has no sections.
     */
    private MCXmlSectionModel mcXmlSectionModel_base = new MCXmlSectionModel();

    /**
     * Receives the screen-lock state from the lock callbacks of both fragments.
     */
    public sm_lock smlock;
    public interface sm_lock
    {
        void sm_lock(boolean lock);
    }
    public void setsm_lock(sm_lock smLock)
    {
        this.smlock = smLock;
    }

    public SmThreeVideoPlayViewCache(Context context) {
        super(context);
    }

    /**
     * Inflation from XML runs initView at once. The context must be an Activity, because
     * initViewWithData casts it and looks up both player fragments through its fragment manager.
     */
    public SmThreeVideoPlayViewCache(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public SmThreeVideoPlayViewCache(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    @Override
    public void initView(Context context)
    {
        mContext = context;
        // The layout is inflated only once and attached to this view, so calling initView again
        // reuses the same root instead of adding a second copy.
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(
                    R.layout.small_three_video_play_fragment_cache, this);
        }
        // Null when no theme color has been stored.
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR",null);
        // The wiring depends on the root inflated above, so it has to come after it.
        initViewWithData();
    }

    @Override
    public void start()
    {

        // Each fragment is started on its own when present; nothing orders the two starts.
        if (fm_video_ppt != null) {
            fm_video_ppt.start();
        }
        if (fm_video_screen != null) {
            fm_video_screen.start();
        }
    }

    @Override
    public void pause()
    {
        if(fm_video_ppt!=null)
        {
            fm_video_ppt.pause();
        }
        if(fm_video_screen!=null)
        {
            fm_video_screen.pause();
        }
    }

    @Override
    public void stop()
    {
        if(fm_video_ppt!=null)
        {
            fm_video_ppt.stop();
        }
        if(fm_video_screen!=null)
        {
            fm_video_screen.stop();
        }
    }

    @Override
    public void seekTo(int time)
    {
        // time is in milliseconds. addPreviousRecord runs first, so it still sees the section as
        // it was before the jump. Seconds come from integer division: 12500 ms is stored as seek
        // time "12" and start time 12.
        addPreviousRecord();
        mCurrentPlaySection.setSeekTime(String.valueOf(time/1000));
        mCurrentPlaySection.setStartTime(time/1000);
        if (mCurrentPlaySection != null) {
            fm_video_screen.setSeekTime(String.valueOf(time/1000));
            fm_video_ppt.setSeekTime(String.valueOf(time/1000));
        }
        // Both fragments seek to the same millisecond target, so the slide stream and the screen
        // stream stay aligned.
        if(fm_video_ppt!=null)
        {
            fm_video_ppt.seekTo(time);
        }
        if(fm_video_screen!=null)
        {
            fm_video_screen.seekTo(time);
        }
    }

    public void showMediaControl()
    {
        if(fm_video_screen!=null)
        {
            fm_video_screen.showMediaController();
        }
        if(fm_video_ppt!=null)
        {
            fm_video_ppt.showMediaController();
        }
    }

    public void hideMediaControl()
    {
        if(fm_video_screen!=null)
        {
            fm_video_screen.hideMediaController();
        }
        if(fm_video_ppt!=null)
        {
            fm_video_ppt.hideMediaController();
        }
    }

    public boolean MediaControlisShow()
    {
        // Asks only the fragment whose controls are enabled, checking the screen fragment first.
        // After changeDoubleVideo that is fm_video_ppt; after zoomOpera it is whichever fragment
        // was made large. Returns false when neither has controls enabled. Both fragments must be
        // non-null here.
        return fm_video_screen.isControlShow() ? fm_video_screen.mediaControlIsShow() : fm_video_ppt.isControlShow() ? fm_video_ppt.mediaControlIsShow() : false;
    }

    public void release() {
        // Cancels the record task and timer and nulls them, so a second release skips them, then
        // releases both players.
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
        if(fm_video_screen!=null)
        {
            fm_video_screen.release();
        }
        if(fm_video_ppt!=null)
        {
            fm_video_ppt.release();
        }
    }

    public void setData(boolean isCache,SFPItemModel model,String sectionId)
    {
        // model must be non-null, because its subtitle, id, title and URLs are read without
        // checks.
        this.subtitle = model.getSubtitle();
        this.isCache = isCache;
        this.sfpItemModel = model;

        if(!isCache)
        {
            // Example: a rect height of 180 gives 180; a missing rect or a height of 0 gives 210.
            // Cached items leave height and the fragments' heights unchanged.
            height = sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210;
            fm_video_ppt.setHeight(height);
            fm_video_screen.setHeight(height);
        }
        //开启线程提交当前播放进度
        startTaskRecord();

        if(sfpItemModel != null) {
            // Both fragments follow the item's autoplay flag.
            fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
            fm_video_ppt.setAutoStart(sfpItemModel.isAutoplay());
        }
        // Each call replaces the current section with a new model that carries the item's id,
        // course id and title. The start-time listeners later add the total time and the start
        // time to it.
        mCurrentPlaySection = new MCSectionModel();
        mCurrentPlaySection.setId(sfpItemModel.getId());
        mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
        mCurrentPlaySection.setName(sfpItemModel.getTitle());
        if(!isCache)
        {
            // Transcode type "1" or a container type uses ALI_PATH with metaId and dirId; other
            // items use YUNPAN_PATH. Both end in /Data/jalnorioPresentation.xml.
            if (model.getTranscodeType().equals("1") || model.isContainType()) {
                url = ThreeVideoConfig.ALI_PATH+sfpItemModel.getCloudUserName()+"/"+sfpItemModel.getCloudSiteCode()
                        +"&metaId="+sfpItemModel.getMetaId()+"&dirId="+sfpItemModel.getDirId()+"&path="+sfpItemModel.getCloudPath()+"/Data/jalnorioPresentation.xml";
            }else{
                url = ThreeVideoConfig.YUNPAN_PATH+ sfpItemModel.getCloudUserName()+"/"+sfpItemModel.getCloudSiteCode()
                        +"&path="+sfpItemModel.getCloudPath()+"/Data/jalnorioPresentation.xml";
            }
            // The two online branches differ only in the base path and the metaId/dirId
            // parameters. In both modes the same message 0 is posted to mHandler 100 ms later.
            mHandler.sendEmptyMessageDelayed(0,100);
        }else{
            //从数据库查询 url videourl screen
            url = getXmlPathAndVideoUrlFromDB(sfpItemModel.getId(),sectionId);
            mHandler.sendEmptyMessageDelayed(0,100);
        }

        // If the section has no seek time, both fragments start from "0".
        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());

        // Both fragments get the same server list from the item.
        fm_video_screen.setServices(model.getServers());
        fm_video_ppt.setServices(model.getServers());

        // Clears the lines drawn on each fragment's progress_sfp bar, so marks left by the
        // previous item are removed.
        AnnProgress screan = fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
        screan.clearLines();
        AnnProgress ppt = fm_video_ppt.mRootView.findViewById(R.id.progress_sfp);
        ppt.clearLines();
    }

    public String getCurrentTime()
    {
        // Position of the screen fragment in whole seconds, for example 65999 ms gives "65".
        return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition()/1000);
    }

    public String getTotalTime()
    {
        // Duration of the screen fragment in whole seconds, truncated in the same way.
        return String.valueOf(fm_video_screen.getVideoView().getDuration()/1000);
    }

    public void initViewWithData()
    {
        service = new MCCourseService();
        mRl_root = mRootView.findViewById(R.id.rl_root_cache);
        // Both fragments come from the Activity's framework fragment manager, using the ids in the
        // inflated layout. A context that is not an Activity fails at this cast.
        fm_video_screen = (JalnorioMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_screen_cache);
        fm_video_ppt = (JalnorioMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_ppt_cache);
        mIvback = mRootView.findViewById(R.id.iv_three_back);
        // The back button is hidden when the global cache flag is set.
        if (BaseConstants.isCache) {
            mIvback.setVisibility(View.GONE);
        }else{
            mIvback.setVisibility(View.VISIBLE);
        }

        // Passes the lock state to smlock and hides the back button while the screen is locked,
        // showing it again on unlock.
        fm_video_screen.setScreenLoackCallBack(new JalnorioMediaPlayerCommonFragment.ScreenLoackCallBack() {
            @Override
            public void lock_call(boolean lock) {
                if (smlock!=null)
                {
                    smlock.sm_lock(lock);
                }
                if (mIvback!=null)
                {
                    if (lock) {
                        mIvback.setVisibility(View.GONE);
                    }else{
                        mIvback.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Same handling for the slide fragment, so a lock from either player has the same effect.
        fm_video_ppt.setScreenLoackCallBack(new JalnorioMediaPlayerCommonFragment.ScreenLoackCallBack() {
            @Override
            public void lock_call(boolean lock) {
                if (smlock!=null)
                {
                    smlock.sm_lock(lock);
                }
                if (mIvback!=null)
                {
                    if (lock) {
                        mIvback.setVisibility(View.GONE);
                    }else{
                        mIvback.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        subtitleView =  findViewById(R.id.ali_subtitle);
        // changeDoubleVideo assigns the large and small roles before adjustVideoView sizes the two
        // views, so the sizes match the roles.
        changeDoubleVideo();
        adjustVideoView();

        // Only the screen fragment triggers saving of learning time, through commitLearn_Time.
        fm_video_screen.setSavaLearnTime(new JalnorioMediaPlayerCommonFragment.SaveLearnTime() {
            @Override
            public void saveLearnTime() {
                commitLearn_Time();
            }
        });
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        mIvback.setOnClickListener(this);
        fm_video_screen.setParentViewId(R.id.fm_video_screen_cache);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt_cache);
        // Puts the screen fragment's surface in the media-overlay layer, so it draws above the
        // slide surface where the two overlap.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        // The fragments are bound to each other; afterToggleFullScreen reaches the partner through
        // getBindVideo.
        fm_video_screen.setBindVideo(fm_video_ppt);
        fm_video_ppt.setBindVideo(fm_video_screen);

        // This view handles seek, full-screen, play-next and SFP button events from both
        // fragments.
        fm_video_screen.setSeekToHandler(this);
        fm_video_ppt.setSeekToHandler(this);
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        fm_video_screen.setPlayNextHandler(this);
        fm_video_ppt.setPlayNextHandler(this);
        fm_video_screen.setSFPbtnOnClickListener(this);
        fm_video_ppt.setSFPbtnOnClickListener(this);
        // Player events come only from the screen fragment. Each posts to the UI thread and sends
        // the same code to mBackState with the item id and to playerStateChangeBlock: error and
        // seek complete send 2, prepared 3, buffering 4, buffer complete and playing 5, pause 6,
        // completion 7.
        fm_video_screen.setSFPMediaPlayerListener(new JalnorioMediaPlayerCommonFragment.SFPMediaPlayerListener() {
            @Override
            public void onError() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"2");
                        }
                        // Unlike the other events, error reaches the WebView only when
                        // currentModel is also set.
                        if (BaseTools.getInstance().mWebView != null && currentModel != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });

            }

            @Override
            public void onCompletion() {
                // The learn records are committed with "complete" on the callback's own thread,
                // before the UI-thread post runs.
                commitLearnRecords("complete");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"7");
                        }
                        LogUtil.e("commitLearnRecords========","三分屏视频提交学习记录--播放完成"+mCurrentPlaySection.getId());
                        if (BaseTools.getInstance().mWebView != null && currentModel != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(7)");
                        }
                    }
                });


            }

            @Override
            public void onPrepared() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"3");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            // Starts both players only when a WebView exists, then reports the
                            // duration in whole seconds to playerTotalTimeBlock; for example
                            // 3600500 ms gives 3600.
                            start();
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(3)");
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock(" + ThreeVideoBaseViewCache.fm_video_screen.getVideoView().getDuration() / 1000 + ")");
                        }
                    }
                });

            }

            @Override
            public void onSeekComplete() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"2");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });

            }

            @Override
            public void onBufferComplete() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"5");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(5)");
                        }
                    }
                });
            }

            @Override
            public void onBuffering() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"4");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(4)");
                        }
                    }
                });

            }

            @Override
            public void onPlaying() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"5");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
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
                        if(mBackState!=null)
                        {
                            mBackState.call_state(getItemID(),"6");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(6)");
                        }
                    }
                });
            }
        });
        fm_video_screen.setSetStartTimeListener(
                new JalnorioMediaPlayerCommonFragment.SetStartTime() {
                    @Override
                    public void setStartTime(String seekTime) {
                        // An empty seek time becomes "0". The total time is the screen fragment's
                        // duration in seconds, and a learn record is added unless the section name
                        // is the literal 宣传视频. Integer.parseInt throws NumberFormatException for a
                        // value such as "12.5".
                        if (TextUtils.isEmpty(seekTime)) {
                            seekTime = "0";
                        }
                        mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration()/1000);
                        if (!mCurrentPlaySection.getName().equals("宣传视频")) {
                            LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                        }
                        if (mCurrentPlaySection != null) {
                            mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                        }
                    }
                });

        fm_video_ppt.setSetStartTimeListener(new JalnorioMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String seekTime) {
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                // Same steps as the screen listener. The total time also comes from the screen
                // fragment, so both listeners record the same duration.
                mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration()/1000);
                if (!mCurrentPlaySection.getName().equals("宣传视频")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setStartTime(Integer.parseInt(seekTime));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button calls fragmentOnKeyDown(true): it leaves full screen if active,
        // otherwise asks the controller to close.
        if (id == R.id.iv_three_back) {
            fragmentOnKeyDown(true);
        }
    }
    /**
     * Success with sections has three cases: the item carries both JSON URL strings; the first
     * section's video URL ends in "json"; or the URLs must be fetched online or taken from cached
     * values. Success with no sections plays the item's own URLs. An empty or unknown result only
     * shows a toast.
     */
    @Override
    public void OnAnalyzeBackBlock(int current, MCServiceResult result, List resultList) {
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                // modelList takes resultList as is; element 0 is the section that receives the
                // stream URLs and is played.
                modelList = resultList;
                if(!TextUtils.isEmpty(sfpItemModel.getVideoURL()) && !TextUtils.isEmpty(sfpItemModel.getScreenURL())){

                    VideoItemModel model = new VideoItemModel();
                    // Quality is the first non-null of LD, HD and SD. Example: LD null and HD set
                    // gives HD; if all three are null, the null SD value is set.
                    model.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getVideoURL()));
                    if (model.getM3U8Info().getLD() != null) {
                        modelList.get(0).setVideoUrl(model.getM3U8Info().getLD());
                    } else if (model.getM3U8Info().getHD() != null) {
                        modelList.get(0).setVideoUrl(model.getM3U8Info().getHD());
                    } else {
                        modelList.get(0).setVideoUrl(model.getM3U8Info().getSD());
                    }
                    VideoItemModel screenModel = new VideoItemModel();
                    screenModel.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getScreenURL()));
                    if (screenModel.getM3U8Info().getLD() != null) {
                        modelList.get(0).setScreenUrl(screenModel.getM3U8Info().getLD());
                    } else if (screenModel.getM3U8Info().getHD() != null) {
                        modelList.get(0).setScreenUrl(screenModel.getM3U8Info().getHD());
                    } else {
                        modelList.get(0).setScreenUrl(screenModel.getM3U8Info().getSD());
                    }
                    // The base class's mcXmlSectionModel gets the video M3U8 info parsed from the
                    // item, then goes to the screen fragment before playback starts.
                    mcXmlSectionModel.setVideoM3U8Info(DataFactory.getInstanceByJson(com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel.VideoM3U8Info.class, sfpItemModel.getVideoURL()));
                    fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
                    startNewVideo(modelList.get(0));
                }else if(!TextUtils.isEmpty(modelList.get(0).getVideoUrl()) && modelList.get(0).getVideoUrl().endsWith("json")){
                    ToastUtils.showLong("暂无节点信息!!!");
                    startNewVideo(modelList.get(0));
                }else {
                    if (!isCache) {

                        // The path fetch is chosen by the same rule as setData: transcode type "1"
                        // or a container item uses the Ali variant. This branch does not call
                        // startNewVideo itself.
                        if (sfpItemModel.getTranscodeType().equals("1") || sfpItemModel.isContainType()) {
                            getVideoPaths_Ali();
                        }else{
                            getVideoPaths();
                        }
                        // thumbList and sections are refilled from scratch on each result.
                        thumbList.clear();
                        sections.clear();
                        // Only non-parent models are collected, and one model can land in both
                        // thumbList and sections.
                        for (MCXmlSectionModel model : modelList) {
                            if (!model.isParent()) {
                                childSections.add(model);
                                if (!TextUtils.isEmpty(model.getThumbImage())) {
                                    thumbList.add(model);
                                }
                                if (model.isChapter) {
                                    sections.add(model);
                                }
                            }
                        }
                    } else {
                        thumbList.clear();
                        sections.clear();
                        // thumbIndex walks thumbPath in the order thumbnails appear, so the k-th
                        // model with a thumbnail gets thumbPath.get(k). thumbPath needs at least
                        // that many entries, or get throws IndexOutOfBoundsException.
                        int thumbIndex = 0;
                        for (MCXmlSectionModel model : modelList) {
                            if (!model.isParent()) {
                                childSections.add(model);
                                if (!TextUtils.isEmpty(model.getThumbImage())) {
                                    thumbList.add(model);
                                    model.setThumbImage(thumbPath.get(thumbIndex));
                                    // thumbList was cleared above, so thumbIndex equals the slot
                                    // just added and set writes the same model back there.
                                    thumbList.set(thumbIndex, model);
                                    thumbIndex++;
                                }
                                if (model.isChapter) {
                                    sections.add(model);
                                }
                            }
                        }
                        // Cached items play the first section with the stored videoUrl and
                        // screenUrl.
                        modelList.get(0).setVideoUrl(videoUrl);
                        modelList.get(0).setScreenUrl(screenUrl);
                        startNewVideo(modelList.get(0));
                    }
                }

                // Tells both fragments whether any chapters and any thumbnails have been
                // collected.
                fm_video_screen.setVisibility(sections.size() > 0, thumbList.size() > 0);
                fm_video_ppt.setVisibility(sections.size() > 0, thumbList.size() > 0);
            } else {
                // With no sections, playback needs both of the item's JSON URL strings; otherwise
                // only a toast is shown.
                if(!TextUtils.isEmpty(sfpItemModel.getVideoURL()) && !TextUtils.isEmpty(sfpItemModel.getScreenURL())){
                    VideoItemModel model = new VideoItemModel();
                    model.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getVideoURL()));
                    if (model.getM3U8Info().getLD() != null) {
                        mcXmlSectionModel_base.setVideoUrl(model.getM3U8Info().getLD());
                    } else if (model.getM3U8Info().getHD() != null) {
                        mcXmlSectionModel_base.setVideoUrl(model.getM3U8Info().getHD());
                    } else {
                        mcXmlSectionModel_base.setVideoUrl(model.getM3U8Info().getSD());
                    }
                    VideoItemModel screenModel = new VideoItemModel();
                    screenModel.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class, sfpItemModel.getScreenURL()));
                    if (screenModel.getM3U8Info().getLD() != null) {
                        mcXmlSectionModel_base.setScreenUrl(screenModel.getM3U8Info().getLD());
                    } else if (screenModel.getM3U8Info().getHD() != null) {
                        mcXmlSectionModel_base.setScreenUrl(screenModel.getM3U8Info().getHD());
                    } else {
                        mcXmlSectionModel_base.setScreenUrl(screenModel.getM3U8Info().getSD());
                    }
                    // The screen fragment gets mcXmlSectionModel with both video and screen M3U8
                    // info, while mcXmlSectionModel_base carries the chosen URLs into
                    // startNewVideo.
                    mcXmlSectionModel.setVideoM3U8Info(DataFactory.getInstanceByJson(com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel.VideoM3U8Info.class, sfpItemModel.getVideoURL()));
                    mcXmlSectionModel.setScreenM3U8Info(DataFactory.getInstanceByJson(com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel.ScreenM3U8Info.class, sfpItemModel.getScreenURL()));
                    mcXmlSectionModel_base.setVideoM3U8Info(DataFactory.getInstanceByJson(MCXmlSectionModel.VideoM3U8Info.class, sfpItemModel.getVideoURL()));
                    fm_video_screen.setXmlSectionModel(mcXmlSectionModel);
                    startNewVideo(mcXmlSectionModel_base);
                }else{
                    MCToast.show(mContext, "没有节点信息");
                }
            }
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(mContext, "节点信息不存在！");
        } else {
            MCToast.show(mContext, "未知错误！");
        }
    }

    @Override
    public void afterToggleFullScreen(final JalnorioMediaPlayerCommonFragment videoFragment) {
        // Hides the controllers of the toggled fragment and of its bound partner.
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    @Override
    public void afterSeekTo(int position) {
        // After any seek, both players are started again so they resume together.
        fm_video_screen.start();
        fm_video_ppt.start();
    }

    @Override
    public void playNext() {
        // Swaps the large and small fragments. With isLessonFullScreen false, the screen fragment
        // becomes large and the flag turns true; the next call makes the slide fragment large
        // again.
        if (isLessonFullScreen) {
            zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView());
            isLessonFullScreen = true;
        }
    }

    private void changeDoubleVideo() {
        // Initial roles: the screen fragment is a draggable overlay with no controls and sits in
        // front; the slide fragment shows the controls and cannot be dragged.
        fm_video_screen.hideSubView();
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);
        fm_video_screen.setCanDrag(true);
        fm_video_screen.getView().bringToFront();
        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);
        fm_video_ppt.setCanDrag(false);
    }

    @Override
    public void startedVideo() {
        // The seek time is in seconds and may be fractional: "12.5" becomes 12500 ms before
        // seekTo.
        if (sfpItemModel != null && !TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
            seekTo((int) (Double.parseDouble(sfpItemModel.getSeekTime()) * 1000));
        }

        // Makes the slide fragment large once the video has started.
        zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
        if (BaseTools.getInstance().keyBackEventHandler != null) {
            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }
    }

    /**
     * Makes sourcView large and detView small. Each view is removed and added back with new layout
     * params; detView is added last so it is the top child. Its surface is also set on top.
     */
    private void zoomOpera(JalnorioMediaPlayerCommonFragment sourcView, SurfaceView beforeview, JalnorioMediaPlayerCommonFragment detView, SurfaceView afterview) {

        LogUtil.e("FGLL", "fragmentId1cache-=--->" + sourcView.getId() + "---------" + sourcView.getParentViewId());
        LogUtil.e("FGLL", "fragmentId2cache-=--->" + detView.getId() + "---------" + detView.getParentViewId());

        // Nothing happens when the source view does not exist or is not attached to a parent.
        if (sourcView == null || sourcView.getView() == null)
            return;
        if (sourcView.getView().getParent() == null) {
            return;
        }

        // The parent must be a RelativeLayout, since the layout rules below are RelativeLayout
        // rules.
        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();
        paretview.removeView(sourcView.getView());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();

        // In landscape the source gets new params that fill the parent and are centered. In
        // portrait its existing params are changed in place.
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            // Portrait height is 16:9 of the width: 1080 px gives 1080 * 9 / 16 = 607.5, truncated
            // to 607.
            params.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
            params.width = DisplayUtils.getDpiW(mContext);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);

        // The surface that becomes large gives up the top layer and gets a transparent format, so
        // the small surface can draw over it.
        beforeview.setZOrderOnTop(false);
        beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
        sourcView.getView().setLayoutParams(params);
        sourcView.showSubView();
        sourcView.setControlShow(true);
        sourcView.bringMediaControlToFront();
        sourcView.setCanDrag(false);
        // The source goes back first. The destination is removed and re-added below it, which
        // makes it the last child and puts it above the source.
        paretview.addView(sourcView.getView());
        paretview.removeView(detView.getView());
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // Small size is 180x110 dp in landscape and 135x76 dp in portrait, applied to both the
            // layout and the surface.
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        // Left margin pushes the overlay to the right. Example: width 1920 gives 1220; portrait
        // width 1080 gives 700 with a 15 dp top margin; landscape width 1600 gives 1100.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
            params.setMargins(defaultLocalMargin, 0, 0, 0);
        } else {
            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen.mooc_15_dp), 0, 0);
            } else {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                params.setMargins(defaultLocalMargin, 0, 0, 0);
            }
        }

        // The small surface is set on top and in the media-overlay layer so it stays visible over
        // the large one.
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

        // The re-added fragment views now cover the back button and subtitles, so both are brought
        // back to the front.
        mIvback.bringToFront();
        subtitleView.bringToFront();
    }

    //调整PPT和屏幕录制视频的宽高
    public void adjustVideoView() {
        // Sets the initial sizes with the slide fragment large and the screen fragment small,
        // using the same dimensions and margin rule as zoomOpera.
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);

        RelativeLayout.LayoutParams layoutParamesBig, layoutParamesSmall;
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = devHeight;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {

            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = (int) (DisplayUtils.getDpiW(mContext) * 9.0 / 16.0);
            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_15_dp);
            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            fm_video_ppt.getVideoView().setSurfaceViewSize(false, 0, 0);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        // Example: a width of 1920 or more gives width - 700; a portrait width of 1080 gives 700;
        // a landscape width of 1600 gives 1100.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {
            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
            } else {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
            }
        }

        // The large view's margins are zeroed in both orientations.
        layoutParamesBig.leftMargin = 0;
        layoutParamesBig.topMargin = 0;
        layoutParamesBig.rightMargin = 0;
        layoutParamesBig.bottomMargin = 0;

        fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
        fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
    }

    public boolean isFullScreen() {

        if (fm_video_screen == null) {
            return false;
        }
        // Full screen here means the hosting activity is in landscape orientation; it is false
        // when there is no screen fragment.
        return ContextUtils.getContext(fm_video_screen.getActivity()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    @Override
    public void showThumbs(boolean isShow) {
        // Only true opens the popup; false leaves any open popup in place.
        if (isShow) {
            thumbsPopWindow = ThumbsListPop();
        }
    }
    @Override
    public void showChapter(boolean isShow) {
        if (isShow) {
            // In the calls shown here, the chapter popup is always built in its full-screen form.
            chapterPopWindow = chapterDownloadPop(true);
        }
    }
    @Override
    public void replay() {
        // Resetting the status to "default" makes onDestroy commit learn records again after a
        // replay.
        ThreeVideoConfig.CommitStatus = "default";
    }
    /**
     * Dismisses whichever popups exist and nulls both references.
     */
    private void dismissPopWindow(){
        if(thumbsPopWindow != null){
            thumbsPopWindow.dismiss();
        }
        thumbsPopWindow = null;
        if(chapterPopWindow != null ){
            chapterPopWindow.dismiss();
        }
        chapterPopWindow = null;
    }

    private PopupWindow chapterDownloadPop(boolean isFullScreen) {
        // A new ChapterDirView is built from the current sections on every call.
        chapterDirView = new ChapterDirView(mContext, sections);
        // 创建一个PopupWindow 
        PopupWindow popWindow;
        if (isFullScreen) {
            // Full-screen form: a 300 dp panel down the right edge, sliding in from the right,
            // with immersive full-screen flags on the Activity window.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow,false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);	//设置动画效果
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null),
                    Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);
            // 沉浸式全屏
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Other form: a full-width panel 450 dp tall, shown at the bottom with a vertical
            // offset of 90 and sliding up.
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow,true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);	//设置动画效果
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null),
                    Gravity.BOTTOM, 0, 90);
            popWindow.setFocusable(true);
        }
        return popWindow;
    }

    private PopupWindow ThumbsListPop() {
        // A 164 dp wide panel on the end edge listing thumbList, sliding in from the right, with
        // the same immersive flags as the chapter popup.
        thumbsView = new ThumbsView(mContext, thumbList);
        // 创建一个PopupWindow
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left); //设置动画效果
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null),
                Gravity.END | Gravity.TOP, 0, 0);
        popWindow.setFocusable(true);
        // 沉浸式全屏
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        return popWindow;
    }

    private void initLiuHaiAdapter() {
        if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams) mIvback.getLayoutParams();
            if (getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.topMargin = 0;
                mIvbackLayoutParams.topMargin = 25;

            } else {
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = AndroidLiuHaiUtils.getNotchScreenHeight((Activity) mContext);
                mIvbackLayoutParams.topMargin = 25;
            }
            mRl_root.setLayoutParams(layoutParams);
            mIvback.setLayoutParams(mIvbackLayoutParams);
        }
    }
    public void fragmentOnKeyDown(boolean destroy) {
        // In full screen this forces portrait and toggles both fragments out of full screen.
        // Otherwise, when destroy is true, it sends code 30033 to the controller listener.
        if (ContextUtils.getContext(mContext)!=null && fm_video_screen!=null && fm_video_screen.isFullScreen()) {
            ((Activity)ContextUtils.getContext(mContext)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
        } else {
            if (destroy) {
                Tools.getInstance().listener.onController(30033, new Bundle());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopWindow();

        mIvback.bringToFront();
        // Without an item, only the popup dismissal and bringToFront above take effect.
        if(sfpItemModel != null){
            if(isFullScreen()) {
                mIvback.setVisibility(View.VISIBLE);
            }else{
                // In portrait, the back button is hidden only for cached items; in landscape it
                // always shows.
                if(!isCache) {
                    mIvback.setVisibility(View.VISIBLE);
                }else{
                    mIvback.setVisibility(View.GONE);
                }
            }
            // The subtitle margin follows the new orientation: 30 dp in portrait, 20 dp in
            // landscape.
            if (!isFullScreen() && subtitleView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dip2px(BaseConstants.mainActivity, 30);
                subtitleView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dip2px(BaseConstants.mainActivity, 20);
                subtitleView.setLayoutParams(lp);
            }

            // When VideoConfig.videoShow is false, the fragment layout is left as it is.
            if (VideoConfig.videoShow) {

                // Keeps the same fragment large as before the rotation.
                if (isLessonFullScreen) {
                    zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView());
                } else {
                    zoomOpera(fm_video_ppt, fm_video_ppt.getVideoView().getCurrentView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
                }

                int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
                switch (mobileRotation) {
                    case Surface.ROTATION_0:
                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        // The root height is the rect height in dp, or 210 dp when the rect is
                        // missing or its height is not positive; for example 180 becomes
                        // dp2px(180).
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, (float) ((sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0) ? sfpItemModel.getRect().getH() : 210)));

                        ViewGroup.MarginLayoutParams marginParams;
                        // RelativeLayout.LayoutParams extends MarginLayoutParams, so this check is
                        // always true and setMargins changes params itself, which is then applied
                        // to mRootView.
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            marginParams = (ViewGroup.MarginLayoutParams) params;
                        } else {
                            marginParams = new ViewGroup.MarginLayoutParams(params);
                        }
                        marginParams.setMargins(AppUtils.dp2px(mContext, sfpItemModel.getRect() != null ? sfpItemModel.getRect().getX() : 0), AppUtils.dp2px(mContext, sfpItemModel.getRect() != null ? sfpItemModel.getRect().getY() : 0), 0, 0);
                        mRootView.setLayoutParams(params);
                        // Returning to ROTATION_0 after a 90-degree rotation toggles both
                        // fragments out of full screen.
                        hideVideoViewController();
                        break;
                    case Surface.ROTATION_90:
                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        ViewGroup.MarginLayoutParams marginParamsFull;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            marginParamsFull = (ViewGroup.MarginLayoutParams) layoutParams;
                        } else {
                            marginParamsFull = new ViewGroup.MarginLayoutParams(layoutParams);
                        }
                        marginParamsFull.setMargins(0, 0, 0, 0);
                        mRootView.setLayoutParams(layoutParams);
                        // isFull lets the next ROTATION_0 know it must undo full screen.
                        isFull = true;
                        Tools.getInstance().listener.onController(30034, new Bundle());
                        break;
                    // ROTATION_180 and ROTATION_270 leave the root layout unchanged.
                    default:break;
                }
            }
        }
    }
    private void hideVideoViewController()
    {
        // Runs only once per 90-degree rotation, because isFull is flipped back to false after the
        // toggle.
        if(isFull)
        {
            fm_video_screen.toggleFullScreen();
            fm_video_ppt.toggleFullScreen();
            isFull = !isFull;
        }
    }

    //销毁
    public void onDestroy() {
        // Order matters: the break point and learning time are saved and the task removed before
        // the fragments are released. Learn records are committed unless completion already sent
        // "complete", then the status is reset for the next video.
        BaseConstants.isinit = false;
        BaseConstants.isPrepard = false;
        saveVideoBreakPoint();
        removeTask();
        commitLearn_Time();
        if (!ThreeVideoConfig.CommitStatus.equals("complete")) {
            commitLearnRecords("default");
        }
        ThreeVideoConfig.CommitStatus = "default";
        removeChildFragment();
        fm_video_screen.release();
        fm_video_ppt.release();
        if(mHandler!=null)
        {
            // Removes every pending message, including the delayed message from setData if it has
            // not run yet, before the handler is dropped.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Resets the shared ZoomOp flag that other code reads.
        Constant.ZoomOp = false;
    }
}
