package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * What both kinds of three-screen view share: the item, the page's state and time callbacks, the
 * learning records and breakpoint of the section that plays, and the removal of the player
 * fragments. The subclass inflates the layout, finds the fragments (screen() plays the teacher
 * video) and plays the presentation.
 */
public abstract class ThreeScreenBaseView extends RelativeLayout implements MCAnalyzeBackBlock, ChapterDirView.Seeker {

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
    /** The section playing, set when its playback starts. */
    protected MCXmlSectionModel currentModel;
    protected List<MCXmlSectionModel> modelList = new ArrayList<>();
    protected TimerTask taskRecord;
    protected Timer timerRecord;
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            if (mBackTime == null) {
                return;
            }
            if (isPlaying()) {
                mBackTime.call_Time(getItemID(), String.valueOf(screen().getVideoView().getCurrentPosition() / 1000));
            }
            ticker.postDelayed(this, 1000);
        }
    };

    /** Each base's one-argument constructor then sets the view up (initView), after its own fields. */
    public ThreeScreenBaseView(Context context) {
        super(context);
        mContext = context;
    }

    public ThreeScreenBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ThreeScreenBaseView(Context context, AttributeSet attrs, int defStyle) {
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

    /** The teacher video's fragment (the Cache views keep their fragments in static fields). */
    protected abstract JalnorioMediaPlayerCommonFragment screen();

    protected abstract JalnorioMediaPlayerCommonFragment ppt();

    public String getItemID() {
        return sfpItemModel == null ? null : sfpItemModel.getId();
    }

    public void setCallBackState(CallBackState callBackState) {
        mBackState = callBackState;
    }

    /** A non-null callback is told the position (whole seconds) every second while playing. */
    public void setCallBackTime(CallBackTime callBackTime) {
        mBackTime = callBackTime;
        ticker.removeCallbacks(timeTick);
        if (callBackTime != null) {
            ticker.postDelayed(timeTick, 1000);
        }
    }

    public boolean isPlaying() {
        return screen() != null && screen().getVideoView() != null && screen().isPlaying();
    }

    /** The position of the teacher video in whole seconds, or -1 before it has a duration. */
    protected long position() {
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
                ticker.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            commitLearn_Time();
                        }
                    }
                });
            }
        };
        timerRecord.schedule(taskRecord, RECORD_PERIOD_MS, RECORD_PERIOD_MS);
    }

    /** Stops the record timer and the time callback. */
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
