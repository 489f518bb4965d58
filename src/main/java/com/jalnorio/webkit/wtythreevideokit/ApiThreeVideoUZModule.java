/*
 * Bridges JavaScript calls from a web page to native video players and one video-plus-image
 * player, and keeps them in step with shared static flags in BaseConstants, VideoConfig and
 * ThreeVideoConfig. jsmethod_openPlayer and jsmethod_openPlayerKit turn the call's JSON into an
 * SFPItemModel. They then either push ThreeVideoPlayFragment full-screen or insert a small player
 * view into the current window. Later calls such as start, pause, seek, show, hide and the queries
 * go to whichever small-view fields are non-null, so they do nothing until an open has created a
 * view. Player events come back through onController once this module is registered as Tools'
 * listener, and broadcasts with action "module_method_broadcast" reach InfoReceiver. onClean
 * unregisters the receiver and tears every view down.
 */
package com.jalnorio.webkit.wtythreevideokit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.CookieUtil;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.HiddenAnimUtils;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.offlineplay.SFPMediaOffLineActivity;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeImagePlayerView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoAliPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.ThreeVideoPlayFragment;
import com.jalnorio.webkit.wtythreevideokit.play.ThreeVideoPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeAliVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoImageBaseView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.download.model.ResDownloadBean;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitlesCoding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UZModuleListener so that Tools can route integer event codes from the players back to
 * onController. The registration happens in the open and download methods, only when Tools has no
 * listener yet.
 */
public class ApiThreeVideoUZModule extends UZModule implements UZModuleListener {

    /**
     * Full-window view. insertThreeVideoView_big creates it, jsmethod_setPathKit swaps its data in
     * fullScreen mode, and removeThreeVideoView_big detaches it without calling onDestroy.
     */
    private ThreeVideoPlayView threeVideoPlayView;//悬浮大窗口
    /**
     * Small video view for type video_video in non-fullScreen mode. A null value means none is on
     * screen, and nearly every jsmethod checks it before use.
     */
    private SmThreeVideoPlayView smThreeVideoPlayView;//小窗口
    /**
     * Small view built by insertAliThreeVideoView_small. It is torn down by
     * removeAliThreeVideoView_smll, onClean, onController code 30000, or a closePlayerKit
     * broadcast, but not by jsmethod_close.
     */
    private SmThreeVideoAliPlayView smThreeVideoAliPlayView;//阿里视频播放器
    /**
     * Small view for type video_image in non-fullScreen mode. removeThreeVideoView_smll destroys
     * and nulls it together with smThreeVideoPlayView.
     */
    private SmThreeImagePlayerView smThreeImagePlayerView;//三分屏视频+图片
    /**
     * Null until the first open call registers it. onClean unregisters it and sets it back to
     * null, so a later open can register a fresh one without a double registration.
     */
    private InfoReceiver infoReceiver;
    /**
     * Model from the last jsmethod_openPlayer that parsed without an exception. jsmethod_show and
     * jsmethod_hide read its rect height as the animation height, and no other method updates it.
     */
    private SFPItemModel mCurrentModel;

    public ApiThreeVideoUZModule(UZWebView webView) {
        super(webView);
        // The players send the page their state and time callbacks through BaseTools.
        BaseTools.getInstance().mWebView = webView;
    }

    //-----------------------------app新集成暴露方法----------------------------------------------
    public void jsmethod_openPlayer(UZModuleContext module) {
        // Resets the per-session globals before any view is built, so cache and subtitle state
        // from an earlier session doesn't carry into this one. jsmethod_downloadResourcesKit is
        // the method that sets isCache back to true.
        BaseConstants.watchFromCache = false;
        SharedPreferencesUtil.saveBooleanData(BaseConstants.mainActivity, "firstStart", false);

        // Subtitle state is cleared before the optional parse below, so a call without
        // resourceSubtitle starts with an empty sub and isSubtitleAttached false.
        BaseConstants.sub = "";
        BaseConstants.isSubtitleAttached = false;
        BaseConstants.is_sfp = true;
        BaseConstants.isCache = false;

        // Only the exact type "video_image" sets the image flags. Any other value, video_video
        // included, takes the else branch. Each branch sets its own cache flag to true but doesn't
        // clear the other branch's flag.
        if (module.optString("type").equals("video_image")) {
            BaseConstants.is_imgsfp = true;
            BaseConstants.Cache_Image = true;
        } else {
            BaseConstants.is_imgsfp = false;
            BaseConstants.Cache_Double = true;
        }

        //字幕解析
        if (!TextUtils.isEmpty(module.optString("resourceSubtitle"))) {
            SubtitlesCoding.code_srt(module.optString("resourceSubtitle"));
        }

        // Registers this module only when no listener is set. If another listener is already
        // present, this module's onController never receives the player codes.
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }

        // The null guard keeps one receiver per module instance, so repeated opens don't register
        // a second receiver and handle each broadcast twice.
        if (infoReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("module_method_broadcast");
            infoReceiver = new InfoReceiver();
            mContext.registerReceiver(infoReceiver, filter);
        }

        // InfoReceiver acts on broadcasts only while ThreeVideoIsShow is true, so this must be set
        // before any "module_method_broadcast" intent can take effect.
        BaseConstants.ThreeVideoIsShow = true;
        VideoConfig.videoShow = true;


