/*
 * Shows or hides a view by animating its layout height, one frame at a time, with a ValueAnimator.
 * The instance keeps only the shown height; openAnim makes the view visible and grows it from 0 to
 * that height, while closeAnimate shrinks it from its current height to 0, then sets it GONE. Each
 * call starts its own animator and cancels nothing, so two overlapping calls on one view both
 * write its height.
 */
package com.jalnorio.webkit.baselib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Shows or hides a view by growing its height from 0 or shrinking it to 0. */
public class HiddenAnimUtils {
    private static final long DEFAULT_DURATION = 300;
    private final int height;

    private HiddenAnimUtils(int height) {
        this.height = height;
    }

    /** height: the view's shown height, in px (the height it was inserted with). */
    public static HiddenAnimUtils newInstance(Context context, View view, int height) {
        // The context and view are not used; only the height is kept.
        return new HiddenAnimUtils(height);
    }

    public void openAnim(View view) {
        openAnim(view, DEFAULT_DURATION);
    }

    public void openAnim(View view, long durationMillis) {
        view.setVisibility(View.VISIBLE);
        animate(view, 0, height, durationMillis, false);
    }

    public void closeAnimate(View view) {
        closeAnimate(view, DEFAULT_DURATION);
    }

    /** Ends GONE, with its shown height restored for the next show. */
    public void closeAnimate(View view, long durationMillis) {
        // A view that has not been laid out reports height 0, so the stored height is used
        // instead. For example, with a shown height of 200, a close started when the view is 120
        // px tall runs 120 to 0 rather than jumping to 200.
        int from = view.getHeight() > 0 ? view.getHeight() : height;
        animate(view, from, 0, durationMillis, true);
    }

    private void animate(final View view, int from, int to, long durationMillis, final boolean hide) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        if (hide) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    // Restoring the height means a view later made visible without openAnim
                    // reappears at its shown height, not at 0.
                    setHeight(view, height);
                }
            });
        }
        animator.start();
    }

    private static void setHeight(View view, int value) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params keeps its size, but its visibility still changes.
        if (params != null) {
            params.height = value;
            view.setLayoutParams(params);
        }
    }
}
