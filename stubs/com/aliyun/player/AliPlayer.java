/* Stand-in for the Aliyun player SDK (not served): a player that plays on a clock, with only what JalnorioAliPlayerView calls. */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

/**
 * Nothing is decoded or drawn. prepare() reads the source's duration off the main thread
 * (MediaDuration) and reports onPrepared, or onError if the source cannot be read; a started
 * player moves its position by elapsed time x speed and reports it every 250 ms as
 * InfoCode.CurrentPosition, until it reaches the duration and reports onCompletion.
 * Listeners are called on the main thread (the calls are made there too). onStateChanged reports
 * the codes below; JalnorioAliPlayerView takes 3 as playing and 6 as completed.
 */
public class AliPlayer implements IPlayer {

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    private static final int COMPLETION = 6;
    private static final int ERROR = 7;

    private static final long TICK_MS = 250;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private OnPreparedListener preparedListener;
    private OnLoadingStatusListener loadingListener;
    private OnErrorListener errorListener;
    private OnRenderingStartListener renderingListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekListener;
    private OnStateChangedListener stateListener;

    private String uri;
    private int state = IDLE;
    private boolean released;
    /** Bumped by each new source, prepare, stop and release; a prepare result for an older one is dropped. */
    private int generation;
    private boolean rendered;
    private long duration;
    private float speed = 1f;
    /** The position at clockStart; while started, the position is this plus elapsed time x speed. */
    private long basePosition;
    private long clockStart;
    private SurfaceHolder display;

    AliPlayer() {
    }

    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { loadingListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnRenderingStartListener(OnRenderingStartListener l) { renderingListener = l; }
    public void setOnInfoListener(OnInfoListener l) { infoListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekListener = l; }
    public void setOnStateChangedListener(OnStateChangedListener l) { stateListener = l; }

    /** Kept only; there is no picture to draw into it. */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** Nothing is drawn, so there is nothing to redraw. */
    public void redraw() {
    }

    public void setDataSource(UrlSource source) {
        if (released) {
            return;
        }
        stopClock();
        generation++;
        uri = source == null ? null : source.getUri();
        duration = 0;
        basePosition = 0;
        rendered = false;
        setState(INITIALIZED);
    }

    public void prepare() {
        if (released) {
            return;
        }
        stopClock();
        if (state != INITIALIZED) {
            setState(INITIALIZED);
        }
        final int mine = ++generation;
        final String source = uri;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mine == generation && loadingListener != null) {
                    loadingListener.onLoadingBegin();
                }
            }
        });
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                long ms = 0;
                String failure = null;
                try {
                    ms = MediaDuration.read(source);
                } catch (Exception e) {
                    failure = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final long length = ms;
                final String error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mine == generation) {
                            prepared(length, error);
                        }
                    }
                });
            }
        }, "AliPlayer-prepare");
        reader.setDaemon(true);
        reader.start();
    }

    private void prepared(long length, String error) {
        if (loadingListener != null) {
            loadingListener.onLoadingEnd();
        }
        if (error != null) {
            setState(ERROR);
            if (errorListener != null) {
                errorListener.onError(new ErrorInfo(error));
            }
            return;
        }
        duration = length;
        basePosition = Math.min(basePosition, duration);
        rendered = false;
        setState(PREPARED);
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    public void start() {
        if (released || state == STARTED
                || (state != PREPARED && state != PAUSED && state != COMPLETION)) {
            return;
        }
        if (basePosition >= duration) {
            basePosition = 0;
        }
        clockStart = SystemClock.uptimeMillis();
        setState(STARTED);
        if (!rendered) {
            rendered = true;
            if (renderingListener != null) {
                renderingListener.onRenderingStart();
            }
        }
        main.removeCallbacks(tick);
        main.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (released || (state != STARTED && state != PREPARED)) {
            return;
        }
        stopClock();
        setState(PAUSED);
    }

    public void stop() {
        if (released || state == IDLE || state == STOPPED) {
            return;
        }
        stopClock();
        generation++;
        setState(STOPPED);
    }

    public void release() {
        if (released) {
            return;
        }
        stopClock();
        generation++;
        released = true;
        display = null;
        preparedListener = null;
        loadingListener = null;
        errorListener = null;
        renderingListener = null;
        infoListener = null;
        completionListener = null;
        seekListener = null;
        stateListener = null;
    }

    /**
     * Moves the position (ms, kept within the duration once it is known) and reports it, then
     * onSeekComplete. Before the source is prepared the position is only kept for later.
     */
    public void seekTo(long position, SeekMode mode) {
        if (released) {
            return;
        }
        boolean ready = state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETION;
        position = Math.max(0, ready ? Math.min(position, duration) : position);
        basePosition = position;
        clockStart = SystemClock.uptimeMillis();
        if (!ready) {
            return;
        }
        reportPosition(position);
        if (seekListener != null) {
            seekListener.onSeekComplete();
        }
        if (state == STARTED) {
            main.removeCallbacks(tick);
            main.postDelayed(tick, TICK_MS);
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setSpeed(float speed) {
        if (released || !(speed > 0)) {
            return;
        }
        if (state == STARTED) {
            basePosition = position();
            clockStart = SystemClock.uptimeMillis();
        }
        this.speed = speed;
    }

    private long position() {
        if (state != STARTED) {
            return basePosition;
        }
        long elapsed = SystemClock.uptimeMillis() - clockStart;
        return Math.min(duration, basePosition + (long) (elapsed * speed));
    }

    private void onTick() {
        if (released || state != STARTED) {
            return;
        }
        long position = position();
        reportPosition(position);
        if (position >= duration) {
            stopClock();
            setState(COMPLETION);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        } else {
            main.postDelayed(tick, TICK_MS);
        }
    }

    /** Stops the clock, keeping the position reached. */
    private void stopClock() {
        main.removeCallbacks(tick);
        basePosition = position();
        clockStart = SystemClock.uptimeMillis();
    }

    private void reportPosition(long position) {
        if (infoListener != null) {
            infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
        }
    }

    private void setState(int newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }
}
