package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.SFPVideoUrlModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.utils.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.MCImageSectionModel;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioImageMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;
import com.jalnorio.wtyvideoplayerkit.utils.ImageLoaderUtil;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.uikit.toast.MCToast;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Base of the video + slide-images three-screen views: loads the presentation XML (online through
 * MCCourseService, or a downloaded copy), plays the video in fm_video_screen with the slides in
 * fm_video_ppt, and keeps the learning records, the breakpoint and the page's callbacks. The
 * subclass inflates the layout, finds the fragments and builds the slide list (imageModelList).
 */
public abstract class ThreeVideoImageBaseView extends RelativeLayout implements MCAnalyzeBackBlock,
        JalnorioImageMediaPlayerCommonFragment.BufferingUpdateHandler, ChapterDirView.Seeker {

    public interface CallBackState {
        void call_state(String itemId, String state);
    }

    public interface CallBackTime {
        void call_Time(String itemId, String time);
    }

    /** Period of the breakpoint saves and record commits while playing. */
    private static final long RECORD_PERIOD_MS = 60_000;

    protected Context mContext;
    protected JalnorioImageMediaPlayerCommonFragment fm_video_screen;
    protected JalnorioImageMediaPlayerCommonFragment fm_video_ppt;
    protected SFPItemModel sfpItemModel;
    protected boolean isCache;
    protected String subtitle;
    protected MCSectionModel mCurrentPlaySection;
    /** The presentation XML: a URL online, a local path when cached. */
    protected String url;
    protected MCCourseService service;
    protected SubtitleView subtitleView;
    protected StrokeTextView tv_subtitle;
    protected CallBackState mBackState;
    private CallBackTime mBackTime;
    /** The section playing, set when its playback starts. */
    protected MCXmlSectionModel currentModel;
    protected List<MCXmlSectionModel> modelList = new ArrayList<>();
    protected List<MCXmlSectionModel> tempList = new ArrayList<>();
    protected List<MCXmlSectionModel> imageList = new ArrayList<>();
    protected MCImageSectionModel imageModel;
    protected List<MCImageSectionModel> imageModelList = new ArrayList<>();
    /** Cached only: local paths of the slides and of the thumbnails, in XML order. */
    protected List<String> filePath = new ArrayList<>();
    protected List<String> thumbPath = new ArrayList<>();
    /** Cached only: local path of the video. */
    protected String videoUrl;
    protected TimerTask taskRecord;
    protected Timer timerRecord;
    private int loads;
    private String bitmapPath;
    private Bitmap bitmap;

    /** Message 0 loads the presentation at url; null once the subclass's onDestroy has run. */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                load();
            }
        }
    };
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mBackTime != null && isPlaying()) {
                mBackTime.call_Time(getItemID(), String.valueOf(screen().getVideoView().getCurrentPosition() / 1000));
            }
            ticker.postDelayed(this, 1000);
        }
    };

    /** The module's constructor: sets the view up as the layout ones do in the subclass. */
    public ThreeVideoImageBaseView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public ThreeVideoImageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ThreeVideoImageBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public abstract void initView(Context context);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void seekTo(int ms);

    /** Called once the video has been handed its source. */
    public abstract void startedVideo();

    /** The fragments as this view holds them; the Cache twin keeps them in static fields. */
    protected JalnorioImageMediaPlayerCommonFragment screen() {
        return fm_video_screen;
    }

    protected JalnorioImageMediaPlayerCommonFragment ppt() {
        return fm_video_ppt;
    }

    public String getItemID() {
        return sfpItemModel == null ? null : sfpItemModel.getId();
    }

    public void setCallBackState(CallBackState backState) {
        mBackState = backState;
    }

    public void setCallBackTime(CallBackTime backTime) {
        mBackTime = backTime;
    }

    public boolean isPlaying() {
        return screen() != null && screen().getVideoView() != null && screen().isPlaying();
    }

    /**
     * Parses the presentation; only the answer of the latest load is used, and it replaces the
     * previous item's slides.
     */
    private void load() {
        if (sfpItemModel == null || TextUtils.isEmpty(url)) {
            MCToast.show(mContext, "节点信息不存在！");
            return;
        }
        if (service == null) {
            service = new MCCourseService();
        }
        service.getSFPNodesFromPresentation(isCache, ++loads, sfpItemModel.getCloudUserName(), url, (index, result, list) -> {
            if (index != loads || mHandler == null) {
                return;
            }
            imageModelList.clear();
            tempList.clear();
            imageList.clear();
            OnAnalyzeBackBlock(index, result, list);
        }, mContext);
    }

    /** Turns the XML's relative video name into its play address on the cloud disk, then plays. */
    public void getVideo_ImagePaths() {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(cloudToken(), cloudPath(), videoUrlAnswer());
    }

    /** The same for a course on the Ali disk. */
    public void getVideo_ImagePaths_Ali() {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(cloudToken(), sfpItemModel.getMetaId(),
                sfpItemModel.getDirId(), cloudPath(), videoUrlAnswer());
    }

    private String cloudToken() {
        return sfpItemModel.getCloudUserName() + "/" + sfpItemModel.getCloudSiteCode();
    }

    private String cloudPath() {
        return sfpItemModel.getCloudPath() + "/" + modelList.get(0).getVideoUrl();
    }

    private StringCallback videoUrlAnswer() {
        final List<MCXmlSectionModel> sections = modelList;
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (mHandler != null) {
                    MCToast.show(mContext, "获取视频信息失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (mHandler == null || sections != modelList) {
                    return;
                }
                SFPVideoUrlModel answer = TextUtils.isEmpty(response) ? null
                        : DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                if (answer == null || TextUtils.isEmpty(answer.getVideoUrl())) {
                    onError(null, null, id);
                    return;
                }
                modelList.get(0).setVideoUrl(answer.getVideoUrl());
                startNewVideo_Image(modelList.get(0), imageModelList);
            }
        };
    }

    /**
     * Plays the section's video in fm_video_screen, shows the first slide, makes the slides follow
     * playback, and starts the page's time callback.
     */
    public void startNewVideo_Image(MCXmlSectionModel model, List<MCImageSectionModel> slides) {
        currentModel = model;
        JalnorioImageMediaPlayerCommonFragment video = screen();
        if (video == null || model == null || TextUtils.isEmpty(model.getVideoUrl())) {
            MCToast.show(mContext, "获取视频信息失败");
            return;
        }
        ChapterDirView.seeker = this; // the chapter and thumbnail panels seek the view that plays
        video.setSubTitle(subtitle);
        video.SetCustomSubTitle(subtitleView);
        video.setTV_SubTitle(tv_subtitle);
        video.preparePlay(model.getVideoUrl(), false);
        if (slides != null && !slides.isEmpty() && ppt() != null && mContext instanceof Activity) {
            ImageLoaderUtil.showImage((Activity) mContext, ppt().getImageView(), slides.get(0).filePath,
                    R.drawable.jalnorio_mediaplayer_default_bg);
        }
        video.setOnBufferingUpdate(this);
        ticker.removeCallbacks(tick);
        ticker.postDelayed(tick, 1000);
        startedVideo();
    }

    /** Closes the watched span (start to the current position) as a learning record. */
    public void addPreviousRecord() {
        if (screen() != null && screen().getVideoView() != null) {
            closeSpan(screen().getVideoView().getCurrentPosition() / 1000);
        }
    }

    private void closeSpan(long endSeconds) {
        if (mCurrentPlaySection == null || screen() == null || screen().getVideoView() == null) {
            return;
        }
        mCurrentPlaySection.setEndTime(endSeconds);
        mCurrentPlaySection.setTotalTime(screen().getVideoView().getDuration() / 1000);
        if (!"宣传视频".equals(mCurrentPlaySection.getName())) {
            LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
        }
        mCurrentPlaySection.setStartTime(endSeconds);
    }

    /** Records the span watched so far and uploads the course's records; "complete" ends it. */
    public void commitLearnRecords(String status) {
        if ("complete".equals(status)) {
            ThreeVideoConfig.CommitStatus = "complete";
            if (screen() != null && screen().getVideoView() != null) {
                closeSpan(screen().getVideoView().getDuration() / 1000);
            }
        } else {
            addPreviousRecord();
        }
        if (sfpItemModel != null && mContext != null) {
            String loginId = TextUtils.isEmpty(BaseConstants.LoginId) ? VideoConfig.loginId : BaseConstants.LoginId;
            LearnRecordUtils.getInstance(mContext).commitLearnRecords(loginId, sfpItemModel.getCourseID());
        }
    }

    /** Sends the current position (seconds) as the item's breakpoint. */
    public void saveVideoBreakPoint() {
        if (sfpItemModel != null && mContext != null && screen() != null && screen().getVideoView() != null) {
            LearnRecordUtils.getInstance(mContext).commitLearnTime(getItemID(), sfpItemModel.getCourseID(),
                    String.valueOf(screen().getVideoView().getCurrentPosition() / 1000));
        }
    }

    /** (Re)starts the periodic breakpoint save and record commit, which act only while playing. */
    public void startTaskRecord() {
        if (taskRecord != null) {
            taskRecord.cancel();
        }
        if (timerRecord == null) {
            timerRecord = new Timer("ThreeVideoImageRecord", true);
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                ticker.post(() -> {
                    if (isPlaying()) {
                        saveVideoBreakPoint();
                        commitLearnRecords("default");
                    }
                });
            }
        };
        timerRecord.schedule(taskRecord, RECORD_PERIOD_MS, RECORD_PERIOD_MS);
    }

    /** Stops the record timer, the time callback and the slide sync. */
    public void removeTask() {
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
        ticker.removeCallbacksAndMessages(null);
        if (screen() != null) {
            screen().setOnBufferingUpdate(null);
        }
        if (ChapterDirView.seeker == this) {
            ChapterDirView.seeker = null;
        }
    }

    /**
     * Removes both fragments at once, so that the same fragment ids can be inflated again by the
     * next view or page.
     */
    public void removeChildFragment() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        FragmentManager manager = ((Activity) mContext).getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (screen() != null && screen().isAdded()) {
            transaction.remove(screen());
        }
        if (ppt() != null && ppt().isAdded()) {
            transaction.remove(ppt());
        }
        transaction.commitAllowingStateLoss();
        try {
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // The activity is going away; its fragments go with it.
        }
    }

    /**
     * A downloaded item: reads its row of sfpdownloadinfo, fills videoUrl, filePath (slides) and
     * thumbPath with the local files, and returns the local path of the presentation XML.
     */
    public String getXmlPathAndVideoUrlFromDB(String parentId, String sectionId) {
        filePath.clear();
        thumbPath.clear();
        videoUrl = null;
        String xml = null;
        DBOpenHelper helper = new DBOpenHelper(mContext);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select videoTaskId,xmlTaskId,thumb,file_pic from sfpdownloadinfo"
                + " where parentid=? and sectionId=?", new String[]{parentId, sectionId})) {
            if (cursor.moveToFirst()) {
                videoUrl = localPath(cursor.getString(0));
                xml = localPath(cursor.getString(1));
                List<ThumbModel> thumbs = DataFactory.jsonToArrayList(cursor.getString(2), ThumbModel.class);
                for (ThumbModel thumb : thumbs == null ? new ArrayList<ThumbModel>() : thumbs) {
                    thumbPath.add(localPath(thumb.getThumb_url()));
                }
                List<FilePicModel> pics = DataFactory.jsonToArrayList(cursor.getString(3), FilePicModel.class);
                for (FilePicModel pic : pics == null ? new ArrayList<FilePicModel>() : pics) {
                    filePath.add(localPath(pic.getFilePic_url()));
                }
            }
        } finally {
            helper.close();
        }
        return xml;
    }

    private static String localPath(String taskId) {
        DownloadService downloads = MCDownloadHelper.getInstance();
        if (downloads == null || TextUtils.isEmpty(taskId)) {
            return null;
        }
        return downloads.getHttpFilePath(downloads.getDownloadTaskById(taskId));
    }

    public boolean isNetUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** The slide at a local path, decoded once while it stays the same slide. */
    public Bitmap getLocalBitmap(String path) {
        if (path != null && !path.equals(bitmapPath)) {
            bitmapPath = path;
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }
}