        // Stores the activity's fragment manager in a static field before the full-screen branch
        // below pushes ThreeVideoPlayFragment.
        BaseConstants.fragmentManager = mContext.getFragmentManager();

        // Reads the theme colour from the player kit's own preferences, which are separate from
        // the mainframe SharedPreferencesUtil used above. The default is null when nothing was
        // saved.
        VideoConfig.THEMECOLOR_STRING = com.jalnorio.wtyvideoplayerkit
                .utils.SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);

        // A new model is built on every call. The full-screen branch hands it to the fragment, and
        // the small-view branch passes it to setData.
        SFPItemModel sfpMedia = new SFPItemModel();

        // Any exception, such as a null resourceAddressBean from an empty resourceAddress, skips
        // the remaining setters and the mCurrentModel assignment. The partly filled sfpMedia is
        // still used by the dispatch below.
        try {
            VideoItemModel.ResourceAddressBean resourceAddressBean = DataFactory.getInstanceByJson(VideoItemModel.ResourceAddressBean.class, module.optString("resourceAddress"));
            sfpMedia.setRect(DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, module.optString("rect")));
            // With a cloud address, all five cloud fields are copied. Without one, the three cloud
            // strings become empty, while dirId and metaId stay unset, so containType ends up
            // false.
            if (resourceAddressBean.getCouldAddress() != null) {
                sfpMedia.setCloudPath(resourceAddressBean.getCouldAddress().getCloudPath());
                sfpMedia.setCloudSiteCode(resourceAddressBean.getCouldAddress().getCloudSiteCode());
                sfpMedia.setCloudUserName(resourceAddressBean.getCouldAddress().getCloudUserName());
                sfpMedia.setDirId(resourceAddressBean.getCouldAddress().getDirId());
                sfpMedia.setMetaId(resourceAddressBean.getCouldAddress().getMetaId());
            } else {
                sfpMedia.setCloudPath("");
                sfpMedia.setCloudSiteCode("");
                sfpMedia.setCloudUserName("");
            }
            // containType is true only when both metaId and dirId are non-empty. For example,
            // metaId "m1" with dirId "" gives false.
            if (!TextUtils.isEmpty(sfpMedia.getMetaId()) && !TextUtils.isEmpty(sfpMedia.getDirId())) {
                sfpMedia.setContainType(true);
            } else {
                sfpMedia.setContainType(false);
            }
            sfpMedia.setSubtitle(module.optString("resourceSubtitle"));
            sfpMedia.setCourseID(module.optString("courseID"));
            sfpMedia.setId(module.optString("id"));
            sfpMedia.setTitle(module.optString("title"));
            sfpMedia.setType(module.optString("type"));
            // A non-empty videoURL argument wins. An empty one falls back to the URL inside
            // resourceAddress. For example, videoURL "" with resourceAddress.videoURL "a.mp4"
            // gives "a.mp4". screenURL on the next line follows the same rule.
            sfpMedia.setVideoURL(module.optString("videoURL").equals("") ? resourceAddressBean.getVideoURL() : module.optString("videoURL"));
            sfpMedia.setScreenURL(module.optString("screenURL").equals("") ? resourceAddressBean.getScreenURL() : module.optString("screenURL"));
            // seekTime is stored as the raw string and isn't parsed here.
            sfpMedia.setSeekTime(module.optString("seekTime"));
            sfpMedia.setAutoplay(module.optBoolean("autoplay"));
            // servers arrives as a JSON array of strings; anything else leaves it null.
            sfpMedia.setServers(DataFactory.getInstanceByJson(String[].class, module.optString("servers")));
            sfpMedia.setTranscodeType(module.optString("transcodeType"));
            // Assigned only after every setter ran, so a parse failure leaves the previous model
            // in place for show and hide.
            mCurrentModel = sfpMedia;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dispatch is on the exact pair of type and screenMode. Any other combination builds
        // nothing, but the receiver, listener and flags set above stay in effect.
        if (TextUtils.equals("video_video", module.optString("type"))) {
            if (TextUtils.equals("fullScreen", module.optString("screenMode"))) {

                //防止调起多个播放器，默认关闭小窗口
                if (ThreeVideoConfig.SmThreeVideo) {
                    // For video_video, both the standard small views and the small view in
                    // smThreeVideoAliPlayView are removed before going full-screen.
                    removeThreeVideoView_smll();
                    removeAliThreeVideoView_smll();
                }
                // The model reaches ThreeVideoPlayFragment as a Serializable under "sfpModel", so
                // the fragment must read that same key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("sfpModel", sfpMedia);
                ScreenManager.pushScreen(ThreeVideoPlayFragment.class, bundle);
            } else if (TextUtils.equals("non-fullScreen", module.optString("screenMode"))) {
                // If a small video view already exists, it only receives the new model and keeps
                // its original position and size.
                insertThreeVideoView_small(sfpMedia);
            }
        } else if (TextUtils.equals("video_image", module.optString("type"))) {
            if (TextUtils.equals("fullScreen", module.optString("screenMode"))) {

                //防止调起多个播放器，默认关闭小窗口
                if (ThreeVideoConfig.SmThreeVideo) {
                    // The image branch removes only the standard small views. A small view in
                    // smThreeVideoAliPlayView, if one exists, stays on screen.
                    removeThreeVideoView_smll();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("sfpModel", sfpMedia);
                ScreenManager.pushScreen(ThreeVideoPlayFragment.class, bundle);
            } else if (TextUtils.equals("non-fullScreen", module.optString("screenMode"))) {
                // As with video, an existing image view is reused and only given the new model.
                insertThreeImageView_small(sfpMedia);
            }
        }

    }

    /**
     * Forwards to every non-null small view, so two live views both start. With no view, the call
     * does nothing, and the full-window view is never touched.
     */
    public void jsmethod_start(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.start();
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.start();
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.start();
        }
    }

    /**
     * Pauses each non-null small view. The full-window view is not affected.
     */
    public void jsmethod_pause(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.pause();
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.pause();
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.pause();
        }
    }

    /**
     * Stops each non-null small view, but doesn't remove it. Use jsmethod_close to detach views.
     */
    public void jsmethod_stop(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.stop();
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.stop();
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.stop();
        }
    }

    /**
     * Removes the standard and image small views and the full-window view. The view in
     * smThreeVideoAliPlayView is removed only by removeAliThreeVideoView_smll, which this method
     * doesn't call.
     */
    public void jsmethod_close(UZModuleContext module) {
        removeThreeVideoView_smll();
        removeThreeVideoView_big();
    }

    /**
     * The optional "time" is parsed with Long.parseLong and passed to openAnim. A non-numeric
     * value throws NumberFormatException, since nothing here catches it. An empty value uses the
     * one-argument openAnim instead.
     */
    public void jsmethod_show(UZModuleContext module) {
        String time = module.optString("time");
        if (smThreeVideoPlayView != null) {
            // The animation height is the model's rect height cast to int, such as 240.0 becoming
            // 240. Without a model or rect, no animation runs, but the shown flags below are still
            // set.
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView,
                            (int) mCurrentModel.getRect().getH()).openAnim(smThreeVideoPlayView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView,
                            (int) mCurrentModel.getRect().getH()).openAnim(smThreeVideoPlayView, Long.parseLong(time));
                }
            }
            BaseConstants.ThreeVideoIsShow = true;
            VideoConfig.videoShow = true;
        }

        if (smThreeVideoAliPlayView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView, (int) mCurrentModel.getRect().getH()).openAnim(smThreeVideoAliPlayView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView, (int) mCurrentModel.getRect().getH()).openAnim(smThreeVideoAliPlayView, Long.parseLong(time));
                }
            }

            BaseConstants.ThreeVideoIsShow = true;
            VideoConfig.videoShow = true;
        }

        if (smThreeImagePlayerView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView, (int) mCurrentModel.getRect().getH()).openAnim(smThreeImagePlayerView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView, (int) mCurrentModel.getRect().getH()).openAnim(smThreeImagePlayerView, Long.parseLong(time));
                }
            }
            BaseConstants.ThreeVideoIsShow = true;
            VideoConfig.videoShow = true;
        }
    }

    /**
     * Mirrors jsmethod_show but clears only VideoConfig.videoShow. BaseConstants.ThreeVideoIsShow
     * stays true, so InfoReceiver keeps reacting to broadcasts while the view is hidden.
     */
    public void jsmethod_hide(UZModuleContext module) {
        String time = module.optString("time");

        // Unlike show, the hidden flag is cleared only when a model with a rect exists, because
        // all three conditions share one if.
        if (smThreeVideoPlayView != null && mCurrentModel != null && mCurrentModel.getRect() != null) {
            if (TextUtils.isEmpty(time)) {
                HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(smThreeVideoPlayView);
            } else {
                HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(smThreeVideoPlayView, Long.parseLong(time));
            }
            VideoConfig.videoShow = false;
        }

        if (smThreeVideoAliPlayView != null && mCurrentModel != null && mCurrentModel.getRect() != null) {
            if (TextUtils.isEmpty(time)) {
                HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(smThreeVideoAliPlayView);
            } else {
                HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(smThreeVideoAliPlayView, Long.parseLong(time));
            }
            VideoConfig.videoShow = false;
        }

        if (smThreeImagePlayerView != null && mCurrentModel != null && mCurrentModel.getRect() != null) {
            if (TextUtils.isEmpty(time)) {
                HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView, (int) mCurrentModel.getRect().getH()).closeAnimate(smThreeImagePlayerView);
            } else {
                HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView, (int) mCurrentModel.getRect().getH()).closeAnimate(smThreeImagePlayerView, Long.parseLong(time));
            }
            VideoConfig.videoShow = false;
        }
    }

    /**
     * "seconds" is parsed as an int. A missing or non-integer value leaves 0, which seeks to the
     * start. The value is multiplied by 1000, so "90" becomes 90000. Values above 2147483 overflow
     * the int product.
     */
    public void jsmethod_seekTo(UZModuleContext module) {
        int time = 0;
        try {
            time = Integer.parseInt(module.optString("seconds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.seekTo(time * 1000);
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.seekTo(time * 1000);
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.seekTo(time * 1000);
        }
    }

    /**
     * Full screen here just means the activity is in landscape orientation. Each non-null view
     * sends its own success callback in the order standard, image, alternate. With no view, the
     * caller gets no reply.
     */
    public void jsmethod_isFullScreen(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoPlayView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    result.put("isFullScreen", true);
                } else {
                    result.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeImagePlayerView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    result.put("isFullScreen", true);
                } else {
                    result.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoAliPlayView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    result.put("isFullScreen", true);
                } else {
                    result.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
    }

    /**
     * Builds a ResDownloadBean that carries only the section id. Its JSON is the key that
     * ResDownloadManager uses to look up the download. When the section isn't downloaded, this
     * method returns without any feedback.
     */
    public void jsmethod_downloadResourcesKit(final UZModuleContext module) {
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        // isCache is set to true before the lookup, even when nothing turns out to be downloaded.
        BaseConstants.isCache = true;
        final String sectionId_info = module.optString("sectionId_info");
        ResDownloadBean resDownloadBean = new ResDownloadBean();
        resDownloadBean.setId(sectionId_info);
        final String infoJson = com.jalnorio.wtyvideoplayerkit.utils.DataFactory.objToJson(resDownloadBean);
        //离线中心检查
        try {
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(infoJson, "")) {
                offlineOfCheck(infoJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void actionStatus(final String parmas) {
    }

    /**
     * Checks the download state again, then opens SFPMediaOffLineActivity only for nodes of type
     * MC_SFP_TYPE. Other node types do nothing. The activity receives the section id inside a
     * Bundle stored under the "INFO" extra, keyed "sectionId_info".
     */
    private void offlineOfCheck(final String parmas) {
        //判断是否下载完成
        if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(parmas, "")) {
            MCDownloadVideoNode taskNode = ResDownloadManager.getInstanceManager(mContext).getTaskNode(parmas, "");
            if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE)) {
                Intent intent = new Intent(mContext, SFPMediaOffLineActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("sectionId_info", taskNode.getSectionId());
                intent.putExtra("INFO", bundle);
                mContext.startActivity(intent);
            }
        } else {
            Toast.makeText(mContext, "已添加下载，请在离线中心查看", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the requested orientation. Any orientation other than landscape, portrait or
     * undefined, leads to landscape.
     */
    public void jsmethod_toggleFullScreen(UZModuleContext module) {
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Returns each view's total time as the view reports it, with no unit conversion here. There
     * is one callback per non-null view.
     */
    public void jsmethod_getTotalTime(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoPlayView.getItemID());
                result.put("totalTime", smThreeVideoPlayView.getTotalTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeImagePlayerView.getItemID());
                result.put("totalTime", smThreeImagePlayerView.getTotalTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoAliPlayView.getItemID());
                result.put("totalTime", smThreeVideoAliPlayView.getTotalTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
    }

    /**
     * Same reply pattern as jsmethod_getTotalTime, but with the current position under
     * "currentTime".
     */
    public void jsmethod_getCurrentTime(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoPlayView.getItemID());
                result.put("currentTime", smThreeVideoPlayView.getCurrentTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeImagePlayerView.getItemID());
                result.put("currentTime", smThreeImagePlayerView.getCurrentTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoAliPlayView.getItemID());
                result.put("currentTime", smThreeVideoAliPlayView.getCurrentTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
    }

    /**
     * The three record URLs are kept both in static VideoConfig fields and in the player kit's
     * preferences. Note that the breakpoint URL is saved under the key "saveBreakpointUrlNew", not
     * under its field name.
     */
    public void jsmethod_setRecord(UZModuleContext module) {
        VideoConfig.saveBreakpointUrl = module.optString("saveBreakpointUrl");
        VideoConfig.learnRecordUrl = module.optString("learnRecordUrl");
        VideoConfig.queryRecordUrl = module.optString("queryRecordUrl");

        // loginId is copied at call time, so a later change to BaseConstants.LoginId isn't seen
        // until setRecord runs again.
        VideoConfig.loginId = BaseConstants.LoginId;

        com.jalnorio.wtyvideoplayerkit.utils.SharedPreferencesUtil.saveStringData(mContext, "saveBreakpointUrlNew", module.optString("saveBreakpointUrl"));
        com.jalnorio.wtyvideoplayerkit.utils.SharedPreferencesUtil.saveStringData(mContext, "learnRecordUrl", module.optString("learnRecordUrl"));
        com.jalnorio.wtyvideoplayerkit.utils.SharedPreferencesUtil.saveStringData(mContext, "queryRecordUrl", module.optString("queryRecordUrl"));

        // A cookie is stored only when it contains "UNTYXLCOOKIE". Otherwise, the WebView cookie
        // for learnRecordUrl is stored when that URL is set. If neither applies, the previously
        // stored cookie stays.
        String cookie = module.optString("cookie");
        if (cookie != null && cookie.contains("UNTYXLCOOKIE")) {
            com.jalnorio.wtyvideoplayerkit.utils.SharedPreferencesUtil.saveStringData(mContext, "cookie", cookie);
        } else if (!TextUtils.isEmpty(VideoConfig.learnRecordUrl)) {
            String learnRecordCookie = CookieUtil.getCookie(mContext, VideoConfig.learnRecordUrl);
            com.jalnorio.wtyvideoplayerkit.utils.SharedPreferencesUtil.saveStringData(mContext, "cookie", learnRecordCookie);
        }
    }
    //-----------------------------app新集成暴露方法----------------------------------------------

    public void jsmethod_getPlayState(UZModuleContext module) {
        // Reports "play" only while isPlaying is true. Paused, stopped and not-yet-started states
        // all report "pause".
        if (smThreeVideoPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoPlayView.getItemID());
                result.put("playState", smThreeVideoPlayView.isPlaying() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeImagePlayerView.getItemID());
                result.put("playState", smThreeImagePlayerView.isPlaying() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("id", smThreeVideoAliPlayView.getItemID());
                result.put("playState", smThreeVideoAliPlayView.isPlaying() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            module.success(result, false);
        }
    }

    /**
     * Attaches state callbacks only to the views that exist at call time, so this must run after
     * the open call has created a view. Each later state change fires module.success with the item
     * id and the state string.
     */
    public void jsmethod_playerEventListener(final UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setCallBackState(new ThreeVideoBaseView.CallBackState() {
                @Override
                public void call_state(String itemId, String state) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", itemId);
                        result.put("state", state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.success(result, false);
                }
            });
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.setCallBackState(new ThreeVideoImageBaseView.CallBackState() {
                @Override
                public void call_state(String itemId, String state) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", itemId);
                        result.put("state", state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.success(result, false);
                }
            });
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.setCallBackState(new ThreeAliVideoBaseView.CallBackState() {
                @Override
                public void call_state(String itemId, String state) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", itemId);
                        result.put("state", state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.success(result, false);
                }
            });
        }
    }

    /**
     * Same pattern as jsmethod_playerEventListener, but for position updates. The time arrives as
     * a string and is passed on unchanged under "currentTime".
     */
    public void jsmethod_currentTimeEventListener(final UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setCallBackTime(new ThreeVideoBaseView.CallBackTime() {
                @Override
                public void call_Time(String itemId, String time) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", itemId);
                        result.put("currentTime", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.success(result, false);
                }
            });
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.setCallBackTime(new ThreeVideoImageBaseView.CallBackTime() {
                @Override
                public void call_Time(String itemId, String time) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", itemId);
                        result.put("currentTime", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.success(result, false);
                }
            });
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.setCallBackTime(new ThreeAliVideoBaseView.CallBackTime() {
                @Override
                public void call_Time(String itemId, String time) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", itemId);
                        result.put("currentTime", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.success(result, false);
                }
            });
        }
    }

    /**
     * Saves this context for onController to report close events through. It also sets the state
     * and time callbacks to null, so to get those events as well, call the listener methods again
     * afterwards.
     */
    public void jsmethod_closeEventListener(final UZModuleContext module) {
        VideoConfig.moduleContext = module;
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setCallBackState(null);
            smThreeVideoPlayView.setCallBackTime(null);
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.setCallBackState(null);
            smThreeImagePlayerView.setCallBackTime(null);
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.setCallBackState(null);
            smThreeVideoAliPlayView.setCallBackTime(null);
        }
    }

    //********************************只支持视频***************************************************

    public void jsmethod_openPlayerKit(UZModuleContext module) {

        // Video-only entry. Unlike openPlayer, it resets no flags, parses no subtitles and leaves
        // mCurrentModel unchanged. Without a cloud address, only the cloud fields stay unset.
        if (Tools.getInstance().listener == null) {

            Tools.getInstance().setUZModuleListener(this);

        }

        // Shares the null-guarded receiver with jsmethod_openPlayer, so whichever open runs first
        // registers it.
        if (infoReceiver == null) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("module_method_broadcast");
            infoReceiver = new InfoReceiver();
            mContext.registerReceiver(infoReceiver, filter);
        }

        // Unlike jsmethod_openPlayer, VideoConfig.videoShow isn't set and the subtitle and cache
        // flags keep their previous values.
        BaseConstants.ThreeVideoIsShow = true;
        BaseConstants.fragmentManager = mContext.getFragmentManager();

        VideoConfig.THEMECOLOR_STRING = com.jalnorio.wtyvideoplayerkit
                .utils.SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);

        SFPItemModel sfpMedia = new SFPItemModel();

        try {
            VideoItemModel.ResourceAddressBean resourceAddressBean = DataFactory.getInstanceByJson(VideoItemModel.ResourceAddressBean.class, module.optString("resourceAddress"));
            sfpMedia.setRect(DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, module.optString("rect")));
            // Only three cloud fields are copied. dirId, metaId, URLs and rect defaults stay as
            // the new SFPItemModel leaves them.
            if (resourceAddressBean.getCouldAddress() != null) {
                sfpMedia.setCloudPath(resourceAddressBean.getCouldAddress().getCloudPath());
                sfpMedia.setCloudSiteCode(resourceAddressBean.getCouldAddress().getCloudSiteCode());
                sfpMedia.setCloudUserName(resourceAddressBean.getCouldAddress().getCloudUserName());
            }
            sfpMedia.setCourseID(module.optString("courseID"));
            sfpMedia.setId(module.optString("id"));
            sfpMedia.setTitle(module.optString("title"));
            sfpMedia.setType(module.optString("type"));
        } catch (Exception e) {

            e.printStackTrace();

        }

        // Only video_video is handled here. In fullScreen mode only the standard small views are
        // removed, and any other type builds nothing.
        if (TextUtils.equals("video_video", module.optString("type"))) {

            if (TextUtils.equals("fullScreen", module.optString("screenMode"))) {

                //防止调起多个播放器，默认关闭小窗口

                if (ThreeVideoConfig.SmThreeVideo) {

                    removeThreeVideoView_smll();

                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("sfpModel", sfpMedia);
                ScreenManager.pushScreen(ThreeVideoPlayFragment.class, bundle);

            } else if (TextUtils.equals("non-fullScreen", module.optString("screenMode"))) {

                insertThreeVideoView_small(sfpMedia);

            }

        }
    }

    /**
     * Swaps the source of an already open player and never creates one, so without a matching view
     * the call has no effect. getCouldAddress isn't null-checked here, so a missing cloud address
     * ends the try early and leaves courseID, id, title and type unset.
     */
    public void jsmethod_setPathKit(UZModuleContext module) {

        SFPItemModel sfpMedia = new SFPItemModel();

        try {
            VideoItemModel.ResourceAddressBean resourceAddressBean = DataFactory.getInstanceByJson(VideoItemModel.ResourceAddressBean.class, module.optString("resourceAddress"));
            sfpMedia.setRect(DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, module.optString("rect")));
            sfpMedia.setCloudPath(resourceAddressBean.getCouldAddress().getCloudPath());
            sfpMedia.setCloudSiteCode(resourceAddressBean.getCouldAddress().getCloudSiteCode());
            sfpMedia.setCloudUserName(resourceAddressBean.getCouldAddress().getCloudUserName());
            sfpMedia.setCourseID(module.optString("courseID"));
            sfpMedia.setId(module.optString("id"));
            sfpMedia.setTitle(module.optString("title"));
            sfpMedia.setType(module.optString("type"));
        } catch (Exception e) {

            e.printStackTrace();

        }

        if (TextUtils.equals("video_video", module.optString("type"))) {

            if (TextUtils.equals("fullScreen", module.optString("screenMode"))) {

                // Setting ThreeVideoIsShow to false here makes InfoReceiver ignore broadcasts
                // until something sets it true again.
                if (threeVideoPlayView != null) {
                    threeVideoPlayView.setData(sfpMedia);
                    BaseConstants.ThreeVideoIsShow = false;
                }

            } else if (TextUtils.equals("non-fullScreen", module.optString("screenMode"))) {

                if (smThreeVideoPlayView != null) {

                    //提交
                    if (!ThreeVideoConfig.CommitStatus.equals("complete")) {

                        // Learning records for the current item are committed before the data
                        // swap, unless the status is already "complete". This keeps the old item's
                        // progress from being lost when the new model replaces it.
                        smThreeVideoPlayView.commitLearnRecords("default");

                    }
                    // Resets the status so that the next item starts uncommitted, whichever branch
                    // ran above.
                    ThreeVideoConfig.CommitStatus = "default";

                    smThreeVideoPlayView.setData(false, sfpMedia, "");
                    BaseConstants.ThreeVideoIsShow = true;
                }

            }

        }
    }

    /**
     * The Kit control methods act only on the standard small video view. Image and alternate views
     * are left untouched.
     */
    public void jsmethod_startPlayerKit(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.start();
        }
    }

    public void jsmethod_pausePlayerKit(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.pause();
        }
    }

    public void jsmethod_stopPlayerKit(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.stop();
        }
    }

    /**
     * Same removals as jsmethod_close, so the alternate small view stays here as well.
     */
    public void jsmethod_closePlayerKit(UZModuleContext module) {
        removeThreeVideoView_smll();
        removeThreeVideoView_big();
    }

    /**
     * Sets visibility directly without an animation, unlike jsmethod_show. videoShow is left
     * unchanged.
     */
    public void jsmethod_showPlayerKit(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setVisibility(View.VISIBLE);
            BaseConstants.ThreeVideoIsShow = true;
        }
    }

    /**
     * GONE also gives up the view's layout space. Learning records are committed on every hide,
     * but playback isn't paused and ThreeVideoIsShow stays as it was.
     */
    public void jsmethod_hidePlayerKit(UZModuleContext module) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setVisibility(View.GONE);

            smThreeVideoPlayView.commitLearnRecords("default");
        }
    }

    /**
     * Same parsing as jsmethod_seekTo. A missing or invalid "seconds" seeks to 0, and the value is
     * multiplied by 1000 before the call.
     */
    public void jsmethod_seekToKit(UZModuleContext module) {

        int time = 0;
        try {
            time = Integer.parseInt(module.optString("seconds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.seekTo(time * 1000);
        }
    }
    //********************************只支持视频***************************************************

    @Override
    public void onController(int type, Bundle info) {
        // Codes 30001, 30000 and 30002 remove, in turn, the standard and image small views, the
        // alternate small view, and the full-window view.
        if (type == 30001) {
            removeThreeVideoView_smll();
        } else if (type == 30000) {
            removeAliThreeVideoView_smll();
        } else if (type == 30002) {
            removeThreeVideoView_big();
        } else if (type == 30069) {
            // With a close listener set, the id of the image view, or "" when it is null, is
            // reported to it. Without one, the top screen is popped instead. moduleContext isn't
            // cleared after reporting, so later events keep going to it.
            if (VideoConfig.moduleContext != null) {
                try {

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("id", smThreeImagePlayerView == null ? "" : smThreeImagePlayerView.getItemID());

                    VideoConfig.moduleContext.success(jsonObject, false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ScreenManager.pullScreen();
            }
        } else if (type == 30033) {
            // Code 30033 does the same for the standard small video view.
            if (VideoConfig.moduleContext != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", smThreeVideoPlayView == null ? "" : smThreeVideoPlayView.getItemID());
                    VideoConfig.moduleContext.success(jsonObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ScreenManager.pullScreen();
            }
        } else if (type == 30035) {
            // Code 30035 does the same for the alternate small view.
            if (VideoConfig.moduleContext != null) {
                try {

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("id", smThreeVideoAliPlayView == null ? "" : smThreeVideoAliPlayView.getItemID());

                    VideoConfig.moduleContext.success(jsonObject, false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ScreenManager.pullScreen();
            }
        } else if (type == 30034) {
            //指定叠加层级放置在最上方
            if (smThreeVideoPlayView != null) {

                // Code 30034 raises the standard and image views above their siblings, and code
                // 30036 does the same for the alternate view.
                smThreeVideoPlayView.bringToFront();

            }
            if (smThreeImagePlayerView != null) {

                smThreeImagePlayerView.bringToFront();

            }
        } else if (type == 30036) {
            if (smThreeVideoAliPlayView != null) {
                smThreeVideoAliPlayView.bringToFront();
            }
        }
    }

    @Override
    public void onKeyback() {
    }

    @Override
    protected void onClean() {
        // The base cleanup runs first, before this module releases its own receiver and views.
        super.onClean();


        // A landscape main activity is put back to portrait, so the host page isn't left rotated
        // after the players go away.
        if (BaseConstants.mainActivity != null &&
                BaseConstants.mainActivity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {

            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // Unregistering and then nulling lets a later open register the receiver again without a
        // duplicate.
        if (infoReceiver != null) {
            mContext.unregisterReceiver(infoReceiver);
            infoReceiver = null;
        }
        // Removes every view kind. The removal methods ignore fields that are already null, so
        // this is harmless when nothing was open.
        removeThreeVideoView_smll();
        removeAliThreeVideoView_smll();
        removeThreeVideoView_big();
        // Cleared so that close codes reaching onController afterwards fall back to
        // ScreenManager.pullScreen.
        VideoConfig.moduleContext = null;
    }

    /**
     * The view spans the full width. Its height is the rect height cast to int, or 210 when the
     * rect is missing or not positive. For example, a rect with x=0, y=64, h=240.5 gives a height
     * of 240 and a top margin of 64.
     */
    private void insertThreeVideoView_small(SFPItemModel sfpMedia) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = 210;
        if (sfpMedia.getRect() != null && (int) sfpMedia.getRect().getH() > 0) {
            h = (int) sfpMedia.getRect().getH();
        }
        int leftInfo = sfpMedia.getRect() != null ? sfpMedia.getRect().getX() : 0;
        int topInfo = sfpMedia.getRect() != null ? sfpMedia.getRect().getY() : 0;
        int rightInfo = 0;
        int bottomInfo = 0;
        if (smThreeVideoPlayView == null) {
            smThreeVideoPlayView = new SmThreeVideoPlayView(mContext);
            smThreeVideoPlayView.setData(false, sfpMedia, "");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams margin;
            // RelativeLayout.LayoutParams is a MarginLayoutParams, so the cast branch is taken and
            // setMargins writes into the same params that are passed to insertViewToCurWindow.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                margin = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                margin = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            margin.setMargins(leftInfo, topInfo, rightInfo, bottomInfo);
            insertViewToCurWindow(smThreeVideoPlayView, layoutParams);
        } else {
            smThreeVideoPlayView.setData(false, sfpMedia, "");
        }
        // SmThreeVideo is what the fullScreen branches of the open methods check before removing
        // small views.
        BaseConstants.ThreeVideoIsShow = true;
        ThreeVideoConfig.SmThreeVideo = true;
        BaseConstants.ThreeVideo_UpFragment_Number = 0;
    }

    /**
     * Same layout rules as insertThreeVideoView_small: full width, height 210 by default, and the
     * rect's x and y as the left and top margins.
     */
    private void insertThreeImageView_small(SFPItemModel sfpMedia) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = 210;
        if (sfpMedia.getRect() != null && (int) sfpMedia.getRect().getH() > 0) {
            h = (int) sfpMedia.getRect().getH();
        }
        int leftInfo = sfpMedia.getRect() != null ? sfpMedia.getRect().getX() : 0;
        int topInfo = sfpMedia.getRect() != null ? sfpMedia.getRect().getY() : 0;
        int rightInfo = 0;
        int bottomInfo = 0;
        if (smThreeImagePlayerView == null) {
            smThreeImagePlayerView = new SmThreeImagePlayerView(mContext);
            smThreeImagePlayerView.setData(false, sfpMedia, "");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams margin;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                margin = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                margin = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            margin.setMargins(leftInfo, topInfo, rightInfo, bottomInfo);
            insertViewToCurWindow(smThreeImagePlayerView, layoutParams);
        } else {
            smThreeImagePlayerView.setData(false, sfpMedia, "");
        }
        BaseConstants.ThreeVideoIsShow = true;
        ThreeVideoConfig.SmThreeVideo = true;
        BaseConstants.ThreeVideo_UpFragment_Number = 0;
    }

    /**
     * Unlike the other small inserts, this one doesn't set ThreeVideoConfig.SmThreeVideo, and it
     * calls the one-argument setData.
     */
    private void insertAliThreeVideoView_small(SFPItemModel sfpMedia) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = 210;
        if (sfpMedia.getRect() != null && (int) sfpMedia.getRect().getH() > 0) {
            h = (int) sfpMedia.getRect().getH();
        }
        int leftInfo = sfpMedia.getRect() != null ? sfpMedia.getRect().getX() : 0;
        int topInfo = sfpMedia.getRect() != null ? sfpMedia.getRect().getY() : 0;
        int rightInfo = 0;
        int bottomInfo = 0;
        if (smThreeVideoAliPlayView == null) {
            smThreeVideoAliPlayView = new SmThreeVideoAliPlayView(mContext);
            smThreeVideoAliPlayView.setData(sfpMedia);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams margin;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                margin = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                margin = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            margin.setMargins(leftInfo, topInfo, rightInfo, bottomInfo);
            insertViewToCurWindow(smThreeVideoAliPlayView, layoutParams);
        } else {
            smThreeVideoAliPlayView.setData(sfpMedia);
        }
        BaseConstants.ThreeVideoIsShow = true;
        BaseConstants.ThreeVideo_UpFragment_Number = 0;
    }

    /**
     * The view fills the window in both directions, so no rect is read and no margins are set.
     */
    private void insertThreeVideoView_big(SFPItemModel sfpMedia) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        if (threeVideoPlayView == null) {
            threeVideoPlayView = new ThreeVideoPlayView(mContext);
            threeVideoPlayView.setData(sfpMedia);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            insertViewToCurWindow(threeVideoPlayView, layoutParams);
        } else {
            threeVideoPlayView.setData(sfpMedia);
        }
    }

    /**
     * Detaches, destroys and nulls each small view, so the next open builds a fresh one. isSubtitleAttached and
     * isUserClick are cleared even when no view exists.
     */
    public void removeThreeVideoView_smll() {
        ThreeVideoConfig.SmThreeVideo = false;
        BaseConstants.isSubtitleAttached = false;
        BaseConstants.isUserClick = false;
        if (smThreeVideoPlayView != null) {
            removeViewFromCurWindow(smThreeVideoPlayView);
            smThreeVideoPlayView.onDestroy();
            smThreeVideoPlayView = null;
            BaseConstants.ThreeVideoIsShow = false;
        }
        if (smThreeImagePlayerView != null) {
            removeViewFromCurWindow(smThreeImagePlayerView);
            smThreeImagePlayerView.onDestroy();
            smThreeImagePlayerView = null;
            BaseConstants.ThreeVideoIsShow = false;
        }
    }

    /**
     * Touches only this view and ThreeVideoIsShow. SmThreeVideo and the subtitle and user-click
     * flags are left alone.
     */
    public void removeAliThreeVideoView_smll() {
        if (smThreeVideoAliPlayView != null) {
            removeViewFromCurWindow(smThreeVideoAliPlayView);
            smThreeVideoAliPlayView.onDestroy();
            smThreeVideoAliPlayView = null;
            BaseConstants.ThreeVideoIsShow = false;
        }
    }

    /**
     * Only detaches the view and nulls the field. No onDestroy call is made on the full-window
     * view.
     */
    public void removeThreeVideoView_big() {
        if (threeVideoPlayView != null) {
            removeViewFromCurWindow(threeVideoPlayView);
            threeVideoPlayView = null;
        }
    }

    /**
     * An inner, non-static receiver, so it can reach the module's view fields and removal methods.
     */
    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only while ThreeVideoIsShow is true. Once a removal sets it to false, later
            // broadcasts, closePlayerKit included, are ignored. Unknown MODULE_METHOD values do
            // nothing.
            if (action.equals("module_method_broadcast") && BaseConstants.ThreeVideoIsShow) {
                String module_method = intent.getStringExtra("MODULE_METHOD");
                if (TextUtils.equals(module_method, "closePlayerKit")) {
                    removeThreeVideoView_smll();
                    removeThreeVideoView_big();
                    removeAliThreeVideoView_smll();
                } else if (TextUtils.equals(module_method, "showPlayerKit")) {
                    // The show, hide, pause and start branches handle only the standard and
                    // alternate small views. The image view isn't touched by these broadcasts.
                    if (smThreeVideoPlayView != null) {
                        smThreeVideoPlayView.setVisibility(View.VISIBLE);
                    }
                    if (smThreeVideoAliPlayView != null) {
                        smThreeVideoAliPlayView.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals(module_method, "hidePlayerKit")) {
                    // Unlike jsmethod_hidePlayerKit, this uses INVISIBLE, which keeps the layout
                    // space, and pauses playback instead of committing learning records.
                    if (smThreeVideoPlayView != null) {
                        smThreeVideoPlayView.setVisibility(View.INVISIBLE);
                        smThreeVideoPlayView.pause();
                    }
                    if (smThreeVideoAliPlayView != null) {
                        smThreeVideoAliPlayView.setVisibility(View.INVISIBLE);
                        smThreeVideoAliPlayView.pause();
                    }
                } else if (TextUtils.equals(module_method, "pause")) {
                    if (smThreeVideoPlayView != null) {
                        smThreeVideoPlayView.pause();
                    }
                    if (smThreeVideoAliPlayView != null) {
                        smThreeVideoAliPlayView.pause();
                    }
                } else if (TextUtils.equals(module_method, "start")) {
                    if (smThreeVideoPlayView != null) {
                        smThreeVideoPlayView.start();
                    }
                    if (smThreeVideoAliPlayView != null) {
                        smThreeVideoAliPlayView.start();
                    }
                }
            }
        }
    }

}
