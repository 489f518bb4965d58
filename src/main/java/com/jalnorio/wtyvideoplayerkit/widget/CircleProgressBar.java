/*
 * Draws a circular progress indicator: setProgress clamps the value and redraws, and onDraw paints
 * a full light-grey ring and then a blue arc over it, fitted inside the view's padding.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring with an arc over it for the progress, 0..100. */
public class CircleProgressBar extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 2dp converted to pixels; at density 3 that is 6px.
        float w = 2 * context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(w);
        ring.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(w);
        arc.setColor(Color.parseColor("#3AA3F4"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = arc.getStrokeWidth() / 2;
        // The box is inset by half the stroke width because the stroke is centred on the box edge
        // and would otherwise be clipped by the view bounds.
        box.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(box, 0, 360, false, ring);
        // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 25 gives a
        // 90-degree sweep.
        canvas.drawArc(box, -90, progress * 360f / 100, false, arc);
    }
}
