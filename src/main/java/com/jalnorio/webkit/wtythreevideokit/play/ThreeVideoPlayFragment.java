package com.jalnorio.webkit.wtythreevideokit.play;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;

/**
 * The full-screen page that openPlayer and openPlayerKit push with the "sfpModel" argument: the
 * small player view of the model's type (two videos, or a video and slides), filling the page.
 * Closing the page destroys the view.
 */
public class ThreeVideoPlayFragment extends BaseFragment {
    private SmThreeVideoPlayView videoView;
    private SmThreeImagePlayerView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        SFPItemModel model = (SFPItemModel) getArguments().getSerializable("sfpModel");
        if (model.getRect() == null) {
            // The views size their players from the rect's height (dp); the page gives its own.
            float density = activity.getResources().getDisplayMetrics().density;
            int h = (int) (activity.getResources().getDisplayMetrics().heightPixels / density);
            model.setRect(DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, "{\"x\":0,\"y\":0,\"h\":" + h + "}"));
        }
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true); // touches stay on the page, not the window under it
        View player;
        if ("video_image".equals(model.getType())) {
            imageView = new SmThreeImagePlayerView(activity);
            imageView.setData(false, model, "");
            player = imageView;
        } else {
            videoView = new SmThreeVideoPlayView(activity);
            videoView.setData(false, model, "");
            player = videoView;
        }
        root.addView(player, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the fragment manager's current transaction: onDestroy removes the players'
        // fragments from that manager at once, which it cannot do while it is executing.
        final SmThreeVideoPlayView video = videoView;
        final SmThreeImagePlayerView image = imageView;
        videoView = null;
        imageView = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (video != null) {
                    video.onDestroy();
                }
                if (image != null) {
                    image.onDestroy();
                }
            }
        });
    }
}
