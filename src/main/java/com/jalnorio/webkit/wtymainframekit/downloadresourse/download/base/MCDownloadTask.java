/*
 * Wraps one download node as a queued unit and drives its engine tasks through MCDownloadHelper.
 * execute creates new tasks or looks up existing ones, writes their ids into content-provider
 * tables keyed by section id, and starts them. Tasks start only when the memory preference is on
 * and either wifi is connected or the continue switch equals 2; otherwise the node is cancelled
 * and its row is marked. Nodes with an empty downloadUrl fan out into many tasks per part, and
 * getTaskFromDB reads those task ids back from the sfpdownloadinfo table for cancel and startTask.
 * run only reports to the listener and hands finished nodes to MCDownloadQueue, and several lists
 * and the database handle are static, so all instances share them.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import static com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadNodeType;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载包装类
 */

public class MCDownloadTask implements Runnable {
    /**
     * Copied from node.nodeType by the one- and two-argument constructors; the three-argument
     * constructor leaves it null unless setTaskType is called later.
     */
    private MCDownloadNodeType taskType;

    /**
     * Delegates with no model list and no listener, then records the node's type.
     */
    public MCDownloadTask(MCDownloadVideoNode node) {
        this(node, null, null);
        taskType = node.nodeType;
    }

    /**
     * Stores totalModelList itself after delegating, because the three-argument constructor does
     * not assign that argument.
     */
    public MCDownloadTask(MCDownloadVideoNode node, List<List<MCXmlSectionModel>> totalModelList) {
        this(node, totalModelList, null);
        taskType = node.nodeType;
        this.totalModelList = totalModelList;
    }

    /**
     * Sets only node and listener, so totalModelList keeps its field initializer (an empty list)
     * and taskType stays null.
     */
    public MCDownloadTask(MCDownloadVideoNode node,
                          List<List<MCXmlSectionModel>> totalModelList,
                          MCDownloadListener listener) {
        this.node = node;
        this.listener = listener;

    }

    private static String TAG = MCDownloadTask.class.getSimpleName();

    /**
     * Set by cancel, reset at the start of every execute, and read through isCancelled.
     */
    private boolean isCanceled = false;

    private MCDownloadListener listener;

    private MCDownloadVideoNode node;
    /**
     * downloadTask and resDownloadBean belong to this task. downloadTaskList is static, shared by
     * all instances, and each execute overwrites it.
     */
    public DownloadTask downloadTask;
    public ResDownloadBean resDownloadBean;
    public static List<DownloadTask> downloadTaskList = new ArrayList<>();

