/*
 * Connects to a bound download service and turns its per-file download tasks into sizes and one
 * state for each queued video node. bindService starts an asynchronous bind. When it connects, the
 * service is configured, every task is started, a listener is registered and any waiting callback
 * runs. The listener maps each service event back to an MCDownloadTask from MCDownloadQueue. It
 * then refreshes that node's sizes from the download records and the service's tasks, writes them
 * to the node's store and passes the result to the task's listener. The service handle, listener,
 * database handle and an id list are all static, so every caller shares them.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.NFDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MCDownloadHelper {

    public static String TAG = "MCDownloadHelper";

    /**
     * Set only when the connection arrives and left as is on disconnect; getInstance returns it,
     * so it is null until the first bind completes.
     */
    public static DownloadService mService;

    /**
     * True from onServiceConnected until onServiceDisconnected; initWithCallBack uses it to choose
     * between binding and calling back at once.
     */
    public static boolean isBind = false;

    /** A bind is asked for and its connection has not arrived yet. */
    private static boolean binding = false;

    /**
     * Holds at most one pending callback; a second initWithCallBack call while a bind is pending
     * replaces it, so only the latest caller is called back.
     */
    private static AfterBindCallBack callBack;

    /**
     * Rebuilt by initListener on each bindService call that gets past the pending check, and added
     * to the service inside onServiceConnected.
     */
    private static DownloadService.Listener mListener;

    /**
     * Shared result list of getDownloadTaskIdFromDB; each call clears and refills it, so a list a
     * caller still holds changes on the next call.
     */
    public static List<String> downloadTaskId = new ArrayList<>();

    static MCDownloadTask task;

    /**
     * Both are created lazily in getInstance from the main activity; db is only assigned there, so
     * getInstance must have run before the size and id queries below use it.
     */
    static DBOpenHelper openHelper;
    private static SQLiteDatabase db;

    /**
     * Called once the service is bound, either at once from initWithCallBack or later from
     * onServiceConnected.
     */
    public interface AfterBindCallBack {

        void afterBind();
    }

    /**
     * If the service is already bound, the callback runs now. Otherwise it runs on the next
     * connection.
     */
    public static void initWithCallBack(AfterBindCallBack bindCallBack) {
        // Stored before binding so onServiceConnected can find it; on the already-bound path it is
        // cleared before it runs, so it fires only once.
        callBack = bindCallBack;
        if (!isBind) {
            bindService();
        } else if (bindCallBack != null) {
            callBack = null;
            bindCallBack.afterBind();
        }
    }

    /**
     * Binding is asynchronous, so this returns null until the connection arrives. Calls made while
     * a bind is pending start no other.
     */
    public static DownloadService getInstance() {
        if (mService == null) {
            bindService();
        }

        // The database is opened here as a side effect even while the service is still null, so
        // the record queries can run before the bind finishes.
        if (openHelper == null) {
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        }
        if (db == null) {
            db = openHelper.getWritableDatabase();
        }

        return mService;
    }

    /**
     * 绑定服务
     * 在绑定成功后，回调afterBind
     */
    public static void bindService() {
        // Context.bindService returns whether the bind request was accepted; while that request is
        // outstanding, repeated calls return here instead of making a second connection.
        if (binding) {
            return;
        }
        // A fresh listener is built for this connection and added to the service once it connects.
        initListener();

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast assumes the binder handed back by NFDownloadService is a
                // DownloadService.ServiceBinder.
                DownloadService.ServiceBinder binder = (DownloadService.ServiceBinder) service;
                mService = binder.getService();
                isBind = true;
                // Clearing binding here lets a later bindService call go through again after a
                // disconnect.
                binding = false;

                // 设置最大同时下载数目
                mService.setMaxRunningTask(5);

                //开始下载
                mService.startAll();

                // 实现功能所必须的Listener，其中若progress变化,界面会需要响应
                mService.addListener(mListener);
                mService.setAllowsCellularAccess(true);
                // The listener is already added when the callback runs, so download events from
                // work the callback starts reach it.
                if (callBack != null) {
                    callBack.afterBind();
                }
                callBack = null;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only isBind is reset; mService keeps the old reference and binding is already
                // false, so the next initWithCallBack call binds again.
                isBind = false;
            }
        };
        Intent intent = new Intent(VideoConfig.mContext, NFDownloadService.class);
        // If the bind request is refused, binding stays false and onServiceConnected never runs,
        // so the next call tries again.
        binding = VideoConfig.mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sums the bytes already downloaded across the service tasks of the node, and replaces
     * node.downloadTasks with the tasks it looked up, which getDownloadStatus later reads.
     */
    public static long getDownloadSizeFromDB(MCDownloadVideoNode node) {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        long downloadSize = 0;

        // MC_SFP_TYPE nodes are made of several files recorded in sfpdownloadinfo rows keyed by
        // the node's section id; any other node maps to the one task named by node.taskId.
        if (node.nodeType != null && node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {

            String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,thumb,file_pic from sfpdownloadinfo"
                    + " where parentid=?";
            // The section id is passed as a bind argument, not joined into the SQL text.
            Cursor cursor = db.rawQuery(sql, new String[]{node.getSectionId()});

            if (cursor == null) {
                //exec query sql error
                return 0;
            }
            // Any exception while reading rows is swallowed; the tasks gathered up to that point
            // are still kept and summed.
            try {
                while (cursor.moveToNext()) {
                    String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                    String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                    String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                    String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                    // Video and xml ids are always looked up, screen and subtitle ids only when
                    // non-empty; a row with video, xml, subtitle, no screen, two thumbs and one
                    // picture adds six lookups. A lookup that finds no task adds null.
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));
                    if (!TextUtils.isEmpty(screenTaskId)) {
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));
                    }
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));
                    if (!TextUtils.isEmpty(subtitleTaskId)) {
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));
                    }

                    String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    // thumb and file_pic hold JSON arrays whose url fields are used as service
                    // task ids; a null or empty list adds nothing.
                    List<ThumbModel> list = DataFactory.jsonToArrayList(thumb, ThumbModel.class);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list.get(i).getThumb_url()));
                        }
                    }

                    String file_pic = cursor.getString(cursor.getColumnIndex("file_pic"));
                    List<FilePicModel> list_pic = DataFactory.jsonToArrayList(file_pic, FilePicModel.class);
                    if (list_pic != null && list_pic.size() > 0) {
                        for (int i = 0; i < list_pic.size(); i++) {
                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list_pic.get(i).getFilePic_url()));
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
            node.downloadTasks = downloadTasks;
        } else {
            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(node.taskId));
            node.downloadTasks = downloadTasks;
        }

        // Null entries stay in node.downloadTasks but are skipped here; for tasks with 100 and 50
        // bytes done plus one null, the result is 150.
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i) != null) {
                downloadSize = downloadSize + downloadTasks.get(i).getDownloadSize();
            }
        }

        return downloadSize;

    }

    /**
     * Same lookup as getDownloadSizeFromDB, but sums each task's total size instead of the bytes
     * done; it also replaces node.downloadTasks.
     */
    public static long getFileSizeFromDB(MCDownloadVideoNode node) {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        long fileSize = 0;

        if (node.nodeType != null && node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,thumb,file_pic from sfpdownloadinfo"
                    + " where parentid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{node.getSectionId()});

            if (cursor == null) {
                //exec query sql error
                return 0;
            }
            try {
                while (cursor.moveToNext()) {
                    String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                    String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                    String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                    String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));
                    if (!TextUtils.isEmpty(screenTaskId)) {
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));
                    }
                    if (!TextUtils.isEmpty(subtitleTaskId)) {
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));
                    }
                    // Subtitle is added before xml here, the reverse of getDownloadSizeFromDB,
                    // which does not change the sum.
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));

                    String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    List<ThumbModel> list = DataFactory.jsonToArrayList(thumb, ThumbModel.class);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list.get(i).getThumb_url()));
                        }
                    }

                    String file_pic = cursor.getString(cursor.getColumnIndex("file_pic"));
                    List<FilePicModel> list_pic = DataFactory.jsonToArrayList(file_pic, FilePicModel.class);
                    if (list_pic != null && list_pic.size() > 0) {
                        for (int i = 0; i < list_pic.size(); i++) {
                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list_pic.get(i).getFilePic_url()));
                        }
                    }
                }

            } catch (Exception e) {

            } finally {
                cursor.close();
            }
            node.downloadTasks = downloadTasks;
        } else {
            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(node.taskId));
            node.downloadTasks = downloadTasks;
        }

        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i) != null) {
                fileSize = fileSize + downloadTasks.get(i).getTotalSize();
            }


        }

        return fileSize;
    }

    /**
     * Returns the task ids of an SFP node's files in the shared downloadTaskId list; for any other
     * node type the list comes back empty, and a null cursor returns null.
     */
    public static List<String> getDownloadTaskIdFromDB(MCDownloadVideoNode node) {
        // Clearing first means the returned list holds only this node's ids, and it also empties
        // any earlier result a caller still holds.
        downloadTaskId.clear();
        if (node.nodeType != null && node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,thumb,file_pic from sfpdownloadinfo"
                    + " where parentid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{node.getSectionId()});

            if (cursor == null) {
                //exec query sql error
                return null;
            }
            try {
                while (cursor.moveToNext()) {
                    String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                    String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                    String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                    String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));

                    // Ids are read straight from the rows without the service, so this needs only
                    // the database; thumb and picture urls are added as ids just as the size
                    // methods look them up.
                    downloadTaskId.add(videoTaskId);
                    if (!TextUtils.isEmpty(subtitleTaskId)) {
                        downloadTaskId.add(subtitleTaskId);
                    }
                    downloadTaskId.add(xmlTaskId);
                    if (!TextUtils.isEmpty(screenTaskId)) {
                        downloadTaskId.add(screenTaskId);
                    }

                    String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    List<ThumbModel> list = DataFactory.jsonToArrayList(thumb, ThumbModel.class);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            downloadTaskId.add(list.get(i).getThumb_url());
                        }
                    }

                    String file_pic = cursor.getString(cursor.getColumnIndex("file_pic"));
                    List<FilePicModel> list_pic = DataFactory.jsonToArrayList(file_pic, FilePicModel.class);
                    if (list_pic != null && list_pic.size() > 0) {
                        for (int i = 0; i < list_pic.size(); i++) {
                            downloadTaskId.add(list_pic.get(i).getFilePic_url());
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }

        return downloadTaskId;

    }

    public static void clearDownloadTask() {
    }

    /**
     * Folds the states in node.downloadTasks into one state, so it reflects whatever list the last
     * size refresh stored.
     */
    public static DownloadState getDownloadStatus(MCDownloadVideoNode node) {

        int errorcount = 0;
        int stopcount = 0;
        int downloadingcount = 0;
        int waitingcount = 0;
        int finishcount = 0;
        if (node != null && node.downloadTasks.size() > 0) {
            for (int i = 0; i < node.downloadTasks.size(); i++) {
                // A task the service could not find makes the whole node Waiting before any other
                // state is counted.
                if (null == node.downloadTasks.get(i)) {
                    return DownloadState.Waiting;
                }
                // Image and subtitle files, judged by the url ending, count as finished whatever
                // their state, so they never hold the node in Running or Error.
                if (node.downloadTasks.get(i).getUrl().endsWith("jpg") ||
                        node.downloadTasks.get(i).getUrl().endsWith("png") ||
                        node.downloadTasks.get(i).getUrl().endsWith("srt")) {
                    finishcount++;
                } else {
                    if (node.downloadTasks.get(i).getState() == DownloadState.Error) {
                        LogUtil.e("DCNK", "count---" + node.downloadTasks.get(i).getUrl());
                        errorcount++;
                        // The first error ends the count; later tasks are not looked at.
                        break;
                    } else if (node.downloadTasks.get(i).getState() == DownloadState.Stopped) {
                        stopcount++;
                    } else if (node.downloadTasks.get(i).getState() == DownloadState.Running) {
                        downloadingcount++;
                    } else if (node.downloadTasks.get(i).getState() == DownloadState.Waiting) {
                        waitingcount++;
                    } else {
                        finishcount++;
                    }
                }
            }
        }
        // The counts are joined with no separator; running 1, error 0, stopped 0, waiting 2 and
        // finished 3 log as "count---10023".
        LogUtil.e("DCNK", "count---" + downloadingcount + errorcount + stopcount + waitingcount + finishcount);
        // Precedence is Error, then Stopped, Running, Waiting; for [video Running, xml Stopped,
        // thumb.jpg Error] the thumb counts as finished and the result is Stopped.
        if (errorcount != 0) {
            return DownloadState.Error;
        } else if (stopcount != 0) {
            return DownloadState.Stopped;
        } else if (downloadingcount != 0) {
            return DownloadState.Running;
        } else if (waitingcount != 0) {
            return DownloadState.Waiting;
        } else if (node != null && node.downloadTasks.size() > 0 && node.downloadTasks.size() == finishcount) {
            return DownloadState.Completed;
        }
        return DownloadState.Running;
    }

    /**
     * Each callback looks up the queued task that owns the service task; an event with no queued
     * owner reaches the helpers with a null task, and they do nothing with it.
     */
    public static void initListener() {
        mListener = new DownloadService.Listener() {

            @Override
            public void onDownloadStateChanged(DownloadTask downloadTask) {
                MCDownloadTask task = getMatchTask(downloadTask);
                // The state comes from node.downloadTasks as last stored by a size refresh, not
                // from the changed task alone.
                DownloadState status = getDownloadStatus(task != null ? task.getNode() : null);
                updateDownloadState(task, status);
                if (task != null && task.getNode().getNodeType() != MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                }
                // Once every file counts as finished, the node's sizes are refreshed and stored,
                // and the download manager is told.
                if (getDownloadStatus(task != null ? task.getNode() : null) == DownloadState.Completed && task != null) {
                    if (task.getNode().nodeType != null
                            && task.getNode().nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                        task.getNode().setDownloadSize(MCDownloadHelper.getDownloadSizeFromDB(task.getNode()));
                        task.getNode().setFileSize(MCDownloadHelper.getFileSizeFromDB(task.getNode()));
                        task.getNode().updateVideoNodeInDB();
                    } else {
                        // For non-SFP nodes both fields are set from getDownloadSizeFromDB, so the
                        // stored file size equals the bytes downloaded.
                        task.getNode().setDownloadSize(MCDownloadHelper.getDownloadSizeFromDB(task.getNode()));
                        task.getNode().setFileSize(MCDownloadHelper.getDownloadSizeFromDB(task.getNode()));
                        task.getNode().updateVideoNodeInDB();
                    }
                    DownloadManager.getInstance(VideoConfig.mContext).noticeIsDownloaded();
                }
            }

            @Override
            public void onProgress(DownloadTask downloadTask) {
                // Each progress event re-reads every file of the owning node, not just the one
                // that moved.
                MCDownloadTask task = getMatchTask(downloadTask);
                updateDownloadInfo(task);
            }

            @Override
            public void onTaskListChanged() {

            }
        };
    }

    private static void updateDownloadInfo(MCDownloadTask task) {
        if (task != null) {
            task.getNode().setDownloadSize(MCDownloadHelper.getDownloadSizeFromDB(task.getNode()));
            // The log line runs the full lookup a second time.
            LogUtil.e("ERHJK", "updateDownloadInfo------------" + MCDownloadHelper.getDownloadSizeFromDB(task.getNode()));
            task.getNode().setFileSize(MCDownloadHelper.getFileSizeFromDB(task.getNode()));
            task.getNode().updateVideoNodeInDB();
            // Every progress event marks the node as downloading in its store.
            task.getNode().updateStatusInDB(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
            if (task.getListener() != null) {
                task.getListener().updateProcess(task.getNode());
            }
        }
    }

    /**
     * Finds the queued task whose node owns the given service task id, or returns null.
     */
    private static MCDownloadTask getMatchTask(DownloadTask downloadTask) {
        MCDownloadTask result = null;
        Map<String, MCDownloadTask> mDownloadTasks = MCDownloadQueue.mDownloadTasks;
        for (String sectionId : mDownloadTasks.keySet()) {
            MCDownloadTask task = mDownloadTasks.get(sectionId);
            // Nodes without a single taskId match through taskIdList; an SFP node whose taskIdList
            // is empty matches through ids read from its sfpdownloadinfo rows.
            if (task.getNode().taskId == null) {
                if (task.getNode() != null && task.getNode().taskIdList != null && task.getNode().taskIdList.size() > 0) {
                    for (int i = 0; i < task.getNode().taskIdList.size(); i++) {
                        if (downloadTask.getId().equals(task.getNode().taskIdList.get(i))) {
                            // This break leaves only the inner loop, so the scan goes on and a
                            // later matching queue entry replaces the result; a match on taskId
                            // stops the scan at once.
                            result = task;
                            break;
                        }
                    }
                } else if (task.getNode() != null && task.getNode().getNodeType() == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE &&
                        task.getNode().taskIdList != null && task.getNode().taskIdList.size() == 0) {
                    // The returned list is the shared downloadTaskId list, refilled for each SFP
                    // entry scanned.
                    List<String> downloadTaskIdList = MCDownloadHelper.getDownloadTaskIdFromDB(task.getNode());
                    if (downloadTaskIdList != null && downloadTaskIdList.size() > 0) {
                        for (int i = 0; i < downloadTaskIdList.size(); i++) {
                            if (downloadTask.getId().equals(downloadTaskIdList.get(i))) {
                                result = task;
                                break;
                            }
                        }
                    }
                }
            } else {
                if (task.getNode() != null && downloadTask.getId().equals(task.getNode().taskId)) {
                    result = task;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Maps the overall state to one listener call; states other than the four named, such as
     * Waiting, go to preDownload. A null task or listener makes this do nothing.
     */
    private static void updateDownloadState(MCDownloadTask task, DownloadState state) {
        if (task != null && task.getListener() != null) {
            if (state == DownloadState.Running) {
                task.getListener().updateProcess(task.getNode());
            } else if (state == DownloadState.Completed) {
                task.getListener().finishDownload(task.getNode());
            } else if (state == DownloadState.Stopped) {
                task.getListener().stopDownload(task.getNode());
                // A Stopped node also has its MCDownloadTask cancelled, with true passed to
                // cancel.
                task.cancel(true);
            } else if (state == DownloadState.Error) {
                task.getListener().errorDownload(task.getNode(), "下载失败!");
            } else {
                task.getListener().preDownload(task.getNode());
            }
        }
    }
}
