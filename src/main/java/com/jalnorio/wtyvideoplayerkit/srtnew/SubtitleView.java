/*
 * Shows the bilingual cue for a playback position: the caller hands it a cue list once through
 * setData, then calls seekTo with each new position, which finds the cue, fills the two lines and
 * puts the same text in BaseConstants.sub. A line with no text is hidden, so a cue without English
 * shows one centred line.
 */
package com.jalnorio.wtyvideoplayerkit.srtnew;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

import java.util.ArrayList;

/** Two centred lines, Chinese over English, showing the cue of a playback position. */
public class SubtitleView extends LinearLayout {
    private final TextView china;
    private final TextView english;
    private ArrayList<SubtitlesModel> data;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        china = line(context, 16);
        english = line(context, 14);
        addView(china);
        addView(english);
    }

    /**
     * Builds one subtitle line: white text with a small black shadow for contrast over video,
     * hidden until it gets text.
     */
    private TextView line(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setShadowLayer(2, 1, 1, Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        return tv;
    }

    /** The cues to show; the list is kept, not copied, so cues added to it later are seen. */
    public void setData(ArrayList<SubtitlesModel> data) {
        this.data = data;
    }

    /** Shows the cue at ms (none: both lines empty) and puts its text in BaseConstants.sub. */
    public void seekTo(int ms) {
        SubtitlesModel cue = null;
        if (data != null) {
            // Takes the first cue whose half-open span holds ms: with a cue from 1000 to 3500, ms
            // 3500 finds nothing, so the lines clear at the cue's end. A null list shows nothing.
            for (SubtitlesModel m : data) {
                if (m.getStart() <= ms && ms < m.getEnd()) {
                    cue = m;
                    break;
                }
            }
        }
        String zh = cue == null || cue.getChina() == null ? "" : cue.getChina();
        String en = cue == null || cue.getEnglish() == null ? "" : cue.getEnglish();
        setItemSubtitleChina(zh);
        setItemSubtitleEnglish(en);
        // With Chinese "A" and English "B" this gives "A\nB"; with no English, "A"; with no cue,
        // an empty string.
        BaseConstants.sub = en.isEmpty() ? zh : zh + "\n" + en;
    }

    public void setItemSubtitleChina(String text) {
        show(china, text);
    }

    public void setItemSubtitleEnglish(String text) {
        show(english, text);
    }

    private static void show(TextView tv, String text) {
        tv.setText(text);
        // GONE rather than INVISIBLE, so an empty line takes no space in the vertical layout.
        tv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
