package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadStatus;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every download task by its node's sectionId, and its state: waiting, downloading, paused,
 * downloaded or failed. Each change is saved as the node's download_status. The tasks are restored
 * from the downloadinfo rows when this class is first used, so the engine's events find them
 * after a restart.
 */
public class MCDownloadQueue {
    private static final String TAG = "MCDownloadQueue";

    private enum State {
        WAITING(MCDownloadStatus.MC_DOWNLOAD_WAITING),
        DOWNLOADING(MCDownloadStatus.MC_DOWNLOADING),
        PAUSED(MCDownloadStatus.MC_DOWNLOAD_PAUSE),
        DOWNLOADED(MCDownloadStatus.MC_DOWNLOADED),
        /** Saved as paused, so that it can be resumed after a restart. */
        FAILED(MCDownloadStatus.MC_DOWNLOAD_PAUSE);

        final int code;

        State(MCDownloadStatus status) {
            code = MCDownloadStatus.initWithType(status);
        }
    }

    /**
     * Every task, keyed by node.getSectionId(); written from background threads too. get(null)
     * gives null, as the pages look up ids of rows that may have none.
     */
    public static Map<String, MCDownloadTask> mDownloadTasks = new ConcurrentHashMap<String, MCDownloadTask>() {
        @Override
        public MCDownloadTask get(Object key) {
            return key == null ? null : super.get(key);
        }
    };
    private static final Map<String, State> states = new ConcurrentHashMap<>();
    private static MCDownloadQueue instance;
    private static volatile boolean restored;

