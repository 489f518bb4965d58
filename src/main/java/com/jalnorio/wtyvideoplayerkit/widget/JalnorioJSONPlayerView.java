/*
 * Plays a segmented video as one timeline. setVideoPath or setCurrentQuality picks a json source
 * and calls load, which resets state and reads the segment list on a background thread; back on
 * the main thread, probe opens each segment in turn with a throwaway MediaPlayer to learn its
 * duration. When all are known, open prepares the segment holding the wanted position, and
 * segmentReady reports it and starts it if play was asked; the end of one segment opens the next.
 * Each load, stop and failure bumps gen, and callbacks carrying an older value are ignored, so a
 * stale read or prepare cannot touch newer state.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitleView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A segmented video: a ".json" file holding a JSON array of segment URLs (absolute, or relative to
 * the file). Online it plays the json at the given address, or at servers[quality]; offline it
 * plays the segments a JalnorioSegDownloadTaskRunner kept in "<json file>.segs/<index>_<name>".
 * The segments are first opened once each for their durations, then played one after another
 * with one MediaPlayer on the SurfaceView; positions count over the whole video.
 */
public class JalnorioJSONPlayerView extends JalnorioMediaPlayerView implements SurfaceHolder.Callback {

    /** The quality labels, lowest first. */
    private static final String[] LEVELS = {"144P", "240P", "360P", "480P", "720P", "原画"};
    /** n servers get the labels at the first n of these indexes, in LEVELS order. */
    private static final int[] PICK = {1, 3, 4, 0, 2, 5};
    /**
     * Created on the first http read and then shared by every instance; the class lock keeps two
     * background loads from creating two clients.
     */
    private static OkHttpClient client;

    private final SurfaceView surfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * player plays the current segment; probe only measures durations during loading and is
     * released once all are measured.
     */
    private MediaPlayer player;
    private MediaPlayer probe;
    /**
     * Whether the holder's surface exists; the player is given a display only while it does.
     */
    private boolean surfaceReady;
    private String[] servers = new String[0];
    /**
     * Index into servers of the stream being played; 0 when the source is not one of them.
     */
    private int quality;
    private String source;
    /** Segment sources, and their durations in ms once probed. */
    private String[] segs;
    private int[] durs;
    /**
     * Index into segs of the segment the player holds or is opening.
     */
    private int seg;
    /** Where the segment being opened goes once prepared, ms. */
    private int openOffset;
    /**
     * ready: the player is prepared and at its offset, so calls on it are allowed. loaded: all
     * durations are known and a segment has been ready once. completed: the last segment ended.
     * seeking: a seek waits for its completion. playing: play was asked, whether or not the player
     * runs yet.
     */
    private boolean ready;
    private boolean loaded;
    private boolean completed;
    private boolean seeking;
    private boolean playing;
    /** Position wanted before the video is loaded, ms. */
    private int pending;
    private float speed = 1f;
    private String seekTime;
    /** Counts loads; callbacks of an older load are dropped. */
    private int gen;
    private TextView tvSub;

    public JalnorioJSONPlayerView(Activity activity, SurfaceView surfaceView) {
        super(activity);
        this.surfaceView = surfaceView;
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // A surface that already exists before addCallback gets no surfaceCreated call, so its
        // state is read once here.
        surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
    }

    @Override
    public void setVideoPath(JalnorioSegDownloadTaskRunner runner, String url, String subtitle) {
        playing = false;
        // This value only stops playback; no new source is loaded.
        if ("CLEAR_URL".equals(url)) {
            stop();
            return;
        }
        File dir = null;
        if (runner != null) {
            // With a download runner, the json path is its segment folder minus ".segs":
            // "/d/v.json.segs" becomes "/d/v.json", and the segments come from that folder.
            dir = runner.getSegmentFolder();
            String p = dir.getPath();
            url = p.substring(0, p.length() - ".segs".length());
        } else if (url == null && servers.length > 0) {
            // With no url, the stream at the current quality plays, with quality clamped to the
            // last server when it points past the list.
            url = servers[Math.min(quality, servers.length - 1)];
        } else if (url != null && !url.startsWith("http")) {
            // a local json: its segments are those of the download engine, if there
            File d = new File(localPath(url) + ".segs");
            dir = d.isDirectory() ? d : null;
        }
        // When the url is one of the servers, quality follows it so getCurrentQuality matches what
        // plays.
        int i = indexOf(servers, url);
        if (i >= 0) {
            quality = i;
        }
        load(url, dir, JalnorioMp4PlayerView.seconds(seekTime) * 1000);
    }

