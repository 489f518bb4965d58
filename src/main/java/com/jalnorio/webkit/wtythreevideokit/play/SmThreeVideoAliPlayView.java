package com.jalnorio.webkit.wtythreevideokit.play;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeAliVideoBaseView;

/**
 * The module's Aliyun small view (insertAliThreeVideoView_small, which nothing calls). Its base is
 * ThreeAliVideoBaseView, whose callback types the module uses, so it cannot also extend the small
 * two-video view: it holds one, filling it, and hands every call to it.
 */
public class SmThreeVideoAliPlayView extends ThreeAliVideoBaseView {
    private final SmThreeVideoPlayView player;

    public SmThreeVideoAliPlayView(Context context) {
        super(context);
        player = new SmThreeVideoPlayView(context);
        addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setData(SFPItemModel model) {
        player.setData(false, model, "");
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public String getTotalTime() {
        return player.getTotalTime();
    }

    public String getCurrentTime() {
        return player.getCurrentTime();
    }

    public void onDestroy() {
        player.onDestroy();
    }

    @Override
    public String getItemID() {
        return player.getItemID();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void setCallBackState(CallBackState callBackState) {
        super.setCallBackState(callBackState);
        player.setCallBackState(callBackState);
    }

    @Override
    public void setCallBackTime(CallBackTime callBackTime) {
        super.setCallBackTime(callBackTime);
        player.setCallBackTime(callBackTime);
    }
}
