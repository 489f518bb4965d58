/*
 * Writes a two-cue bilingual SRT file, has SubtitlesCoding parse it, then seeks a SubtitleView
 * into each cue and into the gap between them. Each time it checks both the view's two TextViews
 * and the shared string BaseConstants.sub, which holds the shown cue's lines joined by a newline.
 */
package com.jalnorio.wtyvideoplayerkit.srtnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A bilingual SRT file's cues show, Chinese over English, at their times, and nothing between them. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    @Test
    public void cueShownAtItsTimeAndNothingBetween() throws Exception {
        File srt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.srt");
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:03,500\n你好\nHello\n\n"
                + "2\n00:00:05,000 --> 00:00:07,000\n再见\nGoodbye\n").getBytes(StandardCharsets.UTF_8));
        SubtitlesCoding.code_srt(srt.getPath());
        // Polls up to 500 times at 10 ms each (about 5 s), running queued main-looper tasks on
        // each pass, until both cues are parsed. If they never arrive, the assertions below fail
        // instead.
        for (int i = 0; i < 500 && SubtitlesCoding.getSubtitles().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SubtitleView view = new SubtitleView(RuntimeEnvironment.getApplication());
        view.setData(SubtitlesCoding.getSubtitles());

        view.seekTo(2000);
        assertLines(view, "你好", "Hello");
        assertEquals("你好\nHello", BaseConstants.sub);

        // 4000 ms is after cue 1 ends at 3500 and before cue 2 starts at 5000.
        view.seekTo(4000);
        assertLines(view, "", "");
        assertEquals("", BaseConstants.sub);

        // 6999 is 1 ms before cue 2 ends at 7000, so the cue must still show just inside its end.
        view.seekTo(6999);
        assertLines(view, "再见", "Goodbye");
        assertEquals("再见\nGoodbye", BaseConstants.sub);
    }

    private static void assertLines(SubtitleView view, String chinese, String english) {
        TextView top = (TextView) view.getChildAt(0);
        TextView bottom = (TextView) view.getChildAt(1);
        assertEquals(chinese, top.getText().toString());
        assertEquals(english, bottom.getText().toString());
        // An empty line must also be hidden (GONE), not just blank.
        assertEquals(chinese.isEmpty() ? View.GONE : View.VISIBLE, top.getVisibility());
        assertEquals(english.isEmpty() ? View.GONE : View.VISIBLE, bottom.getVisibility());
    }
}
