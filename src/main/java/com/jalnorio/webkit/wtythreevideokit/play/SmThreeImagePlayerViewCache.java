/*
 * Hosts a three-part player view in which a slide image fragment (fm_video_ppt) and a video
 * fragment (fm_video_screen) share one layout, one filling the large slot and the other floating
 * small on top. setData builds the section record and the presentation XML url. OnAnalyzeBackBlock
 * turns the parsed nodes into slide, chapter and thumbnail lists and starts playback, and
 * startedVideo applies the first seek and layout. During playback afterSeekTo and
 * afterBufferingUpdate pick the slide that matches the video position, while flings and doResult
 * seek the video to a neighbouring slide's time. Player states go to mBackState and the shared
 * WebView, and playNext, onConfigurationChanged and the zoomOpera methods swap and resize the two
 * fragments.
 */
package com.jalnorio.webkit.wtythreevideokit.play;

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
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoImageBaseViewCache;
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
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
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
 * Implements the fragments' full-screen, seek, play-next, SFP button and buffering callbacks, so
 * both fragments report back to this one view. fm_video_screen and fm_video_ppt are read elsewhere
 * as ThreeVideoImageBaseViewCache.fm_video_screen and fm_video_ppt, so they are static fields of
 * the base class, shared by every instance of this view.
 */
public class SmThreeImagePlayerViewCache extends ThreeVideoImageBaseViewCache implements View.OnClickListener, JalnorioImageMediaPlayerCommonFragment.FullScreenHandler, JalnorioImageMediaPlayerCommonFragment.SeekToHandler, JalnorioImageMediaPlayerCommonFragment.PlayNextHandler, JalnorioImageMediaPlayerCommonFragment.SFPbtnOnClickListener, View.OnTouchListener, JalnorioImageMediaPlayerCommonFragment.BufferingUpdateHandler {

    private static final String TAG = "WTYThreeVideoKit.SmThreeVideoPlayView";
    private String themeColor;
    /**
     * Set once in initView and later given new layout params when the device rotates.
     */
    private RelativeLayout mRootView;
    protected Map<Integer, Double> videoSizeMap = new HashMap<Integer, Double>();

    private ImageView mIvback;

    private ChapterImageDirView chapterDirView;

    private ThumbsImageView thumbsView;

    private PopupWindow chapterPopWindow;
    private PopupWindow thumbsPopWindow;

    /**
     * Height of the video area, taken from the item's rect, or 210 when the rect is missing or its
     * height is 0 or less; only setData sets it, and only for items that are not cached.
     */
    private double height;

    /**
     * True while the video fragment holds the large slot and the slides hold the small one.
     * playNext flips it after each swap, and onConfigurationChanged reads it to keep the same
     * arrangement after rotation.
     */
    private boolean isLessonFullScreen = false;
    /**
     * Set when the device turns to ROTATION_90 in onConfigurationChanged and cleared by
     * hideVideoViewController on the way back to ROTATION_0, so the full-screen toggle is undone
     * only once.
     */
    private boolean isFull = false;

    private RelativeLayout mRl_root;
    private GestureDetector gestureDetector;

    /**
     * Index into imageModelList of the slide that afterSeekTo last chose; doResult steps from it.
     * It starts at 0 and is not reset when the slide list changes.
     */
    public int loaction;

    /**
     * Optional listener told about lock changes from either fragment; it may stay null, and both
     * lock callbacks check for that.
     */
    public sm_lock smlock;


    /**
     * 所有章节集合
     */
    protected List<MCXmlSectionModel> childSections = new ArrayList<>();
    /**
     * 章节集合
     */
    protected List<MCXmlSectionModel> sections = new ArrayList<>();
    /**
     * 缩略图章节集合
     */
    protected List<MCXmlSectionModel> thumbList = new ArrayList<>();
    /**
     * Fling directions passed to doResult. As final fields set to constants they count as constant
     * expressions, so they can serve as switch case labels. RIGHT means the finger moved right.
     */
    final int RIGHT = 0;
    final int LEFT = 1;


    /**
     * Unlike the other two constructors, this one does not call initView, so a view built this way
     * has no layout, fragments or listeners until initView is called.
     */
    public SmThreeImagePlayerViewCache(Context context) {
        super(context);
    }

