package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.SFPVideoUrlModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.utils.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.webkit.wtythreevideokit.model.MCImageSectionModel;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioImageMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.utils.ImageLoaderUtil;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.uikit.toast.MCToast;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Base of the video + slide-images three-screen views: loads the presentation XML (online through
 * MCCourseService, or a downloaded copy), plays the video in fm_video_screen with the slides in
 * fm_video_ppt, and keeps the learning records, the breakpoint and the page's callbacks. The
 * subclass inflates the layout, finds the fragments and builds the slide list (imageModelList).
 */
public abstract class ThreeVideoImageBaseView extends ThreeScreenBaseView implements
        JalnorioImageMediaPlayerCommonFragment.BufferingUpdateHandler {
    protected JalnorioImageMediaPlayerCommonFragment fm_video_screen;
    protected JalnorioImageMediaPlayerCommonFragment fm_video_ppt;
    protected StrokeTextView tv_subtitle;
    protected List<MCXmlSectionModel> tempList = new ArrayList<>();
    protected List<MCXmlSectionModel> imageList = new ArrayList<>();
    protected MCImageSectionModel imageModel;
    protected List<MCImageSectionModel> imageModelList = new ArrayList<>();
    /** Cached only: local paths of the slides and of the thumbnails, in XML order. */
    protected List<String> filePath = new ArrayList<>();
    protected List<String> thumbPath = new ArrayList<>();
    /** Cached only: local path of the video. */
    protected String videoUrl;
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

    /** The module's constructor: sets the view up as the layout ones do in the subclass. */
    public ThreeVideoImageBaseView(Context context) {
        super(context);
        initView(context);
    }

    public ThreeVideoImageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeVideoImageBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The fragments as this view holds them; the Cache twin keeps them in static fields. */
    protected JalnorioImageMediaPlayerCommonFragment screen() {
        return fm_video_screen;
    }

    protected JalnorioImageMediaPlayerCommonFragment ppt() {
        return fm_video_ppt;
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
        startedVideo();
    }

    /** Sends the current position (seconds) as the item's breakpoint. */
    public void saveVideoBreakPoint() {
        commitLearn_Time();
    }

    /** Also stops the slide sync. */
    @Override
    public void removeTask() {
        super.removeTask();
        if (screen() != null) {
            screen().setOnBufferingUpdate(null);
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
