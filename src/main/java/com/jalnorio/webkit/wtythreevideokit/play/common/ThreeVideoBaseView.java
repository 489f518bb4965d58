package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.bean.SFPVideoUrlModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.utils.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Base of the two-video three-screen views: loads the presentation XML (online through
 * MCCourseService, or a downloaded one found in the download database), resolves the two
 * videos, starts both player fragments, reports state and time, and keeps learning records.
 * The subclass inflates the layout, finds the fragments and lays them out.
 */
public abstract class ThreeVideoBaseView extends RelativeLayout implements MCAnalyzeBackBlock, ChapterDirView.Seeker {

    public interface CallBackState {
        void call_state(String itemId, String state);
    }

    public interface CallBackTime {
        void call_Time(String itemId, String time);
    }

    /** Time between two breakpoint posts while a section plays. */
    private static final long RECORD_PERIOD_MS = 30000;
    private static final String PROMO = "\u5ba3\u4f20\u89c6\u9891";

    protected Context mContext;
    protected JalnorioMediaPlayerCommonFragment fm_video_screen, fm_video_ppt;
    protected SFPItemModel sfpItemModel;
    protected boolean isCache;
    protected String subtitle;
    protected MCSectionModel mCurrentPlaySection;
    /** The presentation XML: an address online, a local file when cached. */
    protected String url;
    protected MCCourseService service;
    protected SubtitleView subtitleView;
    protected CallBackState mBackState;
    protected CallBackTime mBackTime;
    protected MCXmlSectionModel currentModel;
    protected List<MCXmlSectionModel> modelList = new ArrayList<>();
    /** Local files of a downloaded section (filled by getXmlPathAndVideoUrlFromDB). */
    protected String videoUrl, screenUrl;
    protected List<String> thumbPath = new ArrayList<>();
    protected com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel mcXmlSectionModel =
            new com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel();
    protected TimerTask taskRecord;
    protected Timer timerRecord;
    /** Message 0 loads the presentation; it also runs the time ticker. */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && service != null && sfpItemModel != null) {
                service.getSFPNodesFromPresentation(isCache, 0, sfpItemModel.getCloudUserName(), url,
                        ThreeVideoBaseView.this, mContext);
            }
        }
    };
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            if (mBackTime == null || mHandler == null) {
                return;
            }
            if (isPlaying()) {
                mBackTime.call_Time(getItemID(), String.valueOf(screen().getVideoView().getCurrentPosition() / 1000));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /** Sets the view up as the AttributeSet constructors of the subclasses do. */
    public ThreeVideoBaseView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public ThreeVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ThreeVideoBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public abstract void initView(Context context);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void seekTo(int ms);

    /** Called once both fragments were given their sources. */
    public abstract void startedVideo();

    /** The teacher video's fragment (the Cache view keeps its fragments in static fields). */
    protected JalnorioMediaPlayerCommonFragment screen() {
        return fm_video_screen;
    }

    protected JalnorioMediaPlayerCommonFragment ppt() {
        return fm_video_ppt;
    }

    public String getItemID() {
        return sfpItemModel == null ? null : sfpItemModel.getId();
    }

    public void setCallBackState(CallBackState callBackState) {
        mBackState = callBackState;
    }

    /** A non-null callback is told the position (whole seconds) every second while playing. */
    public void setCallBackTime(CallBackTime callBackTime) {
        mBackTime = callBackTime;
        if (mHandler != null) {
            mHandler.removeCallbacks(timeTick);
            if (callBackTime != null) {
                mHandler.postDelayed(timeTick, 1000);
            }
        }
    }

    public boolean isPlaying() {
        return screen() != null && screen().getVideoView() != null && screen().isPlaying();
    }

    /** The position of the teacher video in whole seconds, or -1 before it has a duration. */
    private long position() {
        JalnorioMediaPlayerCommonFragment f = screen();
        if (f == null || f.getVideoView() == null || f.getVideoView().getDuration() <= 0) {
            return -1;
        }
        return f.getVideoView().getCurrentPosition() / 1000;
    }

    /** Saves the span watched since the section's start time as a learning record. */
    public void addPreviousRecord() {
        long now = position();
        MCSectionModel section = mCurrentPlaySection;
        if (section == null || now <= section.getStartTime() || PROMO.equals(section.getName())) {
            return;
        }
        section.setEndTime(now);
        section.setTotalTime(screen().getVideoView().getDuration() / 1000);
        LearnRecordManager.addLearnRecord(mContext, section);
    }

    /**
     * Closes the current span and uploads the course's records. "complete" marks the section so
     * that onDestroy does not commit again. Callable from any thread.
     */
    public void commitLearnRecords(final String status) {
        if ("complete".equals(status)) {
            ThreeVideoConfig.CommitStatus = "complete";
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    commitLearnRecords(null);
                }
            });
            return;
        }
        if (mCurrentPlaySection == null) {
            return;
        }
        addPreviousRecord();
        long now = position();
        if (now > mCurrentPlaySection.getStartTime()) {
            mCurrentPlaySection.setStartTime(now);
        }
        String loginId = TextUtils.isEmpty(BaseConstants.LoginId) ? VideoConfig.loginId : BaseConstants.LoginId;
        LearnRecordUtils.getInstance(mContext.getApplicationContext()).commitLearnRecords(loginId == null ? "" : loginId,
                mCurrentPlaySection.getCourseId());
    }

    /** Keeps the current position as the section's breakpoint. */
    public void saveVideoBreakPoint() {
        long now = position();
        if (mCurrentPlaySection != null && now >= 0) {
            mCurrentPlaySection.setSeekTime(String.valueOf(now));
        }
    }

    /** Posts the breakpoint (the position, or the last one saved) to the breakpoint address. */
    public void commitLearn_Time() {
        if (sfpItemModel == null) {
            return;
        }
        long now = position();
        String time = now >= 0 ? String.valueOf(now)
                : mCurrentPlaySection == null ? null : mCurrentPlaySection.getSeekTime();
        if (!TextUtils.isEmpty(time)) {
            LearnRecordUtils.getInstance(mContext.getApplicationContext()).commitLearnTime(sfpItemModel.getId(), sfpItemModel.getCourseID(), time);
        }
    }

    /** (Re)starts the periodic breakpoint post. */
    public void startTaskRecord() {
        if (taskRecord != null) {
            taskRecord.cancel();
        }
        if (timerRecord == null) {
            timerRecord = new Timer(true);
        }
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                Handler h = mHandler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying()) {
                                commitLearn_Time();
                            }
                        }
                    });
                }
            }
        };
        timerRecord.schedule(taskRecord, RECORD_PERIOD_MS, RECORD_PERIOD_MS);
    }

    /** Stops the record timer and the time ticker. */
    public void removeTask() {
        if (taskRecord != null) {
            taskRecord.cancel();
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord.cancel();
            timerRecord = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(timeTick);
        }
    }

    /**
     * Reads the downloaded section (sfpdownloadinfo row of parentId and sectionId): the local
     * video, screen video and thumbnails go to videoUrl, screenUrl and thumbPath; returns the
     * local presentation XML ("" when the row or its XML is missing).
     */
    public String getXmlPathAndVideoUrlFromDB(String parentId, String sectionId) {
        videoUrl = null;
        screenUrl = null;
        thumbPath.clear();
        String xml = null;
        DownloadService engine = MCDownloadHelper.getInstance();
        SQLiteDatabase db = new DBOpenHelper(BaseConstants.mainActivity != null ? BaseConstants.mainActivity : mContext).getReadableDatabase();
        Cursor c = db.rawQuery("select videoTaskId,screenTaskId,xmlTaskId,thumb from sfpdownloadinfo where parentid=? and sectionId=?",
                new String[]{parentId, sectionId});
        try {
            if (c.moveToFirst() && engine != null) {
                videoUrl = engine.getHttpFilePath(engine.getDownloadTaskById(c.getString(0)));
                screenUrl = engine.getHttpFilePath(engine.getDownloadTaskById(c.getString(1)));
                xml = engine.getHttpFilePath(engine.getDownloadTaskById(c.getString(2)));
                List<ThumbModel> thumbs = DataFactory.jsonToArrayList(c.getString(3), ThumbModel.class);
                if (thumbs != null) {
                    for (ThumbModel t : thumbs) {
                        thumbPath.add(engine.getHttpFilePath(engine.getDownloadTaskById(t.getThumb_url())));
                    }
                }
            }
        } finally {
            c.close();
        }
        return xml == null ? "" : xml.replace("'", "");
    }

    /** Resolves the first section's video and screen file names on the cloud disk, then plays. */
    public void getVideoPaths() {
        resolve(false);
    }

    /** The same on the Aliyun disk (with the item's metaId and dirId). */
    public void getVideoPaths_Ali() {
        resolve(true);
    }

    private void resolve(final boolean ali) {
        if (modelList == null || modelList.isEmpty()) {
            return;
        }
        final MCXmlSectionModel first = modelList.get(0);
        lookUp(ali, first.getVideoUrl(), new Answer() {
            @Override
            public void onUrl(String video) {
                if (video != null) {
                    first.setVideoUrl(video);
                }
                lookUp(ali, first.getScreenUrl(), new Answer() {
                    @Override
                    public void onUrl(String screen) {
                        if (screen == null) {
                            ToastUtils.showShort("\u83b7\u53d6\u89c6\u9891\u4fe1\u606f\u5931\u8d25");
                            return;
                        }
                        first.setScreenUrl(screen);
                        startNewVideo(first);
                    }
                });
            }
        });
    }

    private interface Answer {
        void onUrl(String url);
    }

    /** Answers the play address of a file name (null when the lookup failed); addresses pass as they are. */
    private void lookUp(boolean ali, String name, final Answer answer) {
        if (TextUtils.isEmpty(name) || name.startsWith("http://") || name.startsWith("https://")) {
            answer.onUrl(name);
            return;
        }
        SFPItemModel m = sfpItemModel;
        String token = m.getCloudUserName() + "/" + m.getCloudSiteCode();
        String path = m.getCloudPath() + "/" + name;
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer.onUrl(null);
            }

            @Override
            public void onResponse(String response, int id) {
                SFPVideoUrlModel u = TextUtils.isEmpty(response) ? null
                        : DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                answer.onUrl(u == null ? null : u.getVideoUrl());
            }
        };
        if (ali) {
            ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(token, m.getMetaId(), m.getDirId(), path, callback);
        } else {
            ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(token, path, callback);
        }
    }

    /**
     * Plays m: the teacher video (getVideoUrl) in fm_video_screen, the screen video
     * (getScreenUrl) in fm_video_ppt, the subtitles in subtitleView; then startedVideo.
     */
    public void startNewVideo(MCXmlSectionModel m) {
        if (m == null || screen() == null || ppt() == null || mHandler == null) {
            return;
        }
        currentModel = m;
        ChapterDirView.seeker = this;
        for (JalnorioMediaPlayerCommonFragment f : new JalnorioMediaPlayerCommonFragment[]{screen(), ppt()}) {
            f.SetCustomSubTitle(subtitleView);
            f.setSubTitle(subtitle);
        }
        screen().preparePlay(m.getVideoUrl(), true);
        ppt().preparePlay(m.getScreenUrl(), false);
        startedVideo();
    }

    /** Removes both fragments at once, so that the same fragment ids can be inflated again. */
    public void removeChildFragment() {
        if (ChapterDirView.seeker == this) {
            ChapterDirView.seeker = null;
        }
        if (!(mContext instanceof Activity) || ((Activity) mContext).isDestroyed()) {
            return;
        }
        FragmentManager fm = ((Activity) mContext).getFragmentManager();
        android.app.FragmentTransaction t = fm.beginTransaction();
        for (Fragment f : new Fragment[]{screen(), ppt()}) {
            if (f != null && f.isAdded()) {
                t.remove(f);
            }
        }
        t.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