    /**
     * Inflates and wires the view at once. The context must be an Activity whose FragmentManager
     * already holds both player fragments, because initViewWithData casts it and looks them up by
     * id.
     */
    public SmThreeImagePlayerViewCache(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmThreeImagePlayerViewCache(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated only while mRootView is still null. Each call, however, reads the
     * theme colour again and re-runs initViewWithData, which creates a new service and gesture
     * detector and registers every listener again.
     */
    @Override
    public void initView(Context context) {
        mContext = context;
        if (mRootView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null parent, LayoutInflater.inflate attaches the layout and returns that
            // parent. mRootView is therefore this view itself, and the cast works only because
            // this view is a RelativeLayout.
            mRootView = (RelativeLayout) inflater.inflate(R.layout.small_three_image_play_fragment, this);
        }

        themeColor = SharedPreferencesUtil.getStringData(mContext,
                "THEMECOLOR", null);
        initViewWithData();
    }

    /**
     * Releases both player fragments, checking each for null first.
     */
    public void release() {
        if(fm_video_screen!=null) {
            fm_video_screen.release();
        }
        if(fm_video_ppt != null) {
            fm_video_ppt.release();
        }
    }

    /**
     * start, pause and stop act only on the video fragment. The slide fragment is linked to it
     * through setBindVideo in initViewWithData.
     */
    @Override
    public void start() {
        if(fm_video_screen != null) {
            fm_video_screen.start();
        }
    }

    @Override
    public void pause() {
        if(fm_video_screen != null) {
            fm_video_screen.pause();
        }
    }

    @Override
    public void stop() {
        if(fm_video_screen != null) {
            fm_video_screen.stop();
        }
    }

    /**
     * Takes milliseconds and stores whole seconds: 65400 becomes "65" as the seek time and 65 as
     * the start time. addPreviousRecord runs before the section's times change. The video fragment
     * then gets both the new seek time and the seek itself.
     */
    @Override
    public void seekTo(int time) {
        addPreviousRecord();
        mCurrentPlaySection.setSeekTime(String.valueOf(time / 1000));
        mCurrentPlaySection.setStartTime(time / 1000);
        if (mCurrentPlaySection != null)
            fm_video_screen.setSeekTime(String.valueOf(time / 1000));
        if(fm_video_screen!=null) {
            fm_video_screen.seekTo(time);
        }
    }

    /**
     * Must be called after construction, since it uses both fragments, which initViewWithData
     * fills. A new MCSectionModel is built on each call, so start and seek times from the previous
     * item are dropped.
     */
    public void setData(boolean isCache, SFPItemModel model, String sectionId) {
        this.sfpItemModel = model;
        this.isCache = isCache;
        subtitle = model.getSubtitle();
        startTaskRecord();
        if (!isCache) {
            // A rect height of 240 gives 240. A missing rect, or a height of 0, gives 210.
            height = sfpItemModel.getRect() != null && sfpItemModel.getRect().getH() > 0 ? sfpItemModel.getRect().getH() : 210;
            fm_video_screen.setHeight(height);
        }
        if (sfpItemModel != null) {
            // Autoplay follows the item's own flag.
            fm_video_screen.setAutoStart(sfpItemModel.isAutoplay());
        }
        mCurrentPlaySection = new MCSectionModel();
        mCurrentPlaySection.setId(sfpItemModel.getId());
        mCurrentPlaySection.setCourseId(sfpItemModel.getCourseID());
        mCurrentPlaySection.setName(sfpItemModel.getTitle());
        mCurrentPlaySection.setSeekTime(sfpItemModel.getSeekTime());

        if (!isCache) {
            // Transcode type "1" or a contain-type item uses the ALI_PATH form, which adds metaId
            // and dirId. Any other item uses the YUNPAN_PATH form. Both forms end with the
            // presentation XML path under the item's cloud path.
            if (model.getTranscodeType().equals("1") || model.isContainType()) {
                url = ThreeVideoConfig.ALI_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&metaId=" + sfpItemModel.getMetaId() + "&dirId=" +
                        sfpItemModel.getDirId() + "&path=" + sfpItemModel.getCloudPath() + "/Data/jalnorioPresentation.xml";
            } else {
                url = ThreeVideoConfig.YUNPAN_PATH + sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode() + "&path=" + sfpItemModel.getCloudPath()
                        + "/Data/jalnorioPresentation.xml";
            }
            // Both branches queue message 0 on mHandler 100 ms later, and only after url has been
            // assigned.
            mHandler.sendEmptyMessageDelayed(0, 100);
        } else {
            // For cached items, url is whatever getXmlPathAndVideoUrlFromDB returns for the item
            // id and the given sectionId.
            url = getXmlPathAndVideoUrlFromDB(sfpItemModel.getId(), sectionId);
            mHandler.sendEmptyMessageDelayed(0, 100);
        }

        // A null or empty seek time is sent to both fragments as "0".
        fm_video_screen.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection
                .getSeekTime());
        fm_video_ppt.setSeekTime(TextUtils.isEmpty(mCurrentPlaySection.getSeekTime()) ? "0" : mCurrentPlaySection
                .getSeekTime());
        fm_video_screen.setServices(model.getServers());
        ((AnnProgress) fm_video_screen.mRootView.findViewById(R.id.progress_sfp)).clearLines();//切换重置
    }


    /**
     * Position and duration are read in milliseconds and cut to whole seconds by integer division;
     * for example, 125999 ms gives "125".
     */
    public String getCurrentTime() {
        return String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000);
    }

    public String getTotalTime() {
        return String.valueOf(fm_video_screen.getVideoView().getDuration() / 1000);
    }

    /**
     * Runs once the layout has been inflated. Both fragments are looked up through the Activity's
     * FragmentManager, so mContext must be an Activity, and every later line here dereferences
     * them without a null check.
     */
    private void initViewWithData() {
        service = new MCCourseService();
        mRl_root = (RelativeLayout) mRootView.findViewById(R.id.rl_root_);
        fm_video_ppt = (JalnorioImageMediaPlayerCommonFragment)
                ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_ppt_);

        fm_video_screen = (JalnorioImageMediaPlayerCommonFragment)
                ((Activity) mContext).getFragmentManager().findFragmentById(R.id.fm_video_screen_);