    private void load(final String src, final File dir, int startMs) {
        // Taking a new gen first makes every callback of the previous load, including its
        // background read, drop out.
        final int g = ++gen;
        closePlayers();
        source = src;
        segs = null;
        durs = null;
        seg = 0;
        ready = false;
        loaded = false;
        completed = false;
        seeking = false;
        // The start position waits in pending until durations are known, since no segment can be
        // chosen before that.
        pending = Math.max(0, startMs);
        if (src == null) {
            fail(g);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] list;
                try {
                    list = readSegments(src, dir);
                } catch (Exception e) {
                    list = null;
                }
                final String[] found = list;
                // The result is handed to the main thread, where the load's fields are set; a load
                // started meanwhile wins because g no longer equals gen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g != gen) {
                            return;
                        }
                        // A failed read or an empty array ends the load with onError.
                        if (found == null || found.length == 0) {
                            fail(g);
                        } else {
                            segs = found;
                            durs = new int[found.length];
                            probe(g, 0);
                        }
                    }
                });
            }
        }, "json-player").start();
    }

    /** The segment sources of a json: local files in dir, else URLs resolved against src. */
    static String[] readSegments(String src, File dir) throws IOException {
        String text;
        if (src.startsWith("http")) {
            synchronized (JalnorioJSONPlayerView.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
            try (Response r = client.newCall(new Request.Builder().url(src).build()).execute()) {
                if (!r.isSuccessful()) {
                    throw new IOException("HTTP " + r.code());
                }
                text = r.body().string();
            }
        } else {
            text = new String(Files.readAllBytes(new File(localPath(src)).toPath()), StandardCharsets.UTF_8);
        }
        // Empty text parses to null and is reported as having no segments.
        String[] list = new Gson().fromJson(text, String[].class);
        if (list == null) {
            throw new IOException("no segments in " + src);
        }
        HttpUrl base = src.startsWith("http") ? HttpUrl.get(src) : null;
        File folder = new File(localPath(src)).getParentFile();
        for (int i = 0; i < list.length; i++) {
            // With a segment folder, the json entries only fix the count: entry i becomes the
            // downloaded file named "<i>_...".
            if (dir != null) {
                list[i] = segmentFile(dir, i).getPath();
            } else if (base != null) {
                HttpUrl u = list[i] == null ? null : base.resolve(list[i]);
                if (u == null) {
                    throw new IOException("bad segment " + list[i]);
                }
                list[i] = u.toString();
            } else if (list[i] == null) {
                throw new IOException("bad segment");
            } else if (!list[i].startsWith("http") && !new File(list[i]).isAbsolute()) {
                list[i] = new File(folder, list[i]).getPath();
            }
        }
        return list;
    }

    private static File segmentFile(File dir, int index) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The "_" after the index keeps index 1 from matching "10_..."; ".tmp" files are
                // skipped.
                if (f.getName().startsWith(index + "_") && !f.getName().endsWith(".tmp")) {
                    return f;
                }
            }
        }
        throw new IOException("segment " + index + " missing in " + dir);
    }

    private static String localPath(String s) {
        // A "file:" URI becomes its path; anything else is already taken as a path.
        return s.startsWith("file:") ? Uri.parse(s).getPath() : s;
    }

    /** Opens segment i (and the next ones) only to learn its duration. */
    private void probe(final int g, final int i) {
        // After the last segment is measured the probe is released and playback opens at pending,
        // clamped to the last millisecond: durations 10000 and 20000 with pending 15000 open
        // segment 1 at 5000.
        if (i == segs.length) {
            if (probe != null) {
                probe.release();
                probe = null;
            }
            int at = Math.min(pending, Math.max(0, total() - 1));
            int s = segmentAt(at);
            open(s, at - start(s));
            return;
        }
        try {
            if (probe == null) {
                probe = new MediaPlayer();
            } else {
                // One probe is reused through reset for every segment, so loading holds at most
                // one extra MediaPlayer.
                probe.reset();
            }
            probe.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (g == gen) {
                        // An unknown (negative) duration counts as 0, so that segment takes no
                        // room on the timeline.
                        durs[i] = Math.max(0, mp.getDuration());
                        probe(g, i + 1);
                    }
                }
            });
            probe.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    fail(g);
                    return true;
                }
            });
            probe.setDataSource(segs[i]);
            probe.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(g);
        }
    }

    /** Opens segment i for playing, at offset ms into it. */
    private void open(int i, int offset) {
        final int g = gen;
        seg = i;
        // While the segment prepares, getCurrentPosition reports this offset.
        openOffset = offset;
        ready = false;
        try {
            if (player == null) {
                player = newPlayer();
            } else {
                player.reset();
            }
            player.setDataSource(segs[i]);
            // Without a surface the player prepares with no display; surfaceCreated attaches it
            // later.
            if (surfaceReady) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(g);
        }
    }

    private MediaPlayer newPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A non-zero offset is reached by seeking after prepare; readiness then comes from
                // onSeekComplete, with ready still false.
                if (openOffset > 0) {
                    mp.seekTo(openOffset);
                } else {
                    segmentReady();
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // One callback serves two cases: the seek done on open, which makes the segment
                // ready, or a seek within the ready segment, which alone reports onSeekComplete
                // here.
                if (!ready) {
                    segmentReady();
                } else if (seeking) {
                    seeking = false;
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.onSeekComplete();
                    }
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end of a segment opens the next at 0 and reports buffering; segmentReady
                // then reports the buffer complete and resumes if playing.
                if (seg + 1 < segs.length) {
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.onBuffering();
                    }
                    open(seg + 1, 0);
                } else {
                    playing = false;
                    completed = true;
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.onCompletion();
                    }
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mPlayerViewListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mPlayerViewListener.onBuffering();
                } else if (mPlayerViewListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mPlayerViewListener.onBufferComplete();
                    if (playing) {
                        mPlayerViewListener.onPlaying();
                    }
                }
                return false;
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Uses the current gen, so any player error ends whichever load is active.
                fail(gen);
                return true;
            }
        });
        return mp;
    }

    /** The current segment is prepared and at its offset. */
    private void segmentReady() {
        ready = true;
        // first tells the first ready segment of a load, reported as onPrepared, from later ones
        // after a segment change or seek, reported as buffering complete.
        boolean first = !loaded;
        loaded = true;
        if (playing) {
            startPlayer();
        }
        if (mPlayerViewListener == null) {
            seeking = false;
            return;
        }
        if (first) {
            mPlayerViewListener.onPrepared();
        } else {
            mPlayerViewListener.onBufferComplete();
        }
        if (seeking) {
            seeking = false;
            mPlayerViewListener.onSeekComplete();
        }
        if (!first && playing) {
            mPlayerViewListener.onPlaying();
        }
    }

    private void fail(int g) {
        if (g != gen) {
            return;
        }
        // Bumping gen drops callbacks still on their way from this load, so onError is reported
        // once per load.
        gen++;
        closePlayers();
        playing = false;
        ready = false;
        if (mPlayerViewListener != null) {
            mPlayerViewListener.onError();
        }
    }

    private void closePlayers() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (probe != null) {
            probe.release();
            probe = null;
        }
    }

    private void startPlayer() {
        player.start();
        applySpeed();
    }

    /** A speed change starts a paused MediaPlayer, so it is applied only while playing. */
    private void applySpeed() {
        if (ready && playing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (RuntimeException ignored) {
                // a speed the device cannot play
            }
        }
    }

    /**
     * Start of a segment on the whole timeline, the sum of the durations before it: with 10000,
     * 20000 and 5000, start(2) is 30000.
     */
    private int start(int index) {
        int s = 0;
        for (int i = 0; i < index; i++) {
            s += durs[i];
        }
        return s;
    }

    private int total() {
        return durs == null ? 0 : start(durs.length);
    }

    /**
     * Each segment covers [start, start + duration); a position at or past the total maps to the
     * last segment.
     */
    private int segmentAt(int ms) {
        int s = 0;
        for (int i = 0; i < durs.length; i++) {
            if (ms < s + durs[i]) {
                return i;
            }
            s += durs[i];
        }
        return durs.length - 1;
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; s != null && i < a.length; i++) {
            if (s.equals(a[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void start() {
        // Starting after the end rewinds to 0 first, which may reopen segment 0.
        if (completed) {
            completed = false;
            seekTo(0);
        }
        boolean was = playing;
        playing = true;
        // If the segment is still preparing, segmentReady starts it once ready, as playing is now
        // true.
        if (ready) {
            startPlayer();
        }
        // onPlaying is reported only on a change from paused, so repeated start calls report once.
        if (!was && mPlayerViewListener != null) {
            mPlayerViewListener.onPlaying();
        }
    }

    @Override
    public void pause() {
        boolean was = playing;
        playing = false;
        // Only a ready player is queried; while it prepares, clearing playing keeps segmentReady
        // from starting it.
        if (ready && player.isPlaying()) {
            player.pause();
        }
        if (was && mPlayerViewListener != null) {
            mPlayerViewListener.onPause();
        }
    }

    @Override
    public void stop() {
        // Bumping gen discards every pending read, probe and prepare callback of the stopped load;
        // pending keeps its value.
        gen++;
        closePlayers();
        playing = false;
        ready = false;
        loaded = false;
        segs = null;
        durs = null;
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public void seekTo(int ms) {
        // Before durations are known the position is only stored, and probe opens there when
        // loading ends.
        if (!loaded) {
            pending = Math.max(0, ms);
            return;
        }
        // Clamps into 0..total-1: with total 30000, ms 40000 becomes 29999, in the last segment.
        ms = Math.max(0, Math.min(ms, total() - 1));
        int i = segmentAt(ms);
        completed = false;
        seeking = true;
        // Within the ready current segment a plain seek suffices; otherwise the target segment is
        // opened at the offset and segmentReady reports the seek.
        if (i == seg && ready) {
            player.seekTo(ms - start(i));
        } else {
            open(i, ms - start(i));
        }
    }

    @Override
    public int getDuration() {
        return loaded ? total() : 0;
    }

    @Override
    public int getCurrentPosition() {
        if (!loaded) {
            return pending;
        }
        if (completed) {
            return total();
        }
        // With durations 10000 and 20000 and segment 1 at 3000, this gives 13000.
        return start(seg) + (ready ? player.getCurrentPosition() : openOffset);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setServers(String[] servers) {
        this.servers = servers == null ? new String[0] : servers;
        // quality follows the playing source when it is among the servers, else 0.
        int i = indexOf(this.servers, source);
        quality = i >= 0 ? i : 0;
    }

    /** One label per server (or one for a lone source), in LEVELS order. */
    @Override
    public String[] getQualityLevels() {
        // With no servers there is still one label, for the lone source.
        int n = Math.max(1, servers.length);
        boolean[] use = new boolean[LEVELS.length];
        // Two servers mark LEVELS[1] and LEVELS[3], giving "240P" and "480P"; a third adds
        // LEVELS[4], "720P".
        for (int k = 0; k < n && k < PICK.length; k++) {
            use[PICK[k]] = true;
        }
        List<String> out = new ArrayList<>();
        for (int j = 0; j < LEVELS.length; j++) {
            if (use[j]) {
                out.add(LEVELS[j]);
            }
        }
        // Beyond six servers the last label repeats, so the array length equals max(1,
        // servers.length).
        while (out.size() < n) {
            out.add(LEVELS[LEVELS.length - 1]);
        }
        return out.toArray(new String[0]);
    }

    @Override
    public int getCurrentQuality() {
        return quality;
    }

    /** Plays server index from the current position, keeping the play state. */
    @Override
    public void setCurrentQuality(int index, boolean force) {
        if (index < 0 || index >= servers.length || (index == quality && !force)) {
            return;
        }
        quality = index;
        // The new stream starts at the current position and keeps playing if it was, as load
        // leaves playing unchanged.
        load(servers[index], null, getCurrentPosition());
    }

    @Override
    public void setPlayBackRate(double rate) {
        speed = (float) rate;
        // Takes effect now if playing and ready, else at the next startPlayer.
        applySpeed();
    }

    @Override
    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    @Override
    public void setTV_Sub(TextView tv_sub) {
        tvSub = tv_sub;
    }

    @Override
    public SurfaceView getCurrentView() {
        return surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Attaches the surface to a player that was prepared without one.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void suspend() {
        // Suspending only pauses; resume does nothing, so playback restarts only through start.
        pause();
    }

    @Override
    public void resume() {
    }

    @Override
    public void setFormat(int format) {
        surfaceView.getHolder().setFormat(format);
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        surfaceView.setZOrderOnTop(onTop);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        surfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }

    @Override
    public void setPlayState(int playState) {
        // play state follows start() and pause()
    }

    @Override
    public void setSurfaceViewSize(boolean viewNeedChange, int width, int height) {
        // the SurfaceView's layout sets its size
    }

    @Override
    public void setAli_Subtitle(SubtitleView subtitleView) {
    }

    @Override
    public void seekImageTime(int seekTime) {
    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {
    }

    @Override
    public void setType(String type) {
    }
}
