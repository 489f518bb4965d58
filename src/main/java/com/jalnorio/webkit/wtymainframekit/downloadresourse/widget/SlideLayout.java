/*
 * Implements a swipe-to-reveal row. A touch is watched in onInterceptTouchEvent; once it moves
 * sideways past the touch slop, the row takes the gesture and scrolls its own content with the
 * finger, kept between 0 and the menu width. On release, a Scroller animates the row fully open or
 * shut. The open flag and the listener call change when that animation starts, not when it ends,
 * so a coordinator can keep a single row open and shut the others when a new press begins.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that is dragged left to reveal a menu (the delete area). The first child is the
 * content and fills the row; the second child is the menu, laid out to the right of it.
 */
public class SlideLayout extends ViewGroup {

    /**
     * onChange fires from smoothTo only when the open state actually flips; closeAll is called on
     * each intercepted press of a closed row, and its result is ignored here.
     */
    public interface OnStateChangeListener {
        void onChange(SlideLayout slideLayout, boolean isOpen);

        /** Closes every other open row; true if one was open. */
        boolean closeAll(SlideLayout slideLayout);
    }

    /**
     * Drives the settle animation, which computeScroll reads on every frame.
     */
    private final Scroller scroller;
    /**
     * The horizontal travel a touch needs before it counts as a drag, scaled for the screen
     * density.
     */
    private final int touchSlop;
    private OnStateChangeListener listener;
    private boolean unMove;
    /**
     * The target state, set when an animation starts, so it can be true while the content is still
     * sliding.
     */
    private boolean open;
    private boolean dragging;
    /**
     * downX and downY mark the press point for the slop tests; lastX is the previous x that each
     * move turns into a scroll delta.
     */
    private float downX, downY, lastX;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** true stops the row from being dragged open. */
    public void setUnMove(boolean unMove) {
        this.unMove = unMove;
        // Closing when the row is locked keeps a locked row from staying with its menu showing.
        if (unMove && open) {
            close();
        }
    }

    public boolean isOpen() {
        return open;
    }

    private void open() {
        smoothTo(menuWidth(), true);
    }

    public void close() {
        smoothTo(0, false);
    }

    private int menuWidth() {
        // With no second child the width is 0, so such a row can never scroll open.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void smoothTo(int x, boolean nowOpen) {
        // Animates over 200 ms from the current scroll to the target; with a 200 px menu already
        // scrolled 80 px, opening scrolls the remaining 120.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
        // The change is computed before open is updated, so close() on a row that is already shut
        // still animates to 0 but tells no one.
        boolean changed = open != nowOpen;
        open = nowOpen;
        if (changed && listener != null) {
            listener.onChange(this, nowOpen);
        }
    }

    @Override
    public void computeScroll() {
        // This returns false once the animation ends, which stops the invalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content gets exactly the row width, which leaves the menu fully off-screen until
            // the row scrolls.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            LayoutParams lp = menu.getLayoutParams();
            // The menu takes its declared width, or up to the row width if none is declared, and
            // always the content's height.
            int menuSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            // The menu sits just past the right edge, so scrolling by its width brings it fully
            // into view.
            getChildAt(1).layout(width, 0, width + menuWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (unMove) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!open && listener != null) {
                    listener.closeAll(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A move that is past the slop and more horizontal than vertical starts a drag;
                // lastX is reset so the first scroll delta starts here, not at the press point.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // The parent list stops intercepting, so it cannot take over the gesture as a
                    // vertical scroll mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Once this returns true, the remaining events of the gesture go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (unMove) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                super.onTouchEvent(ev);
                // Consuming the press ensures the following moves reach this method when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The touch has become a drag, so the row's pending press and click are
                    // cancelled.
                    cancelPress(ev);
                }
                if (dragging) {
                    // A finger moving from x 300 to 280 adds 20 to the scroll; with a 200 px menu,
                    // 190 + 20 is clamped to 200.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu width it snaps open: with a 200 px menu, 101 opens and
                    // 100 closes.
                    if (getScrollX() > menuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                    cancelPress(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the pending click of a touch that turned into a drag. */
    private void cancelPress(MotionEvent ev) {
        // Builds a copy of the event marked as a cancel and hands it to the base handling; the
        // copy is then recycled, because obtain takes it from a pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
