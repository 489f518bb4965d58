/*
 * Plays a two-pane lesson: one JalnorioImageMediaPlayerCommonFragment (fm_video_screen) plays the
 * video while a second (fm_video_ppt) shows slide images, laid out as one large pane and one small
 * floating pane that playNext swaps. setData fills the current section model, builds the
 * presentation XML url and posts message 0 to the inherited handler; parsed sections then arrive
 * in OnAnalyzeBackBlock, which builds the slide list, chapter and thumbnail lists and starts
 * playback. Seek and buffering positions flow into afterSeekTo, which picks the slide image and
 * stores its index in loaction, and horizontal flings call doResult to seek to a neighbouring
 * slide. Player events from the video fragment are reported as numeric state codes both to the
 * mBackState callback and to the shared WebView through JavaScript.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.MCImageSectionModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ChapterImageDirView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoImageBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThumbsImageView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AnnProgress;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioImageMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;
import com.jalnorio.wtyvideoplayerkit.utils.AppUtils;
import com.jalnorio.wtyvideoplayerkit.utils.ImageLoaderUtil;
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

/**
 * 三分屏视频View
 */
public class SmThreeImagePlayerView extends ThreeVideoImageBaseView implements View.OnClickListener,
        JalnorioImageMediaPlayerCommonFragment.FullScreenHandler, JalnorioImageMediaPlayerCommonFragment.SeekToHandler,
        JalnorioImageMediaPlayerCommonFragment.PlayNextHandler, JalnorioImageMediaPlayerCommonFragment.SFPbtnOnClickListener,
        View.OnTouchListener,JalnorioImageMediaPlayerCommonFragment.BufferingUpdateHandler{

    private static final String TAG = "WTYThreeVideoKit.SmThreeVideoPlayView";
    private RelativeLayout mRootView;
    /**
     * Receives every lock change from either fragment's lock callback; may stay null, so each use
     * checks it first.
     */
    public sm_lock smlock;
    /**
     * Read from shared preferences under the key THEMECOLOR in initView, with null when no value
     * is stored.
     */
    private String themeColor;
    /**
     * Both popups are dismissed and set to null by dismissPopWindow on every configuration change.
     */
    private PopupWindow thumbsPopWindow;
    private PopupWindow chapterPopWindow;
    private ThumbsImageView thumbsView;
    private ChapterImageDirView chapterDirView;
    private RelativeLayout mRl_root;
    /**
     * Presentation height taken from the item's rect height, or 210 when the rect is missing or
     * its height is not positive; only set for non-cached items.
     */
    private double height;
    protected Map<Integer, Double> videoSizeMap = new HashMap<>();
    /**
     * False while the slide fragment is the large pane and the video the small one (the layout
     * after startedVideo); true after playNext has made the video large. onConfigurationChanged
     * reads it to redo the same arrangement.
     */
    private boolean isLessonFullScreen = false;
    /**
     * Set true when the display is rotated to 90 degrees; hideVideoViewController uses it to
     * toggle the video fragment out of full screen once and then clears it.
     */
    private boolean isFull = false;//视频是否全屏
    /**
     * Sections from the parsed list that are not parents; rebuilt only in the last start branch of
     * OnAnalyzeBackBlock.
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    /**
     * Child sections flagged isChapter; feeds the chapter popup and the chapter button's
     * visibility.
     */
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    /**
     * Child sections with a non-empty thumb image; feeds the thumbnail popup and the thumbnail
     * button's visibility.
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();

    /**
     * Built in initViewWithData and fed every touch by onTouchEvent; only its fling callback is
     * overridden.
     */
    private GestureDetector gestureDetector;
    /**
     * Index into imageModelList of the slide currently shown; written by afterSeekTo and read by
     * doResult as the starting point for one-slide steps.
     */
    public int loaction;
    /**
     * Action codes for doResult: RIGHT steps to the previous slide, LEFT to the next one.
     */
    final int RIGHT = 0;
    final int LEFT = 1;
    private ImageView mIvback;
    /**
     * Unlike the two constructors below, this one does not call initView, so no layout is inflated
     * and the fragments, gesture detector and listeners stay unset.
     */
    @SuppressLint("StaticFieldLeak")
    public SmThreeImagePlayerView(Context context) {
        super(context);
    }

    /**
     * Both attribute constructors run the full setup through initView, which needs an Activity
     * context because later steps cast mContext to Activity.
     */
    public SmThreeImagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmThreeImagePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        // mContext is stored before anything else because every later step reads it instead of the
        // parameter.
        mContext = context;
        // The null guard makes repeated calls inflate only once; inflating with this as parent
        // attaches the layout directly to the view.
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = (RelativeLayout) inflater.inflate(R.layout.small_three_image_play_fragment, this);
        }
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        // Runs after inflation because it looks up child views and both fragments by id.
        initViewWithData();
    }



    /**
     * Releases both fragments, each only when present.
     */
    public void release() {
        if (fm_video_screen != null) {
            fm_video_screen.release();
        }
        if (fm_video_ppt != null) {
            fm_video_ppt.release();
        }
    }

    /**
     * Only the video fragment is started here; the slide fragment is not called directly.
     */
    @Override
    public void start() {
        if (fm_video_screen != null) {
            fm_video_screen.start();
        }
    }

    @Override
    public void pause() {
        if (fm_video_screen != null) {
            fm_video_screen.pause();
        }
    }

    @Override
    public void stop() {
        if (fm_video_screen != null) {
            fm_video_screen.stop();
        }
    }

    /**
     * Takes milliseconds and stores whole seconds by integer division, e.g. 65400 becomes "65" for
     * the seek time and 65 for the start time. addPreviousRecord runs before the section's times
     * are overwritten, and the section is dereferenced before its null check, so
     * mCurrentPlaySection must already be set by setData.
     */
    @Override
    public void seekTo(int time) {
        addPreviousRecord();
        mCurrentPlaySection.setSeekTime(String.valueOf(time / 1000));
        mCurrentPlaySection.setStartTime(time / 1000);
        if (mCurrentPlaySection != null) {
            fm_video_screen.setSeekTime(String.valueOf((time / 1000)));
        }
        if (fm_video_screen != null) {
            fm_video_screen.seekTo(time);
        }
    }

    /**
     * Must run after initView, because it writes to both fragments. It replaces the item model,
     * subtitle and current section, chooses the presentation url and posts message 0 with a 100 ms
     * delay on either branch; OnAnalyzeBackBlock later reads sfpItemModel, isCache and the lists
     * this call prepares.
     */
    public void setData(boolean isCache, SFPItemModel model, String sectionId) {
        sfpItemModel = model;
        this.isCache = isCache;
        subtitle = model.getSubtitle();
        startTaskRecord();
        if (!isCache) {
            // Example: a rect of height 300 gives 300, while a missing rect or a height of 0 falls
            // back to 210.
            height = sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210;
            fm_video_screen.setHeight(height);
        }

        // Autoplay is copied from the item onto the video fragment before the url is set up.
        if (sfpItemModel != null) {
            fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
        }
        // A fresh section model per call, so seek, start and total times from a previous item do
        // not carry over.
        mCurrentPlaySection = new MCSectionModel();
        mCurrentPlaySection.setId(sfpItemModel.getId());
        mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
        mCurrentPlaySection.setName(sfpItemModel.getTitle());
        mCurrentPlaySection.setSeekTime(sfpItemModel.getSeekTime());


        if (!isCache) {
            // Transcode type "1" or a containing type selects the ALI_PATH form with metaId and
            // dirId parameters; any other type uses YUNPAN_PATH with only the path. Both end in
            // /Data/jalnorioPresentation.xml. The transcode type must be non-null here, since
            // equals is called on it.
            if (model.getTranscodeType().equals("1") || model.isContainType()) {
                url = ThreeVideoConfig.ALI_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() +
                        "&metaId=" + sfpItemModel.getMetaId() +
                        "&dirId=" + sfpItemModel.getDirId() +
                        "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
            } else {
                url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() +
                        "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
            }
            mHandler.sendEmptyMessageDelayed(0, 100);

        } else {
            // Cached items get their url from the local database lookup keyed by item id and
            // sectionId instead of building a remote one.
            url = getXmlPathAndVideoUrlFromDB(sfpItemModel.getId(), sectionId);
            mHandler.sendEmptyMessageDelayed(0, 100);
        }
        // Both fragments start from the same seek time string; a null or empty seek time becomes
        // "0".
        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection.getSeekTime());
        fm_video_screen.setServices(model.getServers());
        // Clears the marker lines on the video fragment's progress bar so marks from a previous
        // item are not shown.
        AnnProgress annProgress = fm_video_screen.mRootView.findViewById(R.id.progress_sfp);
        annProgress.clearLines();

    }


    // 当前播放时间（秒）
    public String getCurrentTime() {
        // Whole seconds by integer division, e.g. a position of 12999 ms gives "12".
        return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000);

    }

    // 视频总时长（秒）
    public String getTotalTime() {
        // Same integer division as getCurrentTime, so a duration of 61500 ms reports "61".
        return String.valueOf(fm_video_screen.getVideoView().getDuration() / 1000);
    }

    /**
     * Wires both fragments together and to this view; the order matters because changeDoubleVideo
     * and adjustVideoView read the fragments' views found just above them.
     */
    private void initViewWithData() {
        service = new MCCourseService();
        mRl_root = mRootView.findViewById(R.id.rl_root_);
        // Both fragments are looked up in the Activity's fragment manager, so mContext must be an
        // Activity and both fragment ids must exist there.
        fm_video_ppt = (JalnorioImageMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager()
                .findFragmentById(R.id.fm_video_ppt_);
        fm_video_screen = (JalnorioImageMediaPlayerCommonFragment) ((Activity) mContext).getFragmentManager()
                .findFragmentById(R.id.fm_video_screen_);
        // Direction comes only from the horizontal distance between the fling's first and last
        // events: moving right gives RIGHT (previous slide), moving left gives LEFT (next slide),
        // and zero distance does nothing but is still reported as handled.
        gestureDetector = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float x = e2.getX()- e1.getX();
                    if (x > 0) {
                        //right
                        doResult(RIGHT);
                    }else if (x < 0) {
                        //left
                        doResult(LEFT);
                    }return true;
                    }
        });
        mIvback = mRootView.findViewById(R.id.iv_three_back);
        // The global cache flag decides the back icon's first visibility; onConfigurationChanged
        // later decides it again from this view's own isCache.
        if (BaseConstants.isCache){
            mIvback.setVisibility(GONE);
        }else {
            mIvback.setVisibility(VISIBLE);
        }
        // Locking on either fragment hides the back icon and forwards the state to smlock;
        // unlocking shows the icon again. Both fragments use the same handling.
        fm_video_screen.setScreenLoackCallBack(new JalnorioImageMediaPlayerCommonFragment.ScreenLoackCallBack() {
            @Override
            public void lock_call(boolean islock) {
                if (smlock!=null) {
                    smlock.sm_lock(islock);
                }
                if (mIvback!=null){
                    if (islock){
                          mIvback.setVisibility(GONE);
                    }else {
                        mIvback.setVisibility(VISIBLE);
                    }
                }
            }
        });

        fm_video_ppt.setScreenLoackCallBack(new JalnorioImageMediaPlayerCommonFragment.ScreenLoackCallBack() {
            @Override
            public void lock_call(boolean islock) {
                if (smlock!=null) {
                    smlock.sm_lock(islock);
                }
                if (mIvback!=null){
                    if (islock){
                        mIvback.setVisibility(GONE);
                    }else {
                        mIvback.setVisibility(VISIBLE);
                    }
                }

            }
        });

        subtitleView = (SubtitleView) findViewById(R.id.ali_subtitle_image);
        tv_subtitle = mRootView.findViewById(R.id.subtitle);
        // Starts with the video fragment small, draggable and in front, and the slide fragment
        // showing its controls.
        changeDoubleVideo();

            adjustVideoView();
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        mIvback.setOnClickListener(this);
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        // Keeps the video surface above the slide fragment's media surface while it is the small
        // pane.
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        // Cross-binding lets afterToggleFullScreen reach the partner fragment through
        // getBindVideo.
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

        // Only the video fragment reports player events. Each one is posted to the UI thread and
        // sent as the same code to mBackState and to the WebView's playerStateChangeBlock: error
        // 2, prepared 3, buffering 4, buffer complete and playing 5, pause 6, completion 7, seek
        // complete 2.
        fm_video_screen.setSFPMediaPlayerListener(new JalnorioImageMediaPlayerCommonFragment.SFPMediaPlayerListener() {
            @Override
            public void onError() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
                        }
                        // Unlike the other events, an error reaches the WebView only when
                        // currentModel is also set.
                        if (BaseTools.getInstance().mWebView != null && currentModel != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(2)");
                        }
                    }
                });

            }

            @Override
            public void onCompletion() {
                //提交学习记录
                commitLearnRecords("complete");

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "7");
                        }
                        LogUtil.e("commitLearnRecords========", "三分屏视频提交学习记录--播放完成" + mCurrentPlaySection.getId());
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
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "3");
                        }
                        // Playback is started here only when a WebView exists; after that the
                        // total duration goes to the page in whole seconds, e.g. 125400 ms becomes
                        // playerTotalTimeBlock(125).
                        if (BaseTools.getInstance().mWebView != null) {
                            start();
                            if (BaseTools.getInstance().mWebView != null) {
                                BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(3)");
                                BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock(" + fm_video_screen.getVideoView().getDuration() / 1000 + ")");

                            }
                        }
                    }
                });

            }

            @Override
            public void onSeekComplete() {
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "2");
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
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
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
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "4");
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
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "5");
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
                        if (mBackState != null) {
                            mBackState.call_state(getItemID(), "6");
                        }
                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock(6)");
                        }
                    }
                });
            }
        });

        // Fills the section's total time from the video's duration in seconds and adds a learn
        // record unless the section name is the literal 宣传视频. An empty start time becomes "0"; a
        // value that is not a whole number, such as "12.5", makes parseInt throw.
        fm_video_screen.setSetStartTimeListener(new JalnorioImageMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String startTime) {
                if (TextUtils.isEmpty(startTime)) {
                    startTime = "0";
                }
                mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
                if (!(mCurrentPlaySection.getName().equals("宣传视频"))) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }

                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setStartTime(Integer.parseInt(startTime));
                }
            }
        });

        // Same handling as the video fragment's listener; the total time still comes from the
        // video fragment, not the slide fragment.
        fm_video_ppt.setSetStartTimeListener(new JalnorioImageMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String startTime) {
                if (TextUtils.isEmpty(startTime)) {
                    startTime = "0";
                }
                mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                mCurrentPlaySection.setTotalTime(fm_video_screen.getVideoView().getDuration() / 1000);
                if (!(mCurrentPlaySection.getName().equals("宣传视频"))) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }

                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setStartTime(Integer.parseInt(startTime));
                }
            }
        });

    }

    public void setsm_lock(sm_lock smlock) {
        this.smlock = smlock;
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_three_back) {
           fragmentOnKeyDown(true);
        }
    }

    @Override
    public void OnAnalyzeBackBlock(int current, MCServiceResult result, List resultList) {
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                modelList = resultList;
                if (!isCache) {
                    for (int j = 0; j < modelList.size(); j++) {
                        if (modelList.get(j).file != null) {
                            imageModel = new MCImageSectionModel();
                            imageModel.filePath = modelList.get(j).file;
                            imageModel.time = modelList.get(j).getTime();
                            imageModelList.add(imageModel);
                        }
                    }

                } else {
                    for (int j = 0; j < modelList.size(); j++) {
                        if (modelList.get(j).file != null) {
                            imageModel = new MCImageSectionModel();
                            imageModel.filePath = modelList.get(j).file;
                            imageModel.time = modelList.get(j).getTime();
                            imageModelList.add(imageModel);
                        }

                    }

                    // Cached items replace each image path by position from filePath: image k gets
                    // filePath.get(k), so filePath must hold at least as many entries as
                    // imageModelList.
                    int cc = 0;
                    for (MCImageSectionModel model : imageModelList) {
                        model.filePath = filePath.get(cc);
                        cc++;
                    }
                }
                // Path one: the item itself carries both a video and a screen url, so the first
                // model takes the item's video url and playback starts at once.
                if (!TextUtils.isEmpty(sfpItemModel.getVideoURL())
                        && !TextUtils.isEmpty(sfpItemModel.getScreenURL())) {
                    modelList.get(0).setVideoUrl(sfpItemModel.getVideoURL());
                    startNewVideo_Image(modelList.get(0), imageModelList);
                } else if (!TextUtils.isEmpty(modelList.get(0).getVideoUrl())
                        && modelList.get(0).getVideoUrl().endsWith("json")) {
                    startNewVideo_Image(modelList.get(0), imageModelList);
                } else {
                    // Path three rebuilds the child, chapter and thumbnail lists from scratch. The
                    // first two paths skip this, so the visibility set at the end reflects
                    // whatever those lists already held.
                    if (!isCache) {
                        thumbList.clear();
                        sections.clear();
                        childSections.clear();
                        for (MCXmlSectionModel sectionModel : modelList) {
                            if (!sectionModel.isParent()) {
                                childSections.add(sectionModel);
                                if (!TextUtils.isEmpty(sectionModel.getThumbImage())) {
                                    thumbList.add(sectionModel);
                                }
                                if (sectionModel.isChapter) {
                                    sections.add(sectionModel);
                                }

                            }
                        }
                    } else {
                        thumbList.clear();
                        sections.clear();
                        childSections.clear();
                        // cb counts sections that have thumbs. Each one is added to the emptied
                        // thumbList, so index cb is the entry just added; set replaces it with the
                        // model carrying thumbPath.get(cb). Example: the second thumbed section
                        // takes thumbPath.get(1).
                        int cb = 0;
                        for (MCXmlSectionModel sectionModel : modelList) {
                            if (!sectionModel.isParent()) {
                                childSections.add(sectionModel);
                                if (!TextUtils.isEmpty(sectionModel.getThumbImage())) {
                                    thumbList.add(sectionModel);
                                    sectionModel.setThumbImage(thumbPath.get(cb));
                                    thumbList.set(cb, sectionModel);
                                    cb++;
                                }
                                if (sectionModel.isChapter) {
                                    sections.add(sectionModel);
                                }
                            }
                        }
                    }


                    if (!isCache) {
                        // Same transcode check as in setData: the Ali path lookup for type "1" or
                        // a containing type, otherwise the other lookup.
                        if (sfpItemModel.getTranscodeType().equals("1")||sfpItemModel.isContainType()) {
                            getVideo_ImagePaths_Ali();
                        } else {
                            getVideo_ImagePaths();
                        }
                    } else {
                        // Cached items start with the inherited videoUrl instead of asking for
                        // remote paths.
                        modelList.get(0).setVideoUrl(videoUrl);
                        startNewVideo_Image(modelList.get(0), imageModelList);
                    }
                }

                // Splits child sections into chapters (tempList) and other entries (imageList);
                // neither list is cleared here, so they grow on every call.
                for (int i = 0; i < childSections.size(); i++) {
                    if (childSections.get(i).isChapter) {
                        tempList.add(childSections.get(i));
                    } else {
                        imageList.add(childSections.get(i));
                    }
                }
                // 设置章节目录按钮的可见性
                fm_video_screen.setVisibility(sections.size() > 0, thumbList.size() > 0 ? true : false);
            } else {
                MCToast.show(mContext, "没有节点信息");
            }

        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(mContext, "节点信息不存在！");
        } else {
            MCToast.show(mContext, "未知错误！");
        }
    }

    @Override
    public void afterToggleFullScreen(JalnorioImageMediaPlayerCommonFragment videoFragment) {
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();

    }

    /**
     * Shows the slide that matches a playback position in milliseconds-or-seconds as stored in
     * imageModelList, assuming the list is sorted by ascending time. Example with slide times [0,
     * 30, 90]: position 10 shows slide 0, 50 shows slide 1, and 95 shows slide 2. The chosen index
     * is stored in loaction for fling navigation. A position exactly equal to an inner slide time,
     * such as 30 here, shows the slide starting there.
     */
    @Override
    public void afterSeekTo(int position) {
        // Also runs for buffering updates, so it returns quietly before any layout exists.
        if (mContext == null) {
            return;
        }
        if (imageModelList.size() < 1) {
            return;
        } else if (imageModelList.size() == 1) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                            imageModelList.get(0).filePath,
                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);

                }
            });
        } else {
            // Each pass first tests the two ends, so a position before slide 1's time or at or
            // after the last slide's time returns on the first pass. Otherwise pass i matches
            // time[i-1] <= position < time[i]. Example with times [5, 30]: position 2 is before 30
            // and still shows slide 0. If no interval matches, as with unsorted times, nothing is
            // shown and loaction keeps its old value.
            for (int i = 1; i < imageModelList.size(); i++) {
                if (position < imageModelList.get(1).time) {
                    // Local and network paths load the same way; each load is posted to the UI
                    // thread and skipped once the Activity is finishing or destroyed.
                    if (!isNetUrl(imageModelList.get(0).filePath)) {
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                                            imageModelList.get(0).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            }
                        });
                    } else {
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                                            imageModelList.get(0).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }

                            }
                        });
                    }
                    loaction = 0;
                    return;
                } else if (position >= imageModelList.get(imageModelList.size() - 1).time) {
                    if (!isNetUrl(imageModelList.get(imageModelList.size() - 1).filePath)) {

                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                                            imageModelList.get(imageModelList.size() - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }

                            }
                        });

                    } else {
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                                            imageModelList.get(imageModelList.size() - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }

                            }
                        });
                    }
                    loaction = (imageModelList.size() - 1);
                    return;
                } else if (position >= imageModelList.get(i - 1).time && position < imageModelList.get(i).time) {

                    if (!isNetUrl(imageModelList.get(i - 1).filePath)) {
                        getLocalBitmap(imageModelList.get(i - 1).filePath);
                        // Copied into a final local so the posted Runnable can capture the loop
                        // index.
                        final int finalI = i;
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                                            imageModelList.get(finalI - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }

                            }
                        });
                    } else {

                        final int finalI1 = i;
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage(((Activity) mContext), fm_video_ppt.getImageView(),
                                            imageModelList.get(finalI1 - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }

                            }
                        });
                    }
                    loaction = i - 1;
                    return;
                }
            }
        }


    }

    @Override
    public void playNext() {
        if (isLessonFullScreen) {
            zoomOpera(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getImageView());
            isLessonFullScreen = true;
        }

    }

    /**
     * The video fragment becomes the small pane: controls hidden and disabled, dragging allowed,
     * drawn in front. The slide fragment keeps its controls and cannot be dragged.
     */
    private void changeDoubleVideo() {
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);
        fm_video_screen.setCanDrag(true);
        fm_video_screen.getView().bringToFront();
        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);
        fm_video_ppt.setCanDrag(false);


    }

    /**
     * The item's seek time is in seconds and may have a fraction, e.g. "12.5" seeks to 12500 ms
     * through seekTo, which also updates the section times. The slide fragment is then made the
     * large pane.
     */
    @Override
    public void startedVideo() {

        if (sfpItemModel != null && !TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
            seekTo((int)(Double.parseDouble(sfpItemModel.getSeekTime())*1000));
        }
        zoomOpera_First(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
        if(BaseTools.getInstance().keyBackEventHandler!=null){
            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }
    }

    /**
     * Makes sourcView the large pane and detView the small one. Each view is removed and re-added,
     * which puts it last among the parent's children, so the small pane added second is drawn
     * above the large one. Same steps as the zoomOpera taking an ImageView first, plus
     * showMediaController_Zoom on the large pane.
     */
    private void zoomOpera_First(JalnorioImageMediaPlayerCommonFragment sourcView, ImageView beforeview
            , JalnorioImageMediaPlayerCommonFragment detView, SurfaceView afterview) {
        if (sourcView == null || (sourcView != null && sourcView.getView() == null)) {
            return;
        }
        // The parent must be a RelativeLayout, since the cast and the layout params below depend
        // on it.
        RelativeLayout paretview = ((RelativeLayout) sourcView.getView().getParent());
        paretview.removeView(sourcView.getView());
        // Portrait reuses and edits the existing params, keeping any earlier rules; landscape
        // replaces them with match-parent params centred in the parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            // Portrait height is 9/16 of the width, e.g. a width of 1080 gives (int) 607.5 = 607.
            params.height = (int) (DisplayUtils.getDpiW(mContext) * 9d / 16d);
            params.width = DisplayUtils.getDpiW(mContext);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        beforeview.bringToFront();
        sourcView.getView().setLayoutParams(params);
        sourcView.showMediaController_Zoom();
        sourcView.setControlShow(true);
        sourcView.setCanDrag(false);
        sourcView.bringMediaControlToFront();
        sourcView.setMLoadingViewVisblity();
        sourcView.bringRightToFont();
        sourcView.bringNoWifiToFont();
        paretview.addView(sourcView.getView());
        paretview.removeView(detView.getView());
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Small pane size is 180 x 110 dp in landscape and 135 x 76 dp in portrait; the
            // surface is told the same size.
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        // The small pane sits a fixed distance from the screen's left: screen width minus 700 when
        // the width is at least 1920, else minus 380 in portrait (with a 15 dp top margin) or
        // minus 500 in landscape. Example: width 1080 in portrait gives a left margin of 700.
        if (DisplayUtils.getScreenWidth((ContextUtils.getContext(mContext))) >= 1920) {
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

        // The small pane's video surface is drawn on top of the window with a transparent format,
        // so it appears over the large slide pane.
        afterview.setZOrderOnTop(true);
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        detView.getView().setLayoutParams(params);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);
        paretview.addView(detView.getView());
        // The back icon and subtitles are raised last so the re-added panes do not cover them.
        mIvback.bringToFront();
        subtitleView.bringToFront();


    }


    /**
     * Used when the slide fragment becomes large and the video small; it does the same steps as
     * zoomOpera_First without showMediaController_Zoom.
     */
    private void zoomOpera(JalnorioImageMediaPlayerCommonFragment sourcView, ImageView beforeview
            , JalnorioImageMediaPlayerCommonFragment detView, SurfaceView afterview) {
        if (sourcView == null || (sourcView != null && sourcView.getView() == null)) {
            return;
        }
        RelativeLayout paretview = ((RelativeLayout) sourcView.getView().getParent());
        paretview.removeView(sourcView.getView());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params.height = (int) (DisplayUtils.getDpiW(mContext) * 9d / 16d);
            params.width = DisplayUtils.getDpiW(mContext);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        beforeview.bringToFront();
        sourcView.getView().setLayoutParams(params);
        sourcView.setControlShow(true);
        sourcView.setCanDrag(false);
        sourcView.bringMediaControlToFront();
        sourcView.setMLoadingViewVisblity();
        sourcView.bringRightToFont();
        sourcView.bringNoWifiToFont();
        paretview.addView(sourcView.getView());
        paretview.removeView(detView.getView());
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        if (DisplayUtils.getScreenWidth((ContextUtils.getContext(mContext))) >= 1920) {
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

        afterview.setZOrderOnTop(true);
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        detView.getView().setLayoutParams(params);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);
        paretview.addView(detView.getView());
        mIvback.bringToFront();
        subtitleView.bringToFront();
    }

    /**
     * Used when the video fragment becomes large: its surface leaves the top z-order and its fixed
     * surface size is turned off before it fills the pane. The slide fragment then becomes the
     * small pane with its controller, right-side, no-wifi and loading views brought forward.
     */
    private void zoomOpera(JalnorioImageMediaPlayerCommonFragment sourcView, SurfaceView beforeview
            , JalnorioImageMediaPlayerCommonFragment detView, ImageView afterview) {
        if (sourcView == null || (sourcView != null && sourcView.getView() == null)) {
            return;
        }
        RelativeLayout paretview = ((RelativeLayout) sourcView.getView().getParent());
        paretview.removeView(sourcView.getView());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourcView.getView().getLayoutParams();
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params.height = (int) (DisplayUtils.getDpiW(mContext) * 9d / 16d);
            params.width = DisplayUtils.getDpiW(mContext);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        // Undoes the on-top z-order set while the video was small, so the controls added later can
        // draw over it.
        beforeview.setZOrderOnTop(false);
        beforeview.setZOrderMediaOverlay(false);
        beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
        sourcView.getView().setLayoutParams(params);
        sourcView.setControlShow(true);
        com.jalnorio.wtyvideoplayerkit.utils.LogUtil.e("DFGB", "--->444");
        sourcView.setCanDrag(false);
        paretview.addView(sourcView.getView());
        paretview.removeView(detView.getView());
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        // Same margin rules as the other pane swaps: screen width minus 700 at 1920 or more, else
        // minus 380 in portrait or minus 500 in landscape.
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

        detView.getView().setLayoutParams(params);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);
        detView.bringMediaControlToFront();
        detView.bringRightToFont();
        detView.bringNoWifiToFont();
        detView.setMLoadingViewVisblity();
        paretview.addView(detView.getView());
        mIvback.bringToFront();
        subtitleView.bringToFront();

    }

    /**
     * Set the relevant parameters according to whether the video is full screen or not
     */
    public void adjustVideoView() {
        // Sets the first layout with the slides large and the video small. In landscape the large
        // pane takes the full display size and the small one 180 x 110 dp; in portrait the large
        // pane is the width by 9/16 of it (1080 gives 607) and the small one 135 x 76 dp with a 15
        // dp top margin.
        int devHeight = DisplayUtils.getDpiH(mContext);
        int devWidth = DisplayUtils.getDpiW(mContext);
        RelativeLayout.LayoutParams layoutParamesBig;
        RelativeLayout.LayoutParams layoutParamesSmall;
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = devHeight;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_180_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {

            //竖屏
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();
            layoutParamesSmall = (RelativeLayout.LayoutParams) fm_video_screen.getView().getLayoutParams();
            layoutParamesBig.width = devWidth;
            layoutParamesBig.height = (int) (DisplayUtils.getDpiW(mContext) * 9d / 16d);
            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;
            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);
            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);
            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_15_dp);
            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R.dimen.mooc_135_dp)
                    , (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        // Example: a 2400 px wide screen puts the small pane at left margin 1700; a 1600 px
        // landscape screen puts it at 1100.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {
            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
            } else {
                //              landscape
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
            }
        }

        // The large pane's margins are zeroed again for both orientations before both params are
        // applied.
        layoutParamesBig.leftMargin = 0;
        layoutParamesBig.topMargin = 0;
        layoutParamesBig.rightMargin = 0;
        layoutParamesBig.bottomMargin = 0;
        fm_video_ppt.getView().setLayoutParams(layoutParamesBig);
        fm_video_screen.getView().setLayoutParams(layoutParamesSmall);
    }


    public void showMediaControl() {
        if (fm_video_screen != null) {
            fm_video_screen.showMediaController();
        }
        if (fm_video_ppt != null) {
            fm_video_ppt.showMediaController();
        }
    }

    public void hideMediaControl() {
        if (fm_video_screen != null) {
            fm_video_screen.hideMediaController();
        }
        if (fm_video_ppt != null) {
            fm_video_ppt.hideMediaController();
        }
    }

    /**
     * Reports the controller state of the fragment that owns the controls, checking the video
     * fragment first; false when neither owns them.
     */
    public boolean MediaControlisShow(){
        if (fm_video_screen.isControlShow()){
            return fm_video_screen.mediaControlIsShow();
        }else if (fm_video_ppt.isControlShow()){
            return fm_video_ppt.mediaControlIsShow();
        }else {
            return false;
        }
    }


    /**
     * 判断Activity是否Destroy
     *
     * @param mActivity
     * @return true:已销毁，false:未销毁
     */
    public static boolean isDestroy(Activity mActivity) {
        // isDestroyed exists only from API 17, so older devices rely on the null and isFinishing
        // checks.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFullScreen() {
        // Full screen here means the video fragment's Activity is in landscape; false when that
        // fragment is missing.
        return fm_video_screen != null &&
                ContextUtils.getContext(fm_video_screen.getActivity()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopWindow();
        mIvback.bringToFront();
        if (sfpItemModel != null) {
            if (isFullScreen()) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                mRl_root.setLayoutParams(params);
                mIvback.setVisibility(VISIBLE);
            } else {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dp2px(ContextUtils.getContext(mContext), 211)
                );
                params.setMargins(0, 0, 0, 0);
                mRl_root.setLayoutParams(params);
                // In portrait the back icon follows the cached state: hidden for cached items and
                // shown otherwise.
                if (!isCache){
                    mIvback.setVisibility(VISIBLE);
                }else {
                    mIvback.setVisibility(GONE);
                }

            }
            // The subtitle margin follows the new orientation: 30 dp in portrait, 20 dp in
            // landscape.
            if (!isFullScreen() && subtitleView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dip2px(ContextUtils.getContext(mContext), 30f);
                subtitleView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dip2px(ContextUtils.getContext(mContext), 20);
                subtitleView.setLayoutParams(lp);
            }
            if (VideoConfig.videoShow) {
                // Keeps the same fragment large after the rotation: the video when
                // isLessonFullScreen is true, otherwise the slides.
                if (isLessonFullScreen) {
                    zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(), fm_video_ppt, fm_video_ppt.getImageView());
                } else {
                    zoomOpera(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen, fm_video_screen.getVideoView().getCurrentView());
                }

                // Only rotations 0 and 90 are handled; 180 and 270 leave the root's layout
                // unchanged.
                int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
                switch (mobileRotation) {
                    case Surface.ROTATION_0:

                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        // Height comes from the rect's height in dp, or 210 dp without a positive
                        // rect height; x and y become margins, e.g. x 10 and y 20 in dp.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                AppUtils.dp2px(mContext, (float) (sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210))
                        );
                        ViewGroup.MarginLayoutParams marginParams;
                        // A RelativeLayout params object is always a MarginLayoutParams, so the
                        // margins land on the same object later applied to mRootView.
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            marginParams = (ViewGroup.MarginLayoutParams) params;
                        } else
                            marginParams = new ViewGroup.MarginLayoutParams(params);
                        marginParams.setMargins(
                                AppUtils.dp2px(mContext, sfpItemModel.getRect() != null ? sfpItemModel.getRect().getX() : 0),
                                AppUtils.dp2px(mContext, sfpItemModel.getRect() != null ? sfpItemModel.getRect().getY() : 0),
                                0,
                                0);
                        mRootView.setLayoutParams(params);
                        // Returning to rotation 0 takes the video fragment out of full screen if
                        // rotation 90 had marked it.
                        hideVideoViewController();
                        break;
                    case Surface.ROTATION_90:
                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        ViewGroup.MarginLayoutParams marginParamsFull;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            marginParamsFull = layoutParams;
                        } else
                            marginParamsFull = new ViewGroup.MarginLayoutParams(layoutParams);
                        marginParamsFull.setMargins(0, 0, 0, 0);
                        mRootView.setLayoutParams(layoutParams);
                        isFull = true;
                        // Sends controller event 30034 through the shared Tools listener after the
                        // root goes full size.
                        Tools.getInstance().listener.onController(30034, new Bundle());
                        break;

                }
            }
        }

    }

    /**
     * Toggles only when isFull is set, then clears it, so repeated calls toggle at most once.
     */
    private void hideVideoViewController() {
        if (isFull) {
            fm_video_screen.toggleFullScreen();
            isFull = !isFull;
        }
    }

    @Override
    public void showThumbs(boolean show) {
        if (show) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    @Override
    public void showChapter(boolean show) {
        if (show) {
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    @Override
    public void replay() {
        ThreeVideoConfig.CommitStatus = "default";
    }

    /**
     * Both fields are set to null even when no popup was open, so later checks see no popup.
     */
    private void dismissPopWindow() {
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
     * showChapter always passes true, giving a 300 dp panel along the right edge with immersive
     * system bars; false gives a 450 dp sheet from the bottom at a 90 px offset.
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {

        // A new directory view over the current chapter list on every call, so it reflects the
        // latest OnAnalyzeBackBlock result.
        chapterDirView = new ChapterImageDirView(mContext, sections);

        PopupWindow popWindow = null;
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            popWindow = new PopupWindow(chapterDirView, width, LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));

            View parent = LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null);


            popWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);

            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            popWindow = new PopupWindow(chapterDirView, LayoutParams.MATCH_PARENT, height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));

            View parent = LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null);

            popWindow.showAtLocation(parent, Gravity.BOTTOM,
                    0, 90);

            popWindow.setFocusable(true);
        }
        return popWindow;
    }


    private PopupWindow ThumbsListPop() {

        // A new thumbnail view over the current thumbList on every call; the panel is 164 dp wide
        // at the end edge and full height.
        thumbsView = new ThumbsImageView(mContext, thumbList);

        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width, LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));

        View parent = LayoutInflater.from(mContext).inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null);

        popWindow.showAtLocation(parent, Gravity.END | Gravity.TOP, 0, 0);
        popWindow.setFocusable(true);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        return popWindow;
    }

    /**
     * On notched screens only: landscape clears the root's top margin, portrait moves the root
     * down by the notch height; the back icon gets a 25 px top margin in both.
     */
    private void initLiuHaiAdapter() {
        if(AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams)mIvback.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                layoutParams.topMargin = 0;
                mIvbackLayoutParams.topMargin=25;

            } else {
                //竖屏
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = AndroidLiuHaiUtils.getNotchScreenHeight((Activity) mContext);
                mIvbackLayoutParams.topMargin=25;
            }
            mRl_root.setLayoutParams(layoutParams);
            mIvback.setLayoutParams(mIvbackLayoutParams);
        }
    }
    /**
     * When the video fragment is full screen, the Activity is forced to portrait and full screen
     * is toggled off. Otherwise controller event 30069 is sent only when isKeyBack is true; a
     * false flag does nothing.
     */
    public void fragmentOnKeyDown(boolean isKeyBack) {
        if (ContextUtils.getContext(mContext) != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            ((Activity) ContextUtils.getContext(mContext)).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
       } else if (isKeyBack) {
            Tools.getInstance().listener.onController(30069, new Bundle());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns false so touches passed to this listener are not consumed here.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on this view goes to the gesture detector, and the result it returns decides
        // whether the event counts as handled.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Steps one slide back or forward from loaction by seeking the video to that slide's time;
     * afterSeekTo then updates the image. Example with loaction 2: RIGHT seeks to slide 1, LEFT to
     * slide 3. Both ends are clamped. With no slides nothing happens.
     */
    public void doResult(int action) {
        // Calls the video fragment's seekTo directly, so addPreviousRecord and the section's seek
        // and start times are not updated; the slide changes when afterSeekTo next runs.
        if (imageModelList.size() < 1) {
            return;
        }
        switch(action){
            case RIGHT:
                // loaction 0 or 1 both land on slide 0's time.
                if (loaction <= 1){
                    fm_video_screen.seekTo(imageModelList.get(0).time);
                }else {
                    fm_video_screen.seekTo(imageModelList.get(loaction - 1).time);
                }
                break;
            case LEFT:
                if (loaction >= imageModelList.size()-1){
                    fm_video_screen.seekTo(imageModelList.get(imageModelList.size() - 1).time);
                }else {
                    fm_video_screen.seekTo(imageModelList.get(loaction + 1).time);
                }
                break;
        }
    }

    //销毁时保存断点并提交学习记录
    public void onDestroy() {
        // Order matters: global flags are cleared, the breakpoint saved and tasks removed first,
        // then learn records are committed unless playback already completed, and only then are
        // fragments removed and the handler emptied.
        BaseConstants.isinit = false;
        BaseConstants.isPrepard = false;
        saveVideoBreakPoint();
        removeTask();
        if (!ThreeVideoConfig.CommitStatus.equals("complete")) {
            //提交学习记录
            commitLearnRecords("default");
        }
        // The commit status is reset for the next lesson whether or not a commit happened here.
        ThreeVideoConfig.CommitStatus = "default";
        removeChildFragment();
        fm_video_screen.release();
        // All pending messages are removed and the handler set to null, so the delayed message
        // from setData cannot run after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        Constant.ZoomOp = false;
    }

    @Override
    public void afterBufferingUpdate(int position) {
        // A buffering update is treated as a playback position, so the slide keeps matching the
        // video while it buffers.
        afterSeekTo(position);
    }

    /**
     * Callback for the host with the current lock state from either fragment.
     */
    public interface sm_lock {
        void sm_lock(boolean b);
    }
}