    /** Restored tasks have no page listening; this keeps their end in the queue. */
    private static final MCDownloadListener RESTORED_LISTENER = new MCDownloadListener() {
        @Override
        public void preDownload(MCDownloadVideoNode node) {
        }

        @Override
        public void updateProcess(MCDownloadVideoNode node) {
        }

        @Override
        public void stopDownload(MCDownloadVideoNode node) {
        }

        @Override
        public void finishDownload(MCDownloadVideoNode node) {
            getInstance().completeTask(mDownloadTasks.get(node.getSectionId()));
        }

        @Override
        public void errorDownload(MCDownloadVideoNode node, String message) {
            getInstance().failedTask(mDownloadTasks.get(node.getSectionId()));
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // MCDownloadHelper reads mDownloadTasks directly, so loading the class restores the tasks.
        getInstance();
    }

    public static synchronized MCDownloadQueue getInstance() {
        if (instance == null) {
            instance = new MCDownloadQueue();
        }
        if (!restored && (restored = restore())) {
            instance.notifyChanged();
        }
        return instance;
    }

    /** Whether the downloadinfo rows are in the queue yet (they wait for the main activity). */
    public static boolean isRestored() {
        return restored;
    }

    /** Queues the task in its node's saved state (new ones wait); adding it again changes nothing. */
    public void addTask(MCDownloadTask task) {
        String id = idOf(task);
        if (id == null || (mDownloadTasks.put(id, task) == task && states.containsKey(id))) {
            return;
        }
        states.put(id, stateOf(task.getNode()));
        notifyChanged();
    }

    /** Runs the waiting tasks soon, on the main thread. */
    public void notifyChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runWaiting();
            }
        });
    }

    /** Marks the task downloaded; a one-file node also gets its engine file as localPath. */
    public void completeTask(MCDownloadTask task) {
        if (idOf(task) == null) {
            return;
        }
        setState(task, State.DOWNLOADED);
        saveLocalPath(task.getNode());
    }

    public void failedTask(MCDownloadTask task) {
        if (idOf(task) != null) {
            setState(task, State.FAILED);
        }
    }

    public void insertTaskFromDownloadingToPause(String sectionId) {
        MCDownloadTask task = unfinished(sectionId);
        if (task == null) {
            return;
        }
        setState(task, State.PAUSED);
        try {
            if (task.getNode().getNodeType() != MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                // cancel() stops the task's downloadTask, which only its execute sets, so it is
                // pointed at this node's own engine task first.
                DownloadService service = MCDownloadHelper.getInstance();
                task.downloadTask = service == null ? null : service.getDownloadTaskById(task.getNode().getTaskId());
            }
            task.cancel(true);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "pause " + sectionId + ": " + e);
        }
    }

    public void insertTaskFromPauseToDownloading(String sectionId) {
        start(sectionId);
    }

    public void insertTaskFromWaitingToDownloading(String sectionId) {
        start(sectionId);
    }

    /**
     * Forgets the task and removes what it left, whether it is queued or not: its engine tasks
     * (with their files), its downloadinfo row (sectionId), its sfpdownloadinfo rows (parentid)
     * and its SFP folder.
     */
    public void deleteTaskBySectionId(String sectionId) {
        if (TextUtils.isEmpty(sectionId)) {
            return;
        }
        mDownloadTasks.remove(sectionId);
        states.remove(sectionId);
        Context context = VideoConfig.mContext;
        String[] args = {sectionId};
        try {
            ContentResolver resolver = context.getContentResolver();
            List<String> taskIds = sfpTaskIds(resolver, sectionId);
            String localPath = null;
            try (Cursor c = resolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    new String[]{"TASK_ID", "localPath"}, "sectionId=?", args, null)) {
                while (c != null && c.moveToNext()) {
                    taskIds.add(c.getString(0));
                    localPath = c.getString(1);
                }
            }
            deleteEngineTasks(taskIds);
            resolver.delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "sectionId=?", args);
            resolver.delete(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, "parentid=?", args);
            FileUtil.deleteAll(new File(VideoConfig.BASE_DOWNLOAD_PATH + "/video/" + sectionId));
            if (!TextUtils.isEmpty(localPath)) {
                new File(localPath).delete();
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "delete " + sectionId + ": " + e);
        }
    }

    private static void deleteEngineTasks(List<String> taskIds) {
        try {
            DownloadService service = taskIds.isEmpty() ? null : MCDownloadHelper.getInstance();
            for (String id : taskIds) {
                if (service != null && !TextUtils.isEmpty(id)) {
                    service.deleteTask(service.getDownloadTaskById(id));
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "delete engine tasks: " + e);
        }
    }

    public boolean isTaskDownloaded(MCDownloadTask task) {
        return stateOf(task) == State.DOWNLOADED;
    }

    public boolean isTaskDownloading(MCDownloadTask task) {
        return stateOf(task) == State.DOWNLOADING;
    }

    public boolean isTaskWaiting(MCDownloadTask task) {
        return stateOf(task) == State.WAITING;
    }

    public boolean isTaskPause(MCDownloadTask task) {
        return stateOf(task) == State.PAUSED;
    }

    /** A node from a downloadinfo row read with DBCommon.DownloadColumns.projects. */
    public static MCDownloadVideoNode readNode(Context context, Cursor c) {
        MCDownloadVideoNode node = new MCDownloadVideoNode(context);
        node.setCourseId(c.getString(c.getColumnIndex("courseId")));
        node.setCourseName(c.getString(c.getColumnIndex("courseName")));
        node.setCourseImageUrl(c.getString(c.getColumnIndex("courseImageUrl")));
        node.setSectionId(c.getString(c.getColumnIndex("sectionId")));
        node.setSectionName(c.getString(c.getColumnIndex("sectionName")));
        node.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(c.getString(c.getColumnIndex("type"))));
        node.setLocalPath(c.getString(c.getColumnIndex("localPath")));
        node.setTaskId(c.getString(c.getColumnIndex("TASK_ID")));
        node.setFilename(c.getString(c.getColumnIndex("filename")));
        node.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
        node.setDownloadSize(c.getLong(c.getColumnIndex("downloadSize")));
        node.setDownloadUrl(c.getString(c.getColumnIndex("downloadUrl")));
        node.setDownload_status(c.getInt(c.getColumnIndex("download_status")));
        return node;
    }

    /** Each waiting task becomes downloading and reports through run() (preDownload, or its end). */
    private void runWaiting() {
        for (Map.Entry<String, State> entry : states.entrySet()) {
            MCDownloadTask task = mDownloadTasks.get(entry.getKey());
            if (entry.getValue() != State.WAITING || task == null) {
                continue;
            }
            setState(task, State.DOWNLOADING);
            try {
                task.run();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "run " + entry.getKey() + ": " + e);
            }
        }
    }

    /** Resumes or starts the task: execute() reuses the node's engine tasks or creates them. */
    private void start(String sectionId) {
        MCDownloadTask task = unfinished(sectionId);
        if (task == null) {
            return;
        }
        // Saved first: execute() writes "waiting" itself when the network or storage policy says no.
        setState(task, State.DOWNLOADING);
        try {
            task.execute();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "start " + sectionId + ": " + e);
        }
    }

    private MCDownloadTask unfinished(String sectionId) {
        MCDownloadTask task = sectionId == null ? null : mDownloadTasks.get(sectionId);
        return task == null || states.get(sectionId) == State.DOWNLOADED ? null : task;
    }

    private void setState(MCDownloadTask task, State state) {
        states.put(idOf(task), state);
        task.getNode().setDownload_status(state.code);
        try {
            task.getNode().updateStatusInDB(state.code);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "save status: " + e);
        }
    }

    private static State stateOf(MCDownloadTask task) {
        String id = idOf(task);
        return id == null ? null : states.get(id);
    }

    private static State stateOf(MCDownloadVideoNode node) {
        int status = node.getDownload_status();
        if (status == State.DOWNLOADED.code || node.isDownloadOver()) {
            return State.DOWNLOADED;
        } else if (status == State.PAUSED.code) {
            return State.PAUSED;
        }
        return status == State.DOWNLOADING.code ? State.DOWNLOADING : State.WAITING;
    }

    private static String idOf(MCDownloadTask task) {
        return task == null || task.getNode() == null ? null : task.getNode().getSectionId();
    }

    private static void saveLocalPath(MCDownloadVideoNode node) {
        if (node.getNodeType() == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE || TextUtils.isEmpty(node.getTaskId())) {
            return;
        }
        try {
            DownloadService service = MCDownloadHelper.getInstance();
            String path = service == null ? null : service.getHttpFilePath(service.getDownloadTaskById(node.getTaskId()));
            if (!TextUtils.isEmpty(path)) {
                node.setLocalPath(path);
                ContentValues values = new ContentValues();
                values.put("localPath", path);
                VideoConfig.mContext.getContentResolver().update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                        values, "sectionId=?", new String[]{node.getSectionId()});
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "save localPath: " + e);
        }
    }

    /** Puts a task for each downloadinfo row not queued yet; false while that cannot be done. */
    private static boolean restore() {
        Context context = VideoConfig.mContext;
        // Loading MCDownloadTask binds the engine and opens the database through the main
        // activity, and fails for good without it.
        if (context == null || BaseConstants.mainActivity == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                DBCommon.DownloadColumns.projects, null, null, null)) {
            while (c != null && c.moveToNext()) {
                MCDownloadVideoNode node = readNode(context, c);
                String id = node.getSectionId();
                if (TextUtils.isEmpty(id) || mDownloadTasks.containsKey(id)) {
                    continue;
                }
                if (node.getNodeType() == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                    // So that execute() and the engine listener use this node's own tasks.
                    node.taskIdList.addAll(sfpTaskIds(resolver, id));
                }
                MCDownloadTask task = new MCDownloadTask(node);
                task.setListener(RESTORED_LISTENER);
                mDownloadTasks.put(id, task);
                states.put(id, stateOf(node));
            }
            return c != null;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "restore: " + e);
            return false;
        }
    }

    /** The engine task ids kept in the sfpdownloadinfo rows of this parent. */
    private static List<String> sfpTaskIds(ContentResolver resolver, String parentId) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = resolver.query(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO,
                new String[]{"videoTaskId", "screenTaskId", "subtitleTaskId", "xmlTaskId", "thumb", "file_pic"},
                "parentid=?", new String[]{parentId}, null)) {
            while (c != null && c.moveToNext()) {
                for (int i = 0; i < 4; i++) {
                    addId(ids, c.getString(i));
                }
                List<ThumbModel> thumbs = DataFactory.jsonToArrayList(c.getString(4), ThumbModel.class);
                for (int i = 0; thumbs != null && i < thumbs.size(); i++) {
                    addId(ids, thumbs.get(i).getThumb_url());
                }
                List<FilePicModel> pics = DataFactory.jsonToArrayList(c.getString(5), FilePicModel.class);
                for (int i = 0; pics != null && i < pics.size(); i++) {
                    addId(ids, pics.get(i).getFilePic_url());
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "sfp task ids: " + e);
        }
        return ids;
    }

    private static void addId(List<String> ids, String id) {
        if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
            ids.add(id);
        }
    }
}
