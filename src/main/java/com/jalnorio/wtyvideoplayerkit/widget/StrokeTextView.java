/*
 * Draws outlined text by keeping a second TextView that is never attached, built from the same
 * attributes and stroked instead of filled, and drawing it beneath this view's normal text. Before
 * each draw, onDraw copies this view's text, size, typeface, gravity and padding to the twin and
 * lays it out at this view's size, so later setters on this view carry over. The outline starts
 * black and is changed with setStrokeColor.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView with an outline: the text is drawn twice, first stroked (by an unattached twin
 * TextView built from the same attributes), then filled.
 */
public class StrokeTextView extends TextView {

    private final TextView outline;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline = new TextView(context, attrs);
        outline.getPaint().setStyle(Paint.Style.STROKE);
        // A 2 dp stroke: on a screen of density 3, 2 * 3 = 6 px.
        outline.getPaint().setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        outline.setTextColor(Color.BLACK);
    }

    public void setStrokeColor(int color) {
        outline.setTextColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Compared with TextUtils.equals so unchanged text is not set again on every frame.
        if (!TextUtils.equals(outline.getText(), getText())) {
            outline.setText(getText());
        }
        outline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        outline.setTypeface(getTypeface());
        outline.setGravity(getGravity());
        outline.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // The twin has no parent, so it is measured and laid out here, by hand, to this view's
        // exact width and height.
        outline.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
        outline.layout(0, 0, getWidth(), getHeight());
        canvas.save();
        // Adds the scroll offset back, so the twin, which has no scroll of its own, draws from the
        // view's visible top-left corner.
        canvas.translate(getScrollX(), getScrollY());
        outline.draw(canvas);
        canvas.restore();
        // The fill is drawn last, on top of the stroke, so only the stroke's outer part shows
        // around each glyph.
        super.onDraw(canvas);
    }
}
