/*
 * Keeps a persisted list of download tasks and runs them on a cached thread pool through one
 * runner object per task. Clients reach the service through ServiceBinder, add tasks, then start,
 * stop or delete them. Starting puts a task on the queue, and schedule moves queued tasks to
 * Running while fewer than maxRunning runners are active. Each runner's thread ends in finished,
 * which records the end state and calls schedule again to fill the freed slot. The task list,
 * queue, runners, limit and destroyed flag are used under the service's monitor; listener
 * callbacks are posted to the main thread after the lock is released.
 */
package com.jalnorio.download;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The download engine: a bound service holding the task list (kept in files/downloads/tasks.json),
 * running at most maxRunning tasks at once on background threads and telling its listeners on the
 * main thread.
 */
public class DownloadService extends Service {

    /**
     * Returned by onBind; getService hands the bound client this service instance directly.
     */
    public class ServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Every callback is posted through the main handler, so listeners run on the main thread.
     */
    public interface Listener {
        void onDownloadStateChanged(DownloadTask task);

        void onProgress(DownloadTask task);

        void onTaskListChanged();
    }

    /**
     * Shared by every runner to make its HTTP calls.
     */
    final OkHttpClient client = new OkHttpClient();
    private final ServiceBinder binder = new ServiceBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The pool makes as many threads as are asked of it; only schedule's maxRunning check bounds
     * how many tasks run.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Copy-on-write, so posted callbacks can iterate while listeners are added from another
     * thread.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    // the fields below are guarded by this
    private final List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Tasks waiting for a slot, in the order they were queued; each is also in tasks.
     */
    private final List<DownloadTask> queue = new ArrayList<>();
    /**
     * Runners by task id, created lazily by runnerFor and reused when the same task runs again.
     */
    private final Map<String, DownloadTaskRunner> runners = new HashMap<>();
    private int maxRunning = 3;
    private boolean destroyed;
    /**
     * Volatile because runner threads read it without the lock.
     */
    private volatile boolean allowsCellular = true;
    private File tasksFile;
    private File downloadDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // The task list lives in internal storage; downloads go to external app storage, or to
        // internal storage when none is available.
        tasksFile = new File(new File(getFilesDir(), "downloads"), "tasks.json");
        File base = getExternalFilesDir(null);
        downloadDir = new File(base != null ? base : getFilesDir(), "downloads");
        downloadDir.mkdirs();
        if (tasksFile.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(tasksFile), "UTF-8")) {
                DownloadTask[] saved = new Gson().fromJson(in, DownloadTask[].class);
                for (DownloadTask t : saved != null ? saved : new DownloadTask[0]) {
                    // Saved entries that lack an id, url or file path are dropped.
                    if (t == null || t.id == null || t.url == null || t.filePath == null) {
                        continue;
                    }
                    // A missing state becomes Stopped; a Running task had its thread end with the
                    // previous service, so it goes back to Waiting.
                    if (t.state == null) {
                        t.state = DownloadState.Stopped;
                    } else if (t.state == DownloadState.Running) {
                        t.state = DownloadState.Waiting; // startAll resumes it
                    }
                    tasks.add(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            // Stops schedule from starting any further runner.
            destroyed = true;
            // the states stay as they are, so that the next start resumes the running tasks
            for (DownloadTaskRunner r : runners.values()) {
                if (r.active) {
                    // Each cancelled runner ends in finished with a null end, which leaves its
                    // task's state as saved.
                    r.cancel();
                }
            }
        }
        save();
        // Interrupts the worker threads that are still running.
        executor.shutdownNow();
        super.onDestroy();
    }

    public void setMaxRunningTask(int max) {
        synchronized (this) {
            // Values below 1 are clamped to 1; scheduling right away lets a raised limit start
            // queued tasks.
            maxRunning = Math.max(1, max);
        }
        schedule();
    }

    public void setAllowsCellularAccess(boolean allows) {
        // Runners check this only at the start of each run, so a change does not affect downloads
        // already running.
        allowsCellular = allows;
    }

    public void addListener(Listener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Queues again the tasks left Waiting or Running by an earlier run; stopped ones stay stopped. */
    public void startAll() {
        List<DownloadTask> queued = new ArrayList<>();
        synchronized (this) {
            for (DownloadTask t : tasks) {
                boolean unfinished = t.state == DownloadState.Waiting || t.state == DownloadState.Running;
                // Skips tasks already queued or whose runner is still active, so that a task is
                // never queued or run twice.
                if (unfinished && !runnerFor(t).active && !queue.contains(t)) {
                    t.state = DownloadState.Waiting;
                    queue.add(t);
                    queued.add(t);
                }
            }
        }
        // Notifications are posted after the lock is released.
        for (DownloadTask t : queued) {
            postState(t);
        }
        schedule();
    }

    public synchronized DownloadTask getDownloadTaskById(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (DownloadTask t : tasks) {
            if (id.equals(t.id)) {
                return t;
            }
        }
        return null;
    }

    public void startTask(DownloadTask task) {
        synchronized (this) {
            // Unknown, Completed and Running tasks are ignored; Waiting, Stopped and Error tasks
            // are queued again.
            if (task == null || !tasks.contains(task)
                    || task.state == DownloadState.Completed || task.state == DownloadState.Running) {
                return;
            }
            task.state = DownloadState.Waiting;
            // A Waiting task that is already queued keeps its place.
            if (!queue.contains(task)) {
                queue.add(task);
            }
        }
        save();
        postState(task);
        schedule();
    }

    public void stopTask(DownloadTask task) {
        synchronized (this) {
            if (task == null || !tasks.contains(task)
                    || (task.state != DownloadState.Waiting && task.state != DownloadState.Running)) {
                return;
            }
            // An active runner is cancelled rather than waited for; when its thread ends, finished
            // sees the task no longer Running and leaves it Stopped.
            queue.remove(task);
            task.state = DownloadState.Stopped;
            task.downloadSpeed = 0;
            DownloadTaskRunner r = runners.get(task.id);
            if (r != null && r.active) {
                r.cancel(); // its slot frees when the thread ends (finished)
            }
        }
        save();
        postState(task);
    }

    /** Removes the task and its file. */
    public void deleteTask(DownloadTask task) {
        synchronized (this) {
            if (task == null || !tasks.remove(task)) {
                return;
            }
            queue.remove(task);
            // runnerFor may build a runner here only to delete the task's files, since the runner
            // knows the paths.
            DownloadTaskRunner r = runnerFor(task);
            runners.remove(task.id);
            if (r.active) {
                // If the thread is still writing, finished deletes the files once more after it
                // ends, removing anything written after this deletion.
                r.cancel(); // finished deletes the files again once the thread ends
            }
            r.deleteFiles();
        }
        save();
        postTaskList();
    }

    public DownloadTask addHttpTask(String url) {
        return addTask(url, false);
    }

    /** A segmented video: jsonUrl lists its segments (see JalnorioSegDownloadTaskRunner). */
    public DownloadTask addVideoSegTask(String jsonUrl) {
        return addTask(jsonUrl, true);
    }

    public synchronized DownloadTaskRunner getDownloadTaskRunner(DownloadTask task) {
        return task == null || !tasks.contains(task) ? null : runnerFor(task);
    }

    /** The local file of the task (for a segmented video, its json list). */
    public String getHttpFilePath(DownloadTask task) {
        return task == null ? null : task.filePath;
    }

    /**
     * Returns a new task (not started), or the task of this url added before and not started yet
     * (a course adds its subtitle twice); for a bad url a task without id.
     */
    private DownloadTask addTask(String url, boolean seg) {
        // A null or unparseable URL gives a task without an id that is not in the list, so
        // startTask and the other calls ignore it.
        HttpUrl u = url == null ? null : HttpUrl.parse(url);
        if (u == null) {
            return new DownloadTask();
        }
        DownloadTask t;
        synchronized (this) {
            for (DownloadTask old : tasks) {
                // Returns an earlier task with the same URL string that is Waiting and not queued,
                // meaning added but never started; adding the same URL twice before starting
                // yields one task.
                if (old.url.equals(url) && old.state == DownloadState.Waiting && !queue.contains(old)) {
                    return old;
                }
            }
            t = new DownloadTask();
            t.id = UUID.randomUUID().toString();
            t.url = url;
            t.seg = seg;
            // The file name is reserved now, when the task is added; taken() also checks other
            // tasks' paths, so two tasks never share a file.
            t.filePath = uniqueFile(u).getPath();
            tasks.add(t);
        }
        save();
        postTaskList();
        return t;
    }

    /**
     * The file name of the URL's "path" parameter (the cloud disk's download addresses name the
     * file there), else the URL's last path segment; made unique in the download folder
     * (name_1.ext, ...).
     */
    private File uniqueFile(HttpUrl u) {
        List<String> segs = u.pathSegments();
        String path = u.queryParameter("path");
        // Characters not allowed in file names become "_". With ".../get?path=/a/b/Lesson 1.mp4"
        // the name is "Lesson 1.mp4"; a URL ending in "/" has an empty last segment and becomes
        // "download".
        String name = (path != null ? path.substring(path.lastIndexOf('/') + 1) : segs.get(segs.size() - 1)).replaceAll("[/\\\\:*?\"<>|]", "_");
        if (name.isEmpty()) {
            name = "download";
        }
        int dot = name.lastIndexOf('.');
        // dot > 0, so a name that starts with its only dot, such as ".cfg", keeps it in the stem
        // and has no extension.
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File f = new File(downloadDir, name);
        // If "video.mp4" is taken, "video_1.mp4" is tried next, then "video_2.mp4", until one is
        // free.
        for (int i = 1; taken(f); i++) {
            f = new File(downloadDir, stem + "_" + i + ext);
        }
        return f;
    }

    private boolean taken(File f) {
        // A name counts as taken when the file or its .tmp partial exists, or when any task
        // already has that path.
        if (f.exists() || new File(f.getPath() + ".tmp").exists()) {
            return true;
        }
        for (DownloadTask t : tasks) {
            if (f.getPath().equals(t.filePath)) {
                return true;
            }
        }
        return false;
    }

    private DownloadTaskRunner runnerFor(DownloadTask t) {
        DownloadTaskRunner r = runners.get(t.id);
        if (r == null) {
            // Segmented tasks get the segment runner; every other task gets the plain runner.
            r = t.seg ? new JalnorioSegDownloadTaskRunner(this, t) : new DownloadTaskRunner(this, t);
            runners.put(t.id, r);
        }
        return r;
    }

    /** Starts queued tasks while fewer than maxRunning run. */
    private void schedule() {
        List<DownloadTask> started = new ArrayList<>();
        synchronized (this) {
            if (destroyed) {
                return;
            }
            // Counts every active runner, including one cancelled but still ending, so a stopped
            // task holds its slot until its thread finishes.
            int running = 0;
            for (DownloadTaskRunner r : runners.values()) {
                if (r.active) {
                    running++;
                }
            }
            for (Iterator<DownloadTask> it = queue.iterator(); it.hasNext() && running < maxRunning; ) {
                DownloadTask t = it.next();
                DownloadTaskRunner r = runnerFor(t);
                if (r.active) {
                    // Its queued restart waits for a later schedule call, made when that thread
                    // finishes.
                    continue; // a stopped run is still ending; started once it has
                }
                it.remove();
                t.state = DownloadState.Running;
                // Marked active under the lock before the thread starts, so a concurrent count
                // sees the slot taken; clearing cancelled keeps an earlier stop from aborting the
                // new run.
                r.active = true;
                r.cancelled = false;
                running++;
                executor.execute(r);
                started.add(t);
            }
        }
        for (DownloadTask t : started) {
            postState(t);
        }
    }

    /** Called by a runner's thread when it ends; end is null when it was cancelled. */
    void finished(DownloadTaskRunner r, DownloadState end) {
        DownloadTask t = r.task;
        boolean changed = false;
        synchronized (this) {
            // Frees the slot counted by schedule.
            r.active = false;
            t.downloadSpeed = 0;
            // The end state applies only while the task is still Running and listed: a stop, a
            // delete or a cancellation (null end) keeps whatever state the task already has.
            if (end != null && t.state == DownloadState.Running && tasks.contains(t)) {
                t.state = end;
                changed = true;
            }
            if (!tasks.contains(t)) {
                r.deleteFiles();
            }
        }
        save();
        if (changed) {
            postProgress(t);
            postState(t);
        }
        // Fills the slot just freed from the queue.
        schedule();
    }

    boolean networkAllowed() {
        if (allowsCellular) {
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // With cellular access disallowed, only an unmetered active network is allowed; a
            // missing ConnectivityManager or permission allows the download.
            return cm == null || !cm.isActiveNetworkMetered();
        } catch (SecurityException e) {
            return true;
        }
    }

    private synchronized void save() {
        // Calls made before onCreate set the path save nothing.
        if (tasksFile == null) {
            return;
        }
        tasksFile.getParentFile().mkdirs();
        // The list is written to a .tmp file first, so tasks.json is only replaced after the whole
        // list has been written; a failed write leaves it untouched.
        File tmp = new File(tasksFile.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
            // Gson skips the transient download speed, so a restored task starts with speed 0.
            new Gson().toJson(tasks, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        tmp.renameTo(tasksFile);
    }

    void postProgress(final DownloadTask t) {
        // Listeners get the live task object, whose fields may change again before the callback
        // runs.
        main.post(() -> {
            for (Listener l : listeners) {
                l.onProgress(t);
            }
        });
    }

    private void postState(final DownloadTask t) {
        main.post(() -> {
            for (Listener l : listeners) {
                l.onDownloadStateChanged(t);
            }
        });
    }

    private void postTaskList() {
        main.post(() -> {
            for (Listener l : listeners) {
                l.onTaskListChanged();
            }
        });
    }
}
