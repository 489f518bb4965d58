/*
 * Keeps the item and the two page callbacks, while every playback method does nothing, isPlaying
 * answers false and both time getters return "0". A subclass that should really play overrides
 * these methods; SmThreeVideoAliPlayView hands them to a two-video view it holds.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;

/**
 * Base of the Aliyun three-screen view, which nothing opens (the module's insert method for it is
 * never called): it keeps the item and the callbacks, and plays nothing.
 */
public class ThreeAliVideoBaseView extends RelativeLayout {

    /**
     * Both interfaces extend the ThreeScreenBaseView ones, so a callback set here can be passed on
     * to a two-video view.
     */
    public interface CallBackState extends ThreeScreenBaseView.CallBackState {
    }

    public interface CallBackTime extends ThreeScreenBaseView.CallBackTime {
    }

    protected SFPItemModel sfpItemModel;
    protected CallBackState mBackState;
    protected CallBackTime mBackTime;

    public ThreeAliVideoBaseView(Context context) {
        super(context);
    }

    public void setData(SFPItemModel model) {
        sfpItemModel = model;
    }

    public void setCallBackState(CallBackState callBackState) {
        mBackState = callBackState;
    }

    public void setCallBackTime(CallBackTime callBackTime) {
        mBackTime = callBackTime;
    }

    public String getItemID() {
        return sfpItemModel == null ? null : sfpItemModel.getId();
    }

    public boolean isPlaying() {
        return false;
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(int ms) {
    }

    /**
     * "0" as text, the same form the playing views report their times in.
     */
    public String getTotalTime() {
        return "0";
    }

    public String getCurrentTime() {
        return "0";
    }

    /**
     * Only the callbacks are dropped; the item stays, so getItemID still answers.
     */
    public void onDestroy() {
        mBackState = null;
        mBackTime = null;
    }
}