    /**
     * getTaskFromDB refills the shared downloadTasks list from the table for a node that has no
     * download URL, and the loop below reads that list. For any other node type the call only
     * clears the list and opens the database if needed.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        //停止整个节点下所有的任务
        getTaskFromDB(node);
        if (node.getNodeType() != MC_SFP_TYPE) {
            // The engine task this task's execute created or looked up.
            MCDownloadHelper.getInstance().stopTask(downloadTask);
        } else {
            // Stops each task found in the sfpdownloadinfo rows whose parentid equals this node's
            // section id.
            if (downloadTasks != null && downloadTasks.size() > 0) {
                for (int i = 0; i < downloadTasks.size(); i++) {
                    MCDownloadHelper.getInstance().stopTask(downloadTasks.get(i));
                }
            }
        }
        // Set after the stop calls whether or not any task was found.
        isCanceled = true;
    }

    /**
     * Uses the same gate as execute: the MEMORY preference (default true) plus wifi, or a
     * CONTINUE_SWITCH value of 2 (default 0). When the gate fails, the node is cancelled instead.
     * Nodes with no download URL start the tasks read from the table, not the ones held in
     * downloadTaskList.
     */
    public void startTask(boolean checkMemory) {
        if (SharedPreferencesUtil.getBooleanData(VideoConfig.mContext, VideoConfig.MEMORY, true)
                && (MCNetwork.isWifiContected(VideoConfig.mContext)
                || (SharedPreferencesUtil.getIntData(VideoConfig.mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2))) {
            if (node.getNodeType() != MC_SFP_TYPE) {
                MCDownloadHelper.getInstance().startTask(downloadTask);
            } else {
                // Each getTaskFromDB call reruns the query, then clears and refills the same
                // static list, so every call here returns that one list freshly re-read from the
                // table.
                if (getTaskFromDB(node) != null && getTaskFromDB(node).size() > 0) {
                    for (int i = 0; i < getTaskFromDB(node).size(); i++) {
                        MCDownloadHelper.getInstance().startTask(getTaskFromDB(node).get(i));
                    }
                }
            }
        } else {
            cancel(true);
        }
    }

    /**
     * Opened lazily on the first getTaskFromDB call, using BaseConstants.mainActivity as the
     * context, and then kept for the life of the class.
     */
    static DBOpenHelper openHelper;
    private static SQLiteDatabase db;

    /**
     * Static and shared by all instances; when it is non-empty, execute names a node that has a
     * download URL after the last path segment of the first model's xml path.
     */
    public static List<MCXmlSectionModel> modelList = new ArrayList<MCXmlSectionModel>();
    /**
     * One inner list per part. Index i also selects resDownloadBean.getResourceAddress().get(i),
     * whose id picks the table row that the part's task ids are written into.
     */
    public List<List<MCXmlSectionModel>> totalModelList = new ArrayList<List<MCXmlSectionModel>>();
    /**
     * Static buffers for the file and thumbnail task ids of the part being built, emptied at the
     * start of each part.
     */
    public static List<FilePicModel> pic_list = new ArrayList<FilePicModel>();
    public static List<ThumbModel> thumb_list = new ArrayList<ThumbModel>();

    /**
     * Returns the shared downloadTasks list itself, cleared on every call, never a new list. For a
     * node whose type is the one with no download URL, each row with a matching parentid adds four
     * lookups (video, screen, subtitle, xml), then one per thumb entry and one per file pic entry
     * in that row's JSON. For example, a row holding 2 thumbs and 3 file pics adds 4 + 2 + 3 = 9
     * entries. Any other type, or a null type, yields an empty list.
     */
    public static List<DownloadTask> getTaskFromDB(MCDownloadVideoNode node) {

        if (openHelper == null) {
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        }
        if (db == null) {
            db = openHelper.getWritableDatabase();
        }
        downloadTasks.clear();
        if (node.nodeType != null) {
            if (node.nodeType == MC_SFP_TYPE) {
                String videoTaskId = "";
                String screenTaskId = "";
                String subtitleTaskId = "";
                String xmlTaskId = "";
                // The single query argument is the node's section id, matched against parentid, so
                // every part row under this node is read.
                String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,file_pic,thumb from sfpdownloadinfo" + " where parentid=?";
                Cursor c = db.rawQuery(sql, new String[]{node.getSectionId()});
                try {
                    while (c.moveToNext()) {
                        videoTaskId = c.getString(c.getColumnIndex("videoTaskId"));
                        screenTaskId = c.getString(c.getColumnIndex("screenTaskId"));
                        subtitleTaskId = c.getString(c.getColumnIndex("subtitleTaskId"));
                        xmlTaskId = c.getString(c.getColumnIndex("xmlTaskId"));
                        // Each entry is whatever getDownloadTaskById returns for the stored id;
                        // nothing here filters the results.
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));
                        String thumb_str = c.getString(c.getColumnIndex("thumb"));
                        List<ThumbModel> temp_list = DataFactory.jsonToArrayList(thumb_str, ThumbModel.class);
                        if (temp_list != null && temp_list.size() > 0) {
                            for (int i = 0; i < temp_list.size(); i++) {
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(temp_list.get(i).getThumb_url()));
                            }
                        }
                        String file_pic_str = c.getString(c.getColumnIndex("file_pic"));
                        // This local list hides the static pic_list field, so the static buffer
                        // used by execute is not touched here.
                        List<FilePicModel> pic_list = DataFactory.jsonToArrayList(file_pic_str, FilePicModel.class);
                        if (pic_list != null && pic_list.size() > 0) {
                            for (int i = 0; i < pic_list.size(); i++) {
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(pic_list.get(i).getFilePic_url()));
                            }
                        }


                    }
                } catch (
                        Exception e
                        )

                {
                    // A failure partway through a row, such as bad JSON or a missing column,
                    // leaves the entries added so far in the list; the cursor is still closed by
                    // the finally block.
                    e.printStackTrace();
                } finally

