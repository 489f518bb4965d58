/*
 * Draws translucent bars across the width of the seek bar, one for each segment in
 * sfpDrawRecordList. Each segment's start and end are fractions of its own duration. Callers
 * change the list directly and then call update, or call clearLines to empty it.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;

import java.util.ArrayList;
import java.util.List;

/** Marks over the seek bar: each segment of sfpDrawRecordList, scaled by its duration. */
public class AnnProgress extends View {

    /**
     * Public and changed in place; call update() afterwards, because onDraw reads it only when the
     * view next draws.
     */
    public List<SFPMediaLineModel> sfpDrawRecordList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barWidth;

    public AnnProgress(Context context) {
        this(context, null);
    }

    public AnnProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#80FFC107"));
    }

    /** The seek bar's width in px; the marks span it (the view's own width if 0). */
    public void setBarWidth(int px) {
        // Redraws only when the width actually changes.
        if (px != barWidth) {
            barWidth = px;
            invalidate();
        }
    }

    public void update() {
        invalidate();
    }

    public void clearLines() {
        sfpDrawRecordList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = barWidth > 0 ? barWidth : getWidth();
        // Centres the bar inside the view; for example, a 600 px bar in a 640 px view starts at
        // 20.
        int left = (getWidth() - w) / 2;
        for (SFPMediaLineModel m : sfpDrawRecordList) {
            // Skips null entries and entries with a zero duration, which would divide by zero.
            if (m == null || m.duration <= 0) {
                continue;
            }
            // With left 20, w 600, startIndex 30, endIndex 60 and duration 600, the bar spans x 50
            // to 80.
            float a = left + w * (float) m.startIndex / m.duration;
            float b = left + w * (float) m.endIndex / m.duration;
            // Keeps at least 1 px, so a segment whose start equals its end still shows.
            canvas.drawRect(a, 0, Math.max(b, a + 1), getHeight(), paint);
        }
    }
}
