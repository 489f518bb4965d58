package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.bean.SFPVideoUrlModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.utils.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Base of the two-video three-screen views: loads the presentation XML (online through
 * MCCourseService, or a downloaded one found in the download database), resolves the two
 * videos, starts both player fragments, reports state and time, and keeps learning records.
 * The subclass inflates the layout, finds the fragments and lays them out.
 */
public abstract class ThreeVideoBaseView extends ThreeScreenBaseView {
    protected JalnorioMediaPlayerCommonFragment fm_video_screen, fm_video_ppt;
    /** Local files of a downloaded section (filled by getXmlPathAndVideoUrlFromDB). */
    protected String videoUrl, screenUrl;
    protected List<String> thumbPath = new ArrayList<>();
    protected com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel mcXmlSectionModel =
            new com.jalnorio.wtyvideoplayerkit.download.model.MCXmlSectionModel();
    /** Message 0 loads the presentation. */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && service != null && sfpItemModel != null) {
                service.getSFPNodesFromPresentation(isCache, 0, sfpItemModel.getCloudUserName(), url,
                        ThreeVideoBaseView.this, mContext);
            }
        }
    };

    /** Sets the view up as the AttributeSet constructors of the subclasses do. */
    public ThreeVideoBaseView(Context context) {
        super(context);
        initView(context);
    }

    public ThreeVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeVideoBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The teacher video's fragment (the Cache view keeps its fragments in static fields). */
    protected JalnorioMediaPlayerCommonFragment screen() {
        return fm_video_screen;
    }

    protected JalnorioMediaPlayerCommonFragment ppt() {
        return fm_video_ppt;
    }

    /** Keeps the current position as the section's breakpoint. */
    public void saveVideoBreakPoint() {
        long now = position();
        if (mCurrentPlaySection != null && now >= 0) {
            mCurrentPlaySection.setSeekTime(String.valueOf(now));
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
}