        // A fling whose finger moves right calls doResult(RIGHT), and one moving left calls
        // doResult(LEFT). A fling with no change in x does nothing, yet is still reported as
        // handled.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float x = e2.getX() - e1.getX();
                if (x > 0) {
                    doResult(RIGHT);
                } else if (x < 0) {
                    doResult(LEFT);
                }
                return true;
            }
        });
        mIvback = (ImageView) mRootView.findViewById(R.id.iv_three_back);
        // The back button's first visibility follows the global BaseConstants.isCache flag.
        // onConfigurationChanged later uses this view's own isCache field instead.
        if (BaseConstants.isCache) {
            mIvback.setVisibility(GONE);
        } else {
            mIvback.setVisibility(VISIBLE);
        }
        // Both fragments get the same lock handling: the lock state goes on to smlock, and the
        // back button is hidden while locked and shown again on unlock.
        fm_video_screen.setScreenLoackCallBack(new JalnorioImageMediaPlayerCommonFragment.ScreenLoackCallBack() {
            @Override
            public void lock_call(boolean isLock) {
                if (smlock != null)
                    smlock.sm_lock(isLock);
                if (mIvback != null) {
                    if (isLock)
                        mIvback.setVisibility(View.GONE);
                    else
                        mIvback.setVisibility(View.VISIBLE);
                }
            }
        });
        fm_video_ppt.setScreenLoackCallBack(new JalnorioImageMediaPlayerCommonFragment.ScreenLoackCallBack() {
            @Override
            public void lock_call(boolean isLock) {
                if (smlock != null)
                    smlock.sm_lock(isLock);
                if (mIvback != null) {
                    if (isLock)
                        mIvback.setVisibility(View.GONE);
                    else
                        mIvback.setVisibility(View.VISIBLE);
                }
            }
        });
        subtitleView = (SubtitleView) findViewById(R.id.ali_subtitle_image);
        tv_subtitle = (StrokeTextView) mRootView.findViewById(R.id.subtitle);
        // changeDoubleVideo runs before adjustVideoView. It first decides which fragment shows
        // controls and which can be dragged; adjustVideoView then sizes the slide fragment large
        // and the video fragment small.
        changeDoubleVideo();

        adjustVideoView();

        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);

        mIvback.setOnClickListener(this);


        // Each fragment gets its parent view id and is bound to the other through setBindVideo;
        // afterToggleFullScreen relies on getBindVideo returning that partner. The video surface
        // is marked as a media overlay.
        fm_video_screen.setParentViewId(R.id.fm_video_screen);
        fm_video_ppt.setParentViewId(R.id.fm_video_ppt);
        fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
        fm_video_screen.setBindVideo(fm_video_ppt);
        fm_video_ppt.setBindVideo(fm_video_screen);
        // This view takes the seek, full-screen, play-next and SFP button callbacks from both
        // fragments; playNext is the one that swaps the large and small slots.
        fm_video_screen.setSeekToHandler(this);
        fm_video_ppt.setSeekToHandler(this);
        fm_video_screen.setFullScreenHandler(this);
        fm_video_ppt.setFullScreenHandler(this);
        fm_video_screen.setPlayNextHandler(this);
        fm_video_ppt.setPlayNextHandler(this);
        fm_video_screen.setSFPbtnOnClickListener(this);
        fm_video_ppt.setSFPbtnOnClickListener(this);
        // States are reported both to mBackState and to the page's playerStateChangeBlock. The
        // codes are 2 for error and seek complete, 3 for prepared, 4 for buffering, 5 for playing,
        // 6 for pause and 7 for completion. Buffer complete reports 5, as playback goes on.
        fm_video_screen.setSFPMediaPlayerListener(new JalnorioImageMediaPlayerCommonFragment.SFPMediaPlayerListener() {
            @Override
            public void onError() {

                // Each state callback posts its work to the UI handler, so the WebView's loadUrl
                // calls run on the UI thread, as WebView requires.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "2");
                        if (BaseTools.getInstance().mWebView != null) {
                            // Error and completion reach the page only when currentModel is set.
                            // The other states are sent whenever the WebView exists.
                            if (currentModel != null)
                                BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 2 + ")");
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                // The learning record is committed with "complete" before the UI work is posted.
                // onDestroy skips its own commit while ThreeVideoConfig.CommitStatus equals
                // "complete".
                commitLearnRecords("complete");
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "7");
                        LogUtil.e("commitLearnRecords========", "三分屏视频提交学习记录--播放完成" + mCurrentPlaySection.getId());
                        if (BaseTools.getInstance().mWebView != null) {
                            if (currentModel != null)
                                BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 7 + ")");
                        }
                    }
                });
            }

            @Override
            public void onPrepared() {

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "3");

                        // Both start() and the total-time report need the shared WebView. Without
                        // it, the prepared state reaches only mBackState and start() is not called
                        // here. The total is the duration in whole seconds; for example, 3600500
                        // ms gives 3600.
                        if (BaseTools.getInstance().mWebView != null) {
                            start();
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 3 + ")");
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerTotalTimeBlock" + "(" + ThreeVideoImageBaseViewCache.fm_video_screen.getVideoView().getDuration() / 1000 + ")");
                        }

                    }
                });
            }

            @Override
            public void onSeekComplete() {

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "2");

                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 2 + ")");
                        }
                    }
                });
            }

            @Override
            public void onBufferComplete() {

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "5");

                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 5 + ")");
                        }
                    }
                });
            }

            @Override
            public void onBuffering() {

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "4");

                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 4 + ")");
                        }
                    }
                });
            }

            @Override
            public void onPlaying() {

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "5");

                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 5 + ")");
                        }
                    }
                });
            }

            @Override
            public void onPause() {

                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (mBackState != null)
                            mBackState.call_state(getItemID(), "6");

                        if (BaseTools.getInstance().mWebView != null) {
                            BaseTools.getInstance().mWebView.loadUrl("javascript:playerStateChangeBlock" + "(" + 6 + ")");
                        }
                    }
                });
            }
        });

        // Handles a start-time report. It stores the duration in seconds and adds a learning
        // record unless the section name equals the fixed literal, then sets the start time. An
        // empty time becomes "0", but a value that is not a plain integer, such as "12.5", makes
        // Integer.parseInt throw NumberFormatException.
        fm_video_screen.setSetStartTimeListener(new JalnorioImageMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String time) {
                time = TextUtils.isEmpty(time) ? "0" : time;
                mCurrentPlaySection.setTotalTime(ThreeVideoImageBaseViewCache.fm_video_screen
                        .getVideoView().getDuration() / 1000);
                if (!mCurrentPlaySection.getName().equals("宣传视频")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if (mCurrentPlaySection != null)
                    mCurrentPlaySection.setStartTime(Integer.parseInt(time));
            }
        });

        // Does the same as the video fragment's listener, so a report from either fragment updates
        // the one shared mCurrentPlaySection. The duration is always read from the video fragment.
        fm_video_ppt.setSetStartTimeListener(new JalnorioImageMediaPlayerCommonFragment.SetStartTime() {
            @Override
            public void setStartTime(String time) {
                time = TextUtils.isEmpty(time) ? "0" : time;
                mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                mCurrentPlaySection.setTotalTime(ThreeVideoImageBaseViewCache.fm_video_screen
                        .getVideoView().getDuration() / 1000);
                if (!mCurrentPlaySection.getName().equals("宣传视频")) {
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
                if (mCurrentPlaySection != null)
                    mCurrentPlaySection.setStartTime(Integer.parseInt(time));
            }
        });
    }


    /**
     * Replaces any earlier listener; passing null stops lock notices.
     */
    public void setsm_lock(sm_lock smlock) {
        this.smlock = smlock;
    }


    /**
     * Callback for the lock state that either player fragment reports; true means the screen is
     * locked.
     */
    public interface sm_lock {
        void sm_lock(boolean isLock);
    }


    /**
     * Only the back button is handled. If the video is full screen, this leaves full screen;
     * otherwise it sends controller code 30069.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_three_back) {
            //三分屏回退
            fragmentOnKeyDown(true);
        }
    }

    /**
     * Receives the parsed presentation nodes. On success with at least one node, it builds the
     * slide list and then picks one of three ways to start playback. An empty result, an
     * empty-code result or any other failure only shows a toast and starts nothing.
     */
    @Override
    public void OnAnalyzeBackBlock(int current, MCServiceResult result, List resultList) {
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (resultList != null && resultList.size() > 0) {
                // Each node that has a file becomes a slide carrying that file path and time, and
                // nodes without a file are skipped. In both branches the slides are appended to
                // imageModelList.
                modelList = resultList;
                if (!isCache) {
                    for (int k = 0; k < modelList.size(); k++) {
                        if (modelList.get(k).file != null) {
                            imageModel = new MCImageSectionModel();
                            imageModel.filePath = modelList.get(k).file;
                            imageModel.time = modelList.get(k).getTime();
                            imageModelList.add(imageModel);
                        }
                    }
                } else {
                    for (int k = 0; k < modelList.size(); k++) {
                        if (modelList.get(k).file != null) {
                            imageModel = new MCImageSectionModel();
                            imageModel.filePath = modelList.get(k).file;
                            imageModel.time = modelList.get(k).getTime();
                            imageModelList.add(imageModel);
                        }
                    }
                    // For cached items, slide paths are replaced in order from filePath; for
                    // example, 3 slides take filePath entries 0, 1 and 2. filePath needs an entry
                    // for every slide in imageModelList, or get throws IndexOutOfBoundsException.
                    int cc = 0;
                    for (MCImageSectionModel imagemodel : imageModelList) {
                        imagemodel.filePath = filePath.get(cc);
                        cc++;
                    }
                }

                // The start rules are checked in order. First, an item with both a video URL and a
                // screen URL plays its own video URL with the first node at once. Second, a first
                // node whose video URL ends in json plays as it is. Otherwise the section lists
                // are built, then the paths are fetched or, for cached items, videoUrl is used.
                if (!TextUtils.isEmpty(sfpItemModel.getVideoURL()) && !TextUtils.isEmpty(sfpItemModel.getScreenURL())) {
                    modelList.get(0).setVideoUrl(sfpItemModel.getVideoURL());
                    startNewVideo_Image(modelList.get(0), imageModelList);
                } else if (!TextUtils.isEmpty(modelList.get(0).getVideoUrl()) && modelList.get(0).getVideoUrl().endsWith("json")) {
                    startNewVideo_Image(modelList.get(0), imageModelList);
                } else {
                    if (!isCache) {
                        thumbList.clear();
                        sections.clear();
                        childSections.clear();
                        for (MCXmlSectionModel e : modelList) {
                            // Only non-parent nodes are kept. Those with a thumbnail also go into
                            // thumbList, and those marked as chapters into sections, so one node
                            // can sit in all three lists.
                            if (e.isParent() == false) {
                                childSections.add(e);
                                if (!TextUtils.isEmpty(e.getThumbImage())) {
                                    thumbList.add(e);
                                }
                                if (e.isChapter) {
                                    sections.add(e);
                                }
                            }
                        }
                    } else {
                        thumbList.clear();
                        sections.clear();
                        childSections.clear();
                        int cb = 0;
                        for (MCXmlSectionModel e : modelList) {
                            if (e.isParent() == false) {
                                childSections.add(e);
                                if (!TextUtils.isEmpty(e.getThumbImage())) {
                                    thumbList.add(e);

                                    // Cached thumbnails take local paths in order from thumbPath,
                                    // with cb counting thumbnail nodes. Because e was just
                                    // appended at index cb, set writes back into that same slot.
                                    // thumbPath needs at least as many entries as there are
                                    // thumbnail nodes.
                                    e.setThumbImage(thumbPath.get(cb));
                                    thumbList.set(cb, e);
                                    cb++;
                                }
                                if (e.isChapter) {
                                    sections.add(e);
                                }
                            }
                        }
                    }


                    // Picks the path lookup by the same transcode rule that chose the url form in
                    // setData.
                    if (!isCache) {
                        if (sfpItemModel.getTranscodeType().equals("1") || sfpItemModel.isContainType()) {
                            getVideo_ImagePaths_Ali();
                        } else {
                            getVideo_ImagePaths();
                        }
                    } else {
                        // Cached playback needs no lookup: videoUrl is set on the first node, and
                        // playback starts with the slide list already filled.
                        modelList.get(0).setVideoUrl(videoUrl);
                        startNewVideo_Image(modelList.get(0), imageModelList);
                    }
                }

                // The item's non-parent nodes are split into tempList (chapters) and imageList.
                for (int i = 0; i < childSections.size(); i++) {
                    if (childSections.get(i).isChapter) {
                        tempList.add(childSections.get(i));
                    } else {
                        imageList.add(childSections.get(i));

                    }
                }
                // Tells the video fragment whether at least one chapter node and at least one
                // thumbnail node exist.
                fm_video_screen.setVisibility(sections.size() > 0, thumbList.size() > 0);
            } else {
                MCToast.show(mContext, "没有节点信息");
            }
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {

            MCToast.show(mContext, "节点信息不存在！");

        } else {

            MCToast.show(mContext, "未知错误！");

        }

    }


    /**
     * Hides the controllers of the fragment that toggled and of its bound partner, so neither
     * shows controls right after the switch.
     */
    @Override
    public void afterToggleFullScreen(JalnorioImageMediaPlayerCommonFragment videoFragment) {
        videoFragment.hideMediaController();
        videoFragment.getBindVideo().hideMediaController();
    }

    /**
     * Picks the slide for a playback position and records its index in loaction. The image times
     * are compared directly with position, in the same unit that doResult passes back to seekTo.
     * Example with times [0, 5000, 12000]: position 7000 shows image 1 and sets loaction to 1.
     * Position 12000 or more shows image 2. Position 3000 shows image 0 and sets loaction to 0.
     * A position exactly on an inner boundary, such as 5000, shows the image starting there.
     */
    @Override
    public void afterSeekTo(final int position) {
        // Returns early when there is no context or no slide. With exactly one slide, that slide
        // is shown for any position, without the isDestroy check, and loaction is left unchanged.
        if (mContext == null || imageModelList.size() < 1)
            return;
        if (imageModelList.size() == 1) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderUtil.showImage((Activity) mContext, ThreeVideoImageBaseViewCache.fm_video_ppt
                                    .getImageView(),
                            imageModelList.get(0).filePath,
                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                }
            });
        } else {
            // Each pass tests the first-slide case, then the last-slide case, then the window from
            // slide i-1's time up to slide i's time, and the loop stops at the first match. Every
            // image load is posted to the UI handler, and each posted task skips the load if the
            // Activity is finishing or destroyed.
            for (int i = 1; i < imageModelList.size(); i++) {
                if (position < imageModelList.get(1).time) {
                    // Local and network paths load the same way through ImageLoaderUtil.showImage.
                    // Only the middle case also calls getLocalBitmap first for a local path.
                    if (!isNetUrl(imageModelList.get(0).filePath)) {
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage((Activity) mContext, fm_video_ppt.getImageView(),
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
                                    ImageLoaderUtil.showImage((Activity) mContext, fm_video_ppt.getImageView(),
                                            imageModelList.get(0).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            }
                        });
                    }
                    // loaction is set at once on the calling thread, while the image appears only
                    // later, when the posted task runs.
                    loaction = 0;
                    break;
                } else if (position >= imageModelList.get(imageModelList.size() - 1).time) {
                    if (!isNetUrl(imageModelList.get(imageModelList.size() - 1).filePath)) {
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage((Activity) mContext,
                                            fm_video_ppt.getImageView(),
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
                                    ImageLoaderUtil.showImage((Activity) mContext,
                                            fm_video_ppt.getImageView(),
                                            imageModelList.get(imageModelList.size() - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            }

                        });
                    }
                    loaction = imageModelList.size() - 1;
                    break;
                } else if (position >= imageModelList.get(i - 1).time
                        && position < imageModelList.get(i).time) {
                    if (!isNetUrl(imageModelList.get(i - 1).filePath)) {
                        getLocalBitmap(imageModelList.get(i - 1).filePath);
                        // finalI copies the loop index because the anonymous Runnable can only
                        // capture effectively final locals.
                        final int finalI = i;

                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage((Activity) mContext,
                                            fm_video_ppt.getImageView(),
                                            imageModelList.get(finalI - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            }
                        });

                    } else {
                        final int finalI = i;
                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroy((Activity) mContext)) {
                                    ImageLoaderUtil.showImage((Activity) mContext,
                                            fm_video_ppt.getImageView(),
                                            imageModelList.get(finalI - 1).filePath,
                                            com.jalnorio.wtyvideoplayerkit.R.drawable.jalnorio_mediaplayer_default_bg);
                                }
                            }
                        });

                    }
                    loaction = i - 1;
                    break;
                }
            }
        }
    }

    /**
     * Swaps which fragment is large. The zoomOpera overload is chosen by argument types: passing
     * the ImageView second makes the slide fragment large, while passing the SurfaceView second
     * makes the video large. The flag is flipped after each swap, so it is true while the video is
     * large.
     */
    @Override
    public void playNext() {
        if (isLessonFullScreen) {
            zoomOpera(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen,
                    fm_video_screen.getVideoView().getCurrentView());
            isLessonFullScreen = false;
        } else {
            zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(),
                    fm_video_ppt, fm_video_ppt.getImageView());
            isLessonFullScreen = true;
        }
    }

    //相应改变视频控制栏
    private void changeDoubleVideo() {
        // Starting roles: the video fragment has no controls and can be dragged, and it is brought
        // to the front to sit above the slides. The slide fragment shows the shared controls and
        // cannot be dragged.
        fm_video_screen.hideMediaController();
        fm_video_screen.setControlShow(false);
        fm_video_screen.setCanDrag(true);
        fm_video_screen.getView().bringToFront();

        fm_video_ppt.showMediaController();
        fm_video_ppt.setControlShow(true);
        fm_video_ppt.setCanDrag(false);

    }

    // 开始播放回调
    @Override
    public void startedVideo() {
        // The item's seek time is in seconds and may have a fraction; it is turned into
        // milliseconds for seekTo, so "12.5" gives 12500. Then the first layout puts the slides
        // large and the video small, and the key-back handler is notified.
        if (sfpItemModel != null && !TextUtils.isEmpty(sfpItemModel.getSeekTime())) {
            seekTo((int) (Double.parseDouble(sfpItemModel.getSeekTime()) * 1000));
        }
        zoomOpera_First(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen,
                fm_video_screen.getVideoView().getCurrentView());
        if (BaseTools.getInstance().keyBackEventHandler != null) {
            BaseTools.getInstance().keyBackEventHandler.setOnKeyDown();
        }
    }


    //首次播放时布置大屏(图片)与小屏(视频)
    private void zoomOpera_First(final JalnorioImageMediaPlayerCommonFragment sourcView,
                                 ImageView beforeview, JalnorioImageMediaPlayerCommonFragment detView,
                                 SurfaceView afterview) {
        // Does nothing until the source fragment has a view. The source becomes the large view and
        // detView the small floating one. Each is removed and added again so it is drawn last, and
        // detView is added after the source so it sits on top.
        if (sourcView == null || sourcView.getView() == null) {
            return;
        }

        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();

        paretview.removeView(sourcView.getView());

        // 重置大屏播放器参数

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                sourcView.getView().getLayoutParams();
        // Landscape uses new MATCH_PARENT params centred in the parent. Portrait edits the view's
        // existing params in place to the full width and 9/16 of it; a width of 1080 gives 9720 /
        // 16 = 607 by integer division.
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params.height = DisplayUtils.getDpiW(mContext) * 9 / 16;

            params.width = DisplayUtils.getDpiW(mContext);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        // All four margins are set to the zero-dp dimension, so the large view keeps no offset
        // from when it was the small one.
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

        // 重置小屏播放器参数

        paretview.removeView(detView.getView());

        // The small view is 180 x 110 dp in landscape and 135 x 76 dp in portrait, and the video
        // surface is given the same size.
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.mooc_180_dp), (int)
                    getResources().getDimension(R
                            .dimen
                            .mooc_110_dp));

            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R
                    .dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources()
                    .getDimension(R.dimen.mooc_76_dp));

            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R
                    .dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }

        // The left margin is the screen width minus a fixed amount. At 1920 px or wider it
        // subtracts 700, so 2340 gives 1640. Narrower portrait screens subtract 380 and add a 15
        // dp top margin, so 1080 gives 700; narrower landscape screens subtract 500, so 1280 gives
        // 780.
        if (DisplayUtils.getScreenWidth(ContextUtils.getContext(mContext)) >= 1920) {
            int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
            params.setMargins(defaultLocalMargin, 0, 0, 0);
        } else {
            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen
                        .mooc_15_dp), 0, 0);
            } else {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 500;
                params.setMargins(defaultLocalMargin, 0, 0, 0);
            }
        }

        // The video surface goes to the top z-order layer as a media overlay with a transparent
        // format. A SurfaceView otherwise draws behind its window, and the large slide image would
        // cover it.
        afterview.setZOrderOnTop(true);
        afterview.setZOrderMediaOverlay(true);
        afterview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        detView.getView().setLayoutParams(params);
        detView.hideMediaController();
        detView.setControlShow(false);
        detView.setCanDrag(true);

        paretview.addView(detView.getView());

        // Re-adding the fragments puts them above the back button and the subtitles, so these two
        // are brought to the front again at the end.
        mIvback.bringToFront();
        subtitleView.bringToFront();
    }

    //全屏、小屏 切换
    private void zoomOpera(final JalnorioImageMediaPlayerCommonFragment sourcView,
                           ImageView beforeview, JalnorioImageMediaPlayerCommonFragment detView,
                           SurfaceView afterview) {
        // Lays out the same as zoomOpera_First for a slide-large swap, except that
        // showMediaController_Zoom is not called on the source; only setControlShow(true) marks it
        // as the control holder.
        if (sourcView == null || sourcView.getView() == null) {
            return;
        }

        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();

        paretview.removeView(sourcView.getView());

        // 重置大屏播放器参数

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                sourcView.getView().getLayoutParams();
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params.height = DisplayUtils.getDpiW(mContext) * 9 / 16;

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

        // 重置小屏播放器参数

        paretview.removeView(detView.getView());

        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.mooc_180_dp), (int)
                    getResources().getDimension(R
                            .dimen
                            .mooc_110_dp));

            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R
                    .dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources()
                    .getDimension(R.dimen.mooc_76_dp));

            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R
                    .dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }
        if (DisplayUtils.getScreenWidth(ContextUtils.getContext(mContext)) >= 1920) {
            int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
            params.setMargins(defaultLocalMargin, 0, 0, 0);
        } else {
            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen
                        .mooc_15_dp), 0, 0);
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

    //小屏 转换为全屏
    private void zoomOpera(final JalnorioImageMediaPlayerCommonFragment sourcView,
                           SurfaceView beforeview, JalnorioImageMediaPlayerCommonFragment detView,
                           ImageView afterview) {
        // Makes the video fragment large. Its surface leaves the top and media-overlay layers, and
        // setSurfaceViewSize(false, 0, 0) clears its fixed size so it fills the large params. The
        // slide fragment becomes the small view and receives the bringMediaControlToFront,
        // bringRightToFont, bringNoWifiToFont and setMLoadingViewVisblity calls.
        if (sourcView == null || sourcView.getView() == null) {
            return;
        }

        RelativeLayout paretview = (RelativeLayout) sourcView.getView().getParent();

        paretview.removeView(sourcView.getView());

        // 重置大屏播放器参数

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                sourcView.getView().getLayoutParams();
        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            params.height = DisplayUtils.getDpiW(mContext) * 9 / 16;

            params.width = DisplayUtils.getDpiW(mContext);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        params.leftMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.rightMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);


        beforeview.setZOrderOnTop(false);
        beforeview.setZOrderMediaOverlay(false);
        beforeview.getHolder().setFormat(PixelFormat.TRANSPARENT);

        sourcView.getVideoView().setSurfaceViewSize(false, 0, 0);
        sourcView.getView().setLayoutParams(params);
        sourcView.setControlShow(true);
        com.jalnorio.wtyvideoplayerkit.utils.LogUtil.e("DFGB", "--->444");
        sourcView.setCanDrag(false);

        paretview.addView(sourcView.getView());

        // 重置小屏播放器参数

        paretview.removeView(detView.getView());

        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.mooc_180_dp), (int)
                    getResources().getDimension(R
                            .dimen
                            .mooc_110_dp));

            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R
                    .dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen.mooc_110_dp));
        } else {
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.mooc_135_dp), (int) getResources()
                    .getDimension(R.dimen.mooc_76_dp));

            detView.getVideoView().setSurfaceViewSize(true, (int) getResources().getDimension(R
                    .dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen.mooc_76_dp));
        }

        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 700;
            params.setMargins(defaultLocalMargin, 0, 0, 0);
        } else {
            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                int defaultLocalMargin = DisplayUtils.getScreenWidth(mContext) - 380;
                params.setMargins(defaultLocalMargin, (int) getResources().getDimension(R.dimen
                        .mooc_15_dp), 0, 0);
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
     * Sets the starting sizes without swapping: the slide fragment is large and the video fragment
     * small. Both fragments' existing layout params are edited in place and then set back. In
     * landscape the large view takes the full getDpiW by getDpiH size, and in portrait it is full
     * width by 9/16 of it, with the small view 15 dp from the top.
     */
    public void adjustVideoView() {

        int devHeight = DisplayUtils.getDpiH(mContext);

        int devWidth = DisplayUtils.getDpiW(mContext);

        RelativeLayout.LayoutParams layoutParamesBig;

        RelativeLayout.LayoutParams layoutParamesSmall;


        if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();

            layoutParamesSmall = (RelativeLayout.LayoutParams)
                    fm_video_screen.getView().getLayoutParams();

            layoutParamesBig.width = devWidth;

            layoutParamesBig.height = devHeight;

            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_110_dp);

            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);

            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_0_dp);

            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources()
                    .getDimension(R.dimen.mooc_180_dp), (int) getResources().getDimension(R.dimen
                    .mooc_110_dp));
        } else {
            layoutParamesBig = (RelativeLayout.LayoutParams) fm_video_ppt.getView().getLayoutParams();

            layoutParamesSmall = (RelativeLayout.LayoutParams)
                    fm_video_screen.getView().getLayoutParams();

            layoutParamesBig.width = devWidth;

            layoutParamesBig.height = DisplayUtils.getDpiW(mContext) * 9 / 16;

            layoutParamesBig.leftMargin = 0;
            layoutParamesBig.topMargin = 0;
            layoutParamesBig.rightMargin = 0;
            layoutParamesBig.bottomMargin = 0;


            layoutParamesSmall.height = (int) getResources().getDimension(R.dimen.mooc_76_dp);

            layoutParamesSmall.width = (int) getResources().getDimension(R.dimen.mooc_135_dp);

            layoutParamesSmall.topMargin = (int) getResources().getDimension(R.dimen.mooc_15_dp);

            layoutParamesBig.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            fm_video_screen.getVideoView().setSurfaceViewSize(true, (int) getResources()
                    .getDimension(R.dimen.mooc_135_dp), (int) getResources().getDimension(R.dimen
                    .mooc_76_dp));
        }
        // Uses the same left-margin rule as the zoom methods; for example, a 1920 px wide screen
        // gives 1220 for the small view.
        if (DisplayUtils.getScreenWidth(mContext) >= 1920) {
            layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 700;
        } else {

            if (ContextUtils.getContext(mContext).getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 380;
            } else {
                layoutParamesSmall.leftMargin = DisplayUtils.getScreenWidth(mContext) - 500;
            }
        }

        // Large-view margins are zeroed again after both branches, so landscape gets them too.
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
     * Asks whichever fragment holds the controls, checking the video fragment first; returns false
     * when neither has controls enabled.
     */
    public boolean MediaControlisShow() {
        if (fm_video_screen.isControlShow()) {
            return fm_video_screen.mediaControlIsShow();
        } else if (fm_video_ppt.isControlShow()) {
            return fm_video_ppt.mediaControlIsShow();
        } else {
            return false;
        }
    }

    /**
     * True for a null Activity or one that is finishing, and on API 17 or later also for one that
     * is destroyed. The version check is there because Activity.isDestroyed exists only from API
     * 17.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && activity.isDestroyed());
    }

    /**
     * Full screen here means only that the video fragment's Activity is in landscape; it is false
     * before fm_video_screen is set.
     */
    public boolean isFullScreen() {
        return fm_video_screen != null && ContextUtils.getContext(fm_video_screen.getActivity()).getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Open popups are closed first. Nothing after this changes until setData has set
        // sfpItemModel.
        dismissPopWindow();
        mIvback.bringToFront();
        if (sfpItemModel != null) {
            // The root area is full size in landscape and 211 dp high in portrait, where the back
            // button shows only for items that are not cached.
            if (isFullScreen()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                mRl_root.setLayoutParams(params);
                mIvback.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        DisplayUtils.dp2px(ContextUtils.getContext(mContext), 211));
                params.setMargins(0, 0, 0, 0);
                mRl_root.setLayoutParams(params);
                if (!isCache)
                    mIvback.setVisibility(View.VISIBLE);
                else
                    mIvback.setVisibility(View.GONE);
            }

            // Subtitles sit 30 dp above the bottom in portrait and 20 dp above it in landscape.
            if (!isFullScreen() && subtitleView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dip2px(ContextUtils.getContext(mContext), 30);
                subtitleView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dip2px(ContextUtils.getContext(mContext), 20);
                subtitleView.setLayoutParams(lp);
            }

            // When VideoConfig.videoShow is set, the current big/small arrangement is laid out
            // again for the new orientation. isLessonFullScreen is read but not changed.
            if (VideoConfig.videoShow) {
                if (isLessonFullScreen)
                    zoomOpera(fm_video_screen, fm_video_screen.getVideoView().getCurrentView(),
                            fm_video_ppt, fm_video_ppt.getImageView());
                else {
                    zoomOpera(fm_video_ppt, fm_video_ppt.getImageView(), fm_video_screen,
                            fm_video_screen.getVideoView().getCurrentView());
                }


                // Only ROTATION_0 and ROTATION_90 are handled; ROTATION_180 and ROTATION_270 leave
                // the root params and the system UI flags unchanged.
                int mobileRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
                switch (mobileRotation) {
                    case Surface.ROTATION_0:
                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View
                                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        // Root height and offset come from the item's rect in dp. With no rect the
                        // root is 210 dp high with no offset, and a rect height of 0 or less also
                        // gives 210. RelativeLayout.LayoutParams extends MarginLayoutParams, so
                        // marginParams is params itself, and its margins land on the params set
                        // below.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                AppUtils.dp2px(mContext,
                                        sfpItemModel.getRect() == null || sfpItemModel.getRect().getH() <= 0 ? 210 :
                                                (float) sfpItemModel.getRect().getH()));
                        ViewGroup.MarginLayoutParams marginParams;
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            marginParams = (ViewGroup.MarginLayoutParams) params;
                        } else {
                            marginParams = new ViewGroup.MarginLayoutParams(params);
                        }
                        marginParams.setMargins(AppUtils.dp2px(mContext, sfpItemModel.getRect() == null ? 0 :
                                        (float) sfpItemModel.getRect().getX()),
                                AppUtils.dp2px(mContext, sfpItemModel.getRect() == null ? 0 :
                                        (float) sfpItemModel.getRect().getY()),
                                0, 0);
                        mRootView.setLayoutParams(params);

                        // Leaves the full-screen state entered at ROTATION_90, if it was entered.
                        hideVideoViewController();
                        break;
                    case Surface.ROTATION_90:
                        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View
                                .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                                .SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        // Landscape hides the system bars in sticky immersive mode, fills the
                        // root, sets isFull and sends controller code 30034 with an empty Bundle.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams
                                .MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        ViewGroup.MarginLayoutParams marginParamsFull;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            marginParamsFull = (ViewGroup.MarginLayoutParams) layoutParams;
                        } else {
                            marginParamsFull = new ViewGroup.MarginLayoutParams(layoutParams);
                        }
                        marginParamsFull.setMargins(0, 0, 0, 0);
                        mRootView.setLayoutParams(layoutParams);
                        isFull = true;
                        Tools.getInstance().listener.onController(30034, new Bundle());
                        break;
                }
            }
        }
    }

    /**
     * Toggles full screen only while isFull is set and then clears the flag, so repeated returns
     * to portrait toggle it at most once.
     */
    private void hideVideoViewController() {
        if (isFull) {
            fm_video_screen.toggleFullScreen();
            isFull = !isFull;
        }
    }

    /**
     * true opens a new thumbnail popup on each call and false does nothing here; dismissPopWindow
     * closes the popup on a configuration change.
     */
    @Override
    public void showThumbs(boolean isVisble) {
        if (isVisble) {
            thumbsPopWindow = ThumbsListPop();
        }
    }

    /**
     * Always opens the full-screen form of the chapter popup.
     */
    @Override
    public void showChapter(boolean isVisble) {
        if(isVisble) {
            chapterPopWindow = chapterDownloadPop(true);
        }
    }

    /**
     * Resets the commit status, so onDestroy, which skips its commit while the status equals
     * "complete", will commit again.
     */
    @Override
    public void replay() {
        ThreeVideoConfig.CommitStatus = "default";
    }

    /**
     * Either popup may be null; both fields are nulled afterwards, so a second call has nothing to
     * close.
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
     * Builds the chapter list from sections. The full-screen form is 300 dp wide and full height
     * at the top right, slides from right to left and hides the system bars in sticky immersive
     * mode. The other form is full width and 450 dp high at the bottom, raised 90 px, and slides
     * upward. Because a background is set and outside touches are enabled, touching outside
     * dismisses either form.
     */
    private PopupWindow chapterDownloadPop(boolean isFullScreen) {
        /** 获取章节目录 */
        chapterDirView = new ChapterImageDirView(mContext, sections);
        if (isFullScreen) {
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_300_dp);
            PopupWindow popWindow = new PopupWindow(chapterDirView, width,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, false);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_right_to_left);//设置Window出现和消失的动画效果
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            View contentView = LayoutInflater.from(mContext).inflate(R.layout
                    .mo_wtythreevideokit_chapter_dir_layout, null);
            popWindow.showAtLocation(contentView, Gravity.RIGHT | Gravity.TOP, 0, 0);
            popWindow.setFocusable(true);
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            return popWindow;
        } else {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_450_dp);
            PopupWindow popWindow = new PopupWindow(chapterDirView, ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            popWindow.setClippingEnabled(false);
            chapterDirView.setPop(popWindow, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setAnimationStyle(R.style.gbanker_dialog_anim_from_bottom_to_top);//设置Window出现和消失的动画效果
            popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            View contentView = LayoutInflater.from(mContext).inflate(R.layout
                    .mo_wtythreevideokit_chapter_dir_layout, null);
            popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 90);
            popWindow.setFocusable(true);
            return popWindow;
        }
    }

    /**
     * Builds a thumbnail list from thumbList that is 164 dp wide and full height at the top end.
     * It slides in from the right, closes on an outside touch and hides the system bars in sticky
     * immersive mode.
     */
    private PopupWindow ThumbsListPop() {
        /** 创建缩略图视图 */
        thumbsView = new ThumbsImageView(mContext, thumbList);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_164_dp);
        PopupWindow popWindow = new PopupWindow(thumbsView, width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setClippingEnabled(false);
        thumbsView.setPop(popWindow);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R
                .style.gbanker_dialog_anim_from_right_to_left);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R
                .color.transparent));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout
                .mo_wtythreevideokit_thumb_dir_layout, null);
        popWindow.showAtLocation(contentView, Gravity.END | Gravity
                .TOP, 0, 0);
        popWindow.setFocusable(true);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return popWindow;
    }

    /**
     * Acts only on notch screens. In landscape it clears the root's top margin; in portrait it
     * clears the left margin and sets the top margin to the notch height. The back button gets a
     * 25 px top margin in both cases.
     */
    private void initLiuHaiAdapter() {
        if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl_root.getLayoutParams();
            RelativeLayout.LayoutParams mIvbackLayoutParams = (RelativeLayout.LayoutParams) mIvback.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

    /**
     * If the video fragment is full screen, this forces portrait and toggles full screen off,
     * whatever isFinish is. Otherwise isFinish true sends controller code 30069, and false does
     * nothing.
     */
    public void fragmentOnKeyDown(boolean isFinish) {
        if (ContextUtils.getContext(mContext) != null && fm_video_screen != null && fm_video_screen.isFullScreen()) {
            ((Activity) ContextUtils.getContext(mContext)).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fm_video_screen.toggleFullScreen();
        } else if (isFinish) {
            //三分屏返回
            Tools.getInstance().listener.onController(30069, new Bundle());
        }
    }

    /**
     * Every touch on this view goes to the gesture detector, whose fling handler calls doResult.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Moves one slide by seeking the video to that slide's time, starting from the index that
     * afterSeekTo last stored. Example with 5 images and loaction 3: LEFT seeks to image 4's time
     * and RIGHT seeks to image 2's time. LEFT is clamped at the last image, and RIGHT goes to
     * image 0 whenever loaction is 1 or less. With no slides nothing happens.
     */
    public void doResult(int action) {
        // Only the video fragment is seeked. loaction is not changed here and moves only on the
        // next afterSeekTo call.
        if (imageModelList.size() < 1) {
            return;
        }
        switch (action) {
            case LEFT:// 左滑
                if (loaction >= imageModelList.size() - 1) {
                    fm_video_screen.seekTo(imageModelList.get(imageModelList.size() - 1).time);
                } else {
                    fm_video_screen.seekTo(imageModelList.get(loaction + 1).time);
                }
                break;

            case RIGHT:// 右滑
                if (loaction <= 1) {
                    fm_video_screen.seekTo(imageModelList.get(0).time);
                } else {
                    fm_video_screen.seekTo(imageModelList.get(loaction - 1).time);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Teardown order: the global flags are reset, then the breakpoint is saved and the task
     * removed while the player still exists. Records are committed unless the status equals
     * "complete", the status is reset, child fragments are removed and the video fragment is
     * released. Last, mHandler drops any queued messages, including a pending message 0 from
     * setData, and is set to null.
     */
    public void onDestroy() {
        BaseConstants.isinit = false;
        BaseConstants.isPrepard = false;
        saveVideoBreakPoint();
        removeTask();
        if (!ThreeVideoConfig.CommitStatus.equals("complete")) {
            commitLearnRecords("default");
        }
        ThreeVideoConfig.CommitStatus = "default";
        removeChildFragment();
        fm_video_screen.release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        Constant.ZoomOp = false;
    }


    /**
     * Never consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Each buffering update runs the slide choice again for that position, so the shown slide
     * follows playback.
     */
    @Override
    public void afterBufferingUpdate(int position) {
        afterSeekTo(position);
    }
}
