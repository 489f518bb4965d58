/*
 * Plays one file or stream through a VideoView and turns its MediaPlayer callbacks into the
 * fragment's listener events. setVideoPath loads a source, or stops playback for an empty path or
 * "CLEAR_URL". On prepare, the MediaPlayer is kept, any start time given earlier through
 * setSeekTime is applied, and onPrepared fires. The playing flag is set by start and cleared by
 * pause, stop, completion, errors and a new path. It decides whether onPlaying and onPause fire
 * and whether the speed from setPlayBackRate reaches the MediaPlayer. The quality, subtitle,
 * server and image methods have no effect.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;

/** The default player: a single file or stream in an android.widget.VideoView. */
public class JalnorioMp4PlayerView extends JalnorioMediaPlayerView {

    private final VideoView videoView;
    /** The VideoView's player, known once prepared (may stay null under a test host). */
    private MediaPlayer mediaPlayer;
    /**
     * Start time in seconds, as text. It is read at every prepare and never cleared, so it applies
     * to whichever source prepares next until it is replaced.
     */
    private String seekTime;
    /**
     * Remembered so applySpeed can apply it again after each start; 1 means normal speed.
     */
    private float speed = 1f;
    /**
     * Records what start and pause last asked for, not the VideoView's own state; isPlaying asks
     * the VideoView instead.
     */
    private boolean playing;

    public JalnorioMp4PlayerView(Activity activity, VideoView videoView) {
        super(activity);
        this.videoView = videoView;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept for seek-complete events and speed changes; setVideoPath and stop clear it
                // again.
                mediaPlayer = mp;
                if (mp != null) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (mPlayerViewListener != null) {
                                mPlayerViewListener.onSeekComplete();
                            }
                        }
                    });
                }
                // Example: seekTime "12.5" gives 12 * 1000 = 12000 ms. Null or unparsable text
                // gives 0, so no seek is made.
                int start = seconds(seekTime) * 1000;
                if (start > 0) {
                    JalnorioMp4PlayerView.this.videoView.seekTo(start);
                }
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onError();
                }
                // Returning true marks the error as handled, so the MediaPlayer does not go on to
                // call the completion listener as well.
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mPlayerViewListener != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mPlayerViewListener.onBuffering();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mPlayerViewListener.onBufferComplete();
                        // After buffering ends, onPlaying is sent again only when start was the
                        // last call, so a paused player does not announce playback.
                        if (playing) {
                            mPlayerViewListener.onPlaying();
                        }
                    }
                }
                // Reports the info event as not consumed.
                return false;
            }
        });
    }

    /** Whole seconds from "12" or "12.5"; 0 for anything else. */
    static int seconds(String s) {
        try {
            // Parsing as a double and casting drops the fraction: "12.5" becomes 12 and " 7 "
            // becomes 7. "abc" throws and falls back to 0. "-3" gives -3, which the start > 0
            // check then skips.
            return TextUtils.isEmpty(s) ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setVideoPath(JalnorioSegDownloadTaskRunner runner, String url, String subtitle) {
        // Forgets the old MediaPlayer until the new source prepares, so meanwhile applySpeed does
        // nothing and seekTo reports completion by itself.
        mediaPlayer = null;
        playing = false;
        // An empty path or the marker "CLEAR_URL" stops playback instead of loading anything.
        if (TextUtils.isEmpty(url) || "CLEAR_URL".equals(url)) {
            videoView.stopPlayback();
            return;
        }
        videoView.setVideoPath(url);
    }

    @Override
    public void start() {
        // onPlaying fires only on a change from not playing, so repeated start calls send it once.
        boolean was = playing;
        playing = true;
        videoView.start();
        // With playing now true, the stored speed reaches a prepared player; before prepare, it is
        // skipped.
        applySpeed();
        if (!was && mPlayerViewListener != null) {
            mPlayerViewListener.onPlaying();
        }
    }

    @Override
    public void pause() {
        // onPause fires only if start was the last call, so a second pause sends nothing.
        boolean was = playing;
        playing = false;
        videoView.pause();
        if (was && mPlayerViewListener != null) {
            mPlayerViewListener.onPause();
        }
    }

    @Override
    public void stop() {
        playing = false;
        // Cleared before stopPlayback so later speed changes and seeks do not touch the released
        // player.
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    @Override
    public void release() {
        // Release does no more than stop.
        stop();
    }

    @Override
    public void seekTo(int ms) {
        videoView.seekTo(ms);
        // Without a prepared MediaPlayer, no seek-complete callback is wired, so onSeekComplete is
        // sent at once instead of never.
        if (mediaPlayer == null && mPlayerViewListener != null) {
            mPlayerViewListener.onSeekComplete();
        }
    }

    @Override
    public void setPlayBackRate(double rate) {
        speed = (float) rate;
        applySpeed();
    }

    /** A speed change starts a paused MediaPlayer, so it is applied only while playing. */
    private void applySpeed() {
        // PlaybackParams needs API 23 (M); on older devices the speed is stored but never applied.
        if (mediaPlayer != null && playing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (RuntimeException ignored) {
                // not prepared, or a speed the device cannot play
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public SurfaceView getCurrentView() {
        return videoView;
    }

    @Override
    public void suspend() {
        videoView.suspend();
    }

    @Override
    public void resume() {
        videoView.resume();
    }

    @Override
    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    @Override
    public void setPlayState(int playState) {
        // the VideoView knows its own state
    }

    @Override
    public void setSurfaceViewSize(boolean viewNeedChange, int width, int height) {
        // the VideoView sizes itself to the video within its layout
    }

    @Override
    public void setFormat(int format) {
        // The pixel format applies to the VideoView's surface holder.
        videoView.getHolder().setFormat(format);
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        videoView.setZOrderOnTop(onTop);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        videoView.setZOrderMediaOverlay(isMediaOverlay);
    }

    @Override
    public void setTV_Sub(TextView tv_sub) {
    }

    @Override
    public void setAli_Subtitle(SubtitleView subtitleView) {
    }

    @Override
    public void seekImageTime(int seekTime) {
    }

    @Override
    public void setServers(String[] servers) {
    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {
    }

    @Override
    public void setType(String type) {
    }

    @Override
    public void setCurrentQuality(int index, boolean force) {
    }

    @Override
    public String[] getQualityLevels() {
        // Returns an empty array rather than null, so callers can loop over it without a check.
        return new String[0];
    }

    @Override
    public int getCurrentQuality() {
        return 0;
    }
}
