/*
 * Records microphone audio into a file and returns the file's path to the caller. The recorder
 * field is the recording state: null while idle, and set only once start has succeeded. The button
 * toggles between startRecording and finishRecording, while the tick runnable on the handler
 * updates the clock and calls finishRecording at the limit. finishRecording, cancel and onDestroy
 * all stop through stopRecorder, which also removes pending ticks. The result defaults to
 * RESULT_CANCELED, so only a successful finishRecording reports a file.
 */
package com.jalnorio.webkit.wtymainframekit.record.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.controller.ActivityCollector;
import com.jalnorio.webkit.wtymainframekit.record.util.StringUtil;

import java.io.File;
import java.util.Locale;

/**
 * showRecordView's screen: btn_record starts recording the microphone (AAC in an .m4a file under
 * the app's files/record) and stops it, as does reaching the String extra "maxRecordTime"
 * (seconds, default 60); the stop returns RESULT_OK with the file's path under
 * StringUtil.AUDIO_CONTENT. btn_cancel and back return RESULT_CANCELED.
 */
public class AudioRecordActivity extends Activity {
    /**
     * The limit in seconds that parseSeconds falls back to.
     */
    static final int DEFAULT_MAX_SECONDS = 60;

    /**
     * Handler() takes the looper of the thread that builds the activity, so tick runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private TextView timeView;
    private Button recordButton;
    private MediaRecorder recorder;
    private File file;
    /**
     * The limit in milliseconds, derived from the extra in onCreate.
     */
    private long maxMillis;
    /**
     * Taken from uptimeMillis, so changes to the wall clock do not shift the elapsed time.
     */
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startedAt;
            if (elapsed >= maxMillis) {
                finishRecording();
                return;
            }
            showTime(elapsed);
            // Waits until the next whole second, but no longer than the time left. At elapsed 1350
            // with a 60000 limit it waits min(650, 58650) = 650; with a 1500 limit it waits 150,
            // and that tick ends the recording.
            handler.postDelayed(this, Math.min(1000 - elapsed % 1000, maxMillis - elapsed));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mo_wtymainframekit_audio_record_activity_layout);
        ActivityCollector.addActivity(this);
        // Any finish that does not go through a successful finishRecording reports a cancel.
        setResult(RESULT_CANCELED);
        // A missing extra reaches parseSeconds as null, whose NullPointerException is caught
        // there, so the result is the default of 60 seconds, or 60000 ms.
        maxMillis = parseSeconds(getIntent().getStringExtra(StringUtil.MAX_RECORD_TIME)) * 1000L;

        timeView = (TextView) findViewById(R.id.tv_record_time);
        recordButton = (Button) findViewById(R.id.btn_record);
        // Shows 00:00 next to the limit before recording starts.
        showTime(0);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null recorder means idle, so the same button starts the recording and then
                // stops it.
                if (recorder == null) {
                    startRecording();
                } else {
                    finishRecording();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Asked for, not waited on: a refused microphone makes the recorder fail with a message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    /** Seconds from the extra; empty, bad or not positive gives the default. */
    static long parseSeconds(String text) {
        try {
            // A null argument throws here and ends in the default. For example, "1.6" rounds to 2
            // and "0.3" rounds to 0, then is raised to 1. Negative values, zero and NaN fail the
            // range check and give 60.
            double seconds = Double.parseDouble(text.trim());
            // The upper bound keeps the later multiplication by 1000L within a long.
            if (seconds > 0 && seconds < Integer.MAX_VALUE) {
                return Math.max(1, Math.round(seconds));
            }
        } catch (RuntimeException e) {
            // empty or not a number
        }
        return DEFAULT_MAX_SECONDS;
    }

    private void startRecording() {
        // Prefers the external app files directory, with the internal files directory as the
        // fallback when it is unavailable.
        File dir = getExternalFilesDir(null);
        dir = new File(dir != null ? dir : getFilesDir(), "record");
        // If the record folder cannot be made, the file goes directly into the internal files
        // directory.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = getFilesDir();
        }
        file = new File(dir, "record_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder r = new MediaRecorder();
        // MediaRecorder needs this order of calls: source, format, encoder, output file, prepare,
        // then start.
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            file.delete();
            file = null;
            Toast.makeText(this, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Assigned only after start succeeded, which keeps recorder non-null as the sign of a live
        // recording.
        recorder = r;
        startedAt = SystemClock.uptimeMillis();
        recordButton.setText("停止录音");
        // The first tick runs at once and schedules the next ones.
        handler.post(tick);
    }

    /** Stops the recorder; false when it had nothing usable (stopped too soon). */
    private boolean stopRecorder() {
        // Removed first, so a pending tick cannot call finishRecording after the recorder has
        // gone.
        handler.removeCallbacks(tick);
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
            // when recording is stopped almost at once.
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // Released whether stop worked or not.
        recorder.release();
        recorder = null;
        return ok;
    }

    private void finishRecording() {
        // A failed stop deletes the file and resets the screen so the user can record again,
        // without finishing the activity.
        if (!stopRecorder()) {
            file.delete();
            file = null;
            recordButton.setText("开始录音");
            showTime(0);
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        // Capped at the limit, so the final clock never shows more than the maximum.
        showTime(Math.min(SystemClock.uptimeMillis() - startedAt, maxMillis));
        setResult(RESULT_OK, new Intent().putExtra(StringUtil.AUDIO_CONTENT, file.getAbsolutePath()));
        finish();
    }

    private void cancel() {
        discard();
        // Set again, even though the default from onCreate is already a cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Stops a recording in progress and deletes its file. */
    private void discard() {
        // The result is ignored, because the file is deleted either way.
        stopRecorder();
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    private void showTime(long elapsedMillis) {
        // For example, 75300 ms gives s = 75, shown as 01:15; a 60000 ms limit shows as 01:00.
        long s = elapsedMillis / 1000, max = maxMillis / 1000;
        timeView.setText(String.format(Locale.US, "%02d:%02d / %02d:%02d", s / 60, s % 60, max / 60, max % 60));
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the cancel button.
        cancel();
    }

    @Override
    protected void onDestroy() {
        // finishRecording nulls the recorder before calling finish, so a completed file is kept
        // here; only a recording still running is discarded.
        if (recorder != null) {
            discard();
        }
        // Clears every pending tick, so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