                {
                    c.close();
                }

            }
        }

        return downloadTasks;

    }

    /**
     * The branch for nodes with no download URL reads resDownloadBean.getResourceAddress().get(i)
     * for each part while building new tasks, so this must be called before such an execute.
     */
    public void setModel(ResDownloadBean resDownloadBean) {
        this.resDownloadBean = resDownloadBean;
    }


    /**
     * Two tasks match when their nodes are equal; otherwise the result falls back to Object
     * identity.
     */
    public boolean equals(Object o) {
        if (!(o instanceof MCDownloadTask)) {
            return false;
        }

        MCDownloadTask other = (MCDownloadTask) o;
        if (other.node.equals(this.node)) {
            return true;
        }

        return super.equals(o);
    }

    /**
     * Takes the branch for nodes with no download URL when node.downloadUrl is empty, and the
     * single-task branch otherwise.
     */
    public void execute() {
        isCanceled = false;
        if (TextUtils.isEmpty(this.node.downloadUrl)) {
            //SFP类型
            try {
                // When the node already holds task ids from an earlier run, each one is looked up
                // again instead of adding new tasks. The static downloadTaskList is cleared first,
                // so it holds only this node's tasks.
                if (getNode().taskIdList.size() != 0) {
                    downloadTaskList.clear();
                /*
                    获取列表
                 */
                    for (int j = 0; j < getNode().taskIdList.size(); j++) {
                        downloadTaskList.add(MCDownloadHelper.getInstance().getDownloadTaskById(getNode().taskIdList.get(j)));
                    }
                }else {
                    downloadTaskList.clear();
                // For part i, each model can yield up to six tasks: video, screen, file,
                // thumbnail, subtitle and xml. Video and screen URLs ending in "json" go to
                // addVideoSegTask, and the rest go to addHttpTask. Each new id is appended to
                // node.taskIdList, so the next execute takes the lookup branch above.
                if (totalModelList != null && totalModelList.size() > 0) {
                    for (int i = 0; i < totalModelList.size(); i++) {
                        //每一段
                        List<MCXmlSectionModel> tempList = totalModelList.get(i);
                        // Reset per part so that the counts compared with file_count and
                        // thumb_count start at zero.
                        pic_list.clear();
                        thumb_list.clear();
                        if (tempList.size() > 0) {
                            for (int j = 0; j < tempList.size(); j++) {
                                if (!TextUtils.isEmpty(tempList.get(j).getVideoUrl())) {
                                    DownloadTask task;
                                    if (tempList.get(j).getVideoUrl().endsWith("json")) {
                                        //视频解析地址
                                        task = MCDownloadHelper.getInstance().addVideoSegTask(tempList.get(j).getVideoUrl());
                                    } else {
                                        task = MCDownloadHelper.getInstance().addHttpTask(tempList.get(j).getVideoUrl());
                                    }
                                    if (task != null) {
                                        getNode().taskIdList.add(task.getId());
                                    }
                                    downloadTaskList.add(task);
                                    ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put("videoTaskId", task.getId());
                                    // The row is the one whose sectionId equals part i's resource
                                    // address id. If a part holds several video URLs, each update
                                    // overwrites the same column, so the last id stays.
                                    resolver.update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, values,
                                            "sectionId=?", new String[]{String.valueOf(resDownloadBean.getResourceAddress().get(i).getId())});
                                }
                                if (!TextUtils.isEmpty(tempList.get(j).getScreenUrl())) {
                                    DownloadTask task;
                                    if (tempList.get(j).getScreenUrl().endsWith("json")) {
                                        //屏幕解析地址
                                        task = MCDownloadHelper.getInstance().addVideoSegTask(tempList.get(j).getScreenUrl());
                                    } else {
                                        task = MCDownloadHelper.getInstance().addHttpTask(tempList.get(j).getScreenUrl());
                                    }
                                    if (task != null) {
                                        getNode().taskIdList.add(task.getId());
                                    }
                                    downloadTaskList.add(task);
                                    ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put("screenTaskId", task.getId());
                                    resolver.update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, values,
                                            "sectionId=?", new String[]{String.valueOf(resDownloadBean.getResourceAddress().get(i).getId())});
                                }
                                if (!TextUtils.isEmpty(tempList.get(j).file)) {
                                    DownloadTask downloadTask = MCDownloadHelper.getInstance().addHttpTask(tempList.get(j).file);
                                    if (downloadTask != null) {
                                        getNode().taskIdList.add(downloadTask.getId());
                                    }
                                    ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    FilePicModel model = new FilePicModel();
                                    model.setPic_url(downloadTask.getId());
                                    pic_list.add(model);
                                    // pic_list is static and cleared at each part. Its JSON is
                                    // written when the count reaches the part's file_count, kept
                                    // on its first (main) model, and then it is cleared. With
                                    // file_count 3, the third file writes an array of three task
                                    // ids.
                                    if (pic_list.size() == tempList.get(0).file_count) {
                                        String pic_str = DataFactory.objToJson(pic_list);
                                        values.put("file_pic", pic_str);
                                        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, values,
                                                "sectionId=?", new String[]{String.valueOf(resDownloadBean.getResourceAddress().get(i).getId())});
                                        pic_list.clear();
                                    }
                                    downloadTaskList.add(downloadTask);
                                }
                                if (!TextUtils.isEmpty(tempList.get(j).getThumbImage())) {
                                    DownloadTask downloadTask = MCDownloadHelper.getInstance().addHttpTask(tempList.get(j).getThumbImage());
                                    if (downloadTask != null) {
                                        getNode().taskIdList.add(downloadTask.getId());
                                    }
                                    ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    ThumbModel model = new ThumbModel();
                                    model.setThumb_url(downloadTask.getId());
                                    thumb_list.add(model);
                                    // Works like the file pics but compares against thumb_count
                                    // from the part's first model. With thumb_count 2, the second
                                    // thumbnail writes a JSON array of two task ids to the thumb
                                    // column.
                                    if (thumb_list.size() == tempList.get(0).thumb_count) {
                                        String thumb_str = DataFactory.objToJson(thumb_list);
                                        values.put("thumb", thumb_str);
                                        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, values,
                                                "sectionId=?", new String[]{String.valueOf(resDownloadBean.getResourceAddress().get(i).getId())});
                                        thumb_list.clear();
                                    }
                                    downloadTaskList.add(downloadTask);
                                }
                                if (!TextUtils.isEmpty(tempList.get(j).getSubtitlePath())) {
                                    DownloadTask downloadTask = MCDownloadHelper.getInstance().addHttpTask(tempList.get(j).getSubtitlePath());
                                    if (downloadTask != null) {
                                        getNode().taskIdList.add(downloadTask.getId());
                                    }
                                    ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    // The subtitle and xml ids each go straight into their own
                                    // column of the part's row, with no batching.
                                    values.put("subtitleTaskId", downloadTask.getId());
                                    resolver.update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, values,
                                            "sectionId=?", new String[]{String.valueOf(resDownloadBean.getResourceAddress().get(i).getId())});
                                    downloadTaskList.add(downloadTask);
                                }

                                if (!TextUtils.isEmpty(tempList.get(j).getXmlPath())) {
                                    DownloadTask downloadTask = MCDownloadHelper.getInstance().addHttpTask(tempList.get(j).getXmlPath());
                                    if (downloadTask != null) {
                                        getNode().taskIdList.add(downloadTask.getId());
                                    }
                                    ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put("xmlTaskId", downloadTask.getId());
                                    resolver.update(DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO, values,
                                            "sectionId=?", new String[]{String.valueOf(resDownloadBean.getResourceAddress().get(i).getId())});
                                    downloadTaskList.add(downloadTask);
                                }
                                // The node receives a reference to the static list itself, so a
                                // later clear of downloadTaskList also empties what the node sees.
                                node.downloadTaskList= downloadTaskList;
                            }
                        }
                    }
                }}
            } catch (Exception e) {
                // Any exception ends building for all remaining parts and models; the tasks added
                // before it stay in the list and are started below.
                LogUtil.e(e.toString());
                LogUtil.e("======添加失败=======" + e.toString());
            }
            // Falls back to the table when nothing was built or when the first entry is null.
            // After this, downloadTaskList refers to the shared downloadTasks list.
            if (downloadTaskList == null || downloadTaskList.size() == 0
                    || (downloadTaskList != null && downloadTaskList.size() > 0 && downloadTaskList.get(0) == null)) {

                downloadTaskList = getTaskFromDB(node);
            }
            try {

                if (MCDownloadHelper.getInstance() != null && downloadTaskList != null) {
                    if (TextUtils.isEmpty(getNode().getFilename())) {
                        try {
                            String[] strs = getNode().filename.split("/");
                            getNode().setFilename(strs[strs.length - 1]);
                        } catch (Exception e) {

                        }
                    }
                    if (downloadTaskList != null && downloadTaskList.size() > 0) {
                        for (int i = 0; i < downloadTaskList.size(); i++) {
                            // The gate is checked again for each task. When it fails, cancel stops
                            // the node's tasks and download_status is set to 1 unless the node is
                            // already in the downloaded state, and this repeats for every
                            // remaining entry.
                            if (SharedPreferencesUtil.getBooleanData(VideoConfig.mContext, VideoConfig.MEMORY, true)
                                    && (MCNetwork.isWifiContected(VideoConfig.mContext)
                                    || (SharedPreferencesUtil.getIntData(VideoConfig.mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2))) {
                                MCDownloadHelper.getInstance().startTask(downloadTaskList.get(i));
                            } else {
                                cancel(true);
                                if (downloadTaskList != null) {
                                    if (getNode().getDownload_status() != MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED)) {
                                        updataColumnsById();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while starting is handled the same way as a failed gate: cancel,
                // then mark the row.
                cancel(true);
                updataColumnsById();
            }
        } else {
            //非SFP类型
            try {
                // An empty taskId means the first run for this node. The ".json" suffix, which
                // includes the dot unlike the per-part check, selects a segmented video task. The
                // new id is kept on the node and written to the TASK_ID column of the downloadinfo
                // row for the node's section id.
                if (TextUtils.isEmpty(getNode().taskId)) {
                    if (this.node.downloadUrl.endsWith(".json")) {
                        downloadTask = MCDownloadHelper.getInstance().addVideoSegTask(this.node.downloadUrl);
                    } else {
                        downloadTask = MCDownloadHelper.getInstance().addHttpTask(this.node.downloadUrl);
                    }

                    // An address the engine cannot take gives a task without id.
                    if (TextUtils.isEmpty(downloadTask.getId())) {
                        if (listener != null) {
                            listener.errorDownload(this.node, "添加下载失败");
                        }
                    } else {
                        getNode().taskId = downloadTask.getId();
                        ContentResolver resolver = VideoConfig.mContext.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("TASK_ID", downloadTask.getId());
                        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values,
                                "sectionId=?", new String[]{String.valueOf(this.node.getSectionId())});
                    }

                } else {
                    // On later runs the existing engine task is reused by its stored id, so no
                    // duplicate is added.
                    downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(getNode().taskId);
                }
            } catch (Exception e) {
                LogUtil.e(e.toString());
                LogUtil.e("======添加失败=======" + e.toString());
            }
            if (modelList != null && modelList.size() > 0) {
                // Reads the shared static modelList, not anything owned by this node.
                String strs[] = modelList.get(0).getXmlPath().split("/");
                getNode().setFilename(strs[strs.length - 1]);
            }

            try {

                if (MCDownloadHelper.getInstance() != null && downloadTask != null) {
                    if (SharedPreferencesUtil.getBooleanData(VideoConfig.mContext, VideoConfig.MEMORY, true)
                            && (MCNetwork.isWifiContected(VideoConfig.mContext)
                            || (SharedPreferencesUtil.getIntData(VideoConfig.mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2))) {

                        MCDownloadHelper.getInstance().startTask(downloadTask);

                    } else {
                        cancel(true);
                        if (downloadTask != null) {
                            // The status write is skipped when the engine reports the task as
                            // Completed, so a finished download is not marked.
                            if (downloadTask.getState() != DownloadState.Completed) {
                                updataColumnsById();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                cancel(true);
                updataColumnsById();
            }
        }
    }

    /**
     * Sets download_status to 1 on the downloadinfo row whose sectionId is the node's; both
     * branches of execute use this same table.
     */
    private void updataColumnsById() {
        ContentResolver resolver = VideoConfig.mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("download_status", 1);
        resolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values,
                "sectionId=?", new String[]{String.valueOf(node.getSectionId())});
    }

    /**
     * Downloads nothing. It always sends preDownload, and only when node.isDownloadOver() is true
     * does it send finishDownload and remove this task through MCDownloadQueue.completeTask.
     */
    @Override
    public void run() {
        if (listener != null) {
            listener.preDownload(node);
        }

        if (listener != null && node.isDownloadOver()) {
            listener.finishDownload(node);
        }

        if (node.isDownloadOver()) {
            MCDownloadQueue.getInstance().completeTask(this);
        }
    }

    static {
        // Creates the helper singleton when the class loads, before any instance builds or looks
        // up tasks.
        MCDownloadHelper.getInstance();
    }


    public MCDownloadListener getListener() {
        return listener;
    }

    public MCDownloadVideoNode getNode() {
        return node;
    }

    public boolean isCancelled() {
        return isCanceled;
    }


    /**
     * Reports progress to the listener's updateProcess with this task's node; with no listener
     * set, the call has no effect.
     */
    public void onTaskProgressUpdate(Integer value) {
        if (listener != null) {
            listener.updateProcess(node);
        }
    }

    public void setListener(MCDownloadListener listener) {
        this.listener = listener;
    }


    /**
     * cancel, startTask, execute and run all read the current node. taskType is not updated here,
     * so it keeps the type of the node passed to the constructor.
     */
    public void setNode(MCDownloadVideoNode node) {
        this.node = node;
    }

    public MCDownloadNodeType getTaskType() {
        return taskType;
    }

    public void setTaskType(MCDownloadNodeType taskType) {
        this.taskType = taskType;
    }

    /**
     * The one list that getTaskFromDB clears and returns, shared by all instances. Any caller
     * still holding it will see its contents change at the next getTaskFromDB call.
     */
    private static List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
}
