/*
 * Reads download records from the download-info content provider into one node per sectionId and
 * keeps the unfinished ones for the downloading screen. getDownloadingList fills list and then
 * calls getDownLoadFinish, which builds downLoadingList and has the activity show it or its empty
 * view. getDownLoadedSize sums the bytes downloaded across list. deleteAll removes the checked
 * nodes of downLoadingList. SFP nodes go through deleteTaskFromDB and getTaskFromDB, which read
 * sfpdownloadinfo through a static database handle that deleteTaskFromDB opens lazily.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;

import java.util.ArrayList;
import java.util.List;

public class DownloadingListModel extends BaseModel {


    /**
     * This is the controller cast to the downloading screen; every view callback goes through it.
     */
    private DownloadingActivity activity;
    /**
     * Stays null until getDownloadingList runs with a non-null context. getDownLoadFinish and
     * getDownLoadedSize dereference it, so they need that call first.
     */
    public List<MCDownloadVideoNode> list;
    /**
     * Stays null until getDownLoadFinish runs, and deleteAll iterates it, so the list must have
     * been loaded before deleteAll.
     */
    public List<MCDownloadVideoNode> downLoadingList;//正在下载
    private final MCDownloadQueue queue;
    /**
     * Only deleteTaskFromDB opens this handle; getTaskFromDB uses it without opening it.
     */
    private static SQLiteDatabase db;
    static DBOpenHelper openHelper;
    /**
     * getTaskFromDB clears and refills this buffer and returns it as is, so each call empties the
     * previous result.
     */
    private static List<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * The controller must be a DownloadingActivity, or the cast throws ClassCastException.
     */
    public DownloadingListModel(ControllerInterface controller) {
        super(controller);
        activity = (DownloadingActivity) controller;
        queue = MCDownloadQueue.getInstance();
    }

    /**
     * Queries the provider grouped by sectionId, builds one node per row into a fresh list, then
     * hands off to getDownLoadFinish. A null context returns at once, leaving list as it was.
     */
    public void getDownloadingList(final MCBaseDefine.MCDownloadNodeType downloadNodeType, final Context context) {
        Cursor cursor = null;

        if (context == null) return;
        list = new ArrayList<MCDownloadVideoNode>();
        try {

            /*
			 * Cursor query(Uri uri,String[] projection,String
			 * selection,String[] selectionArgs,String sortOrder)参数说明:
			 *
			 * uri:确定要查询的Provider projection:要查询的字段 selection:查询条件 selectionArgs:??
			 * sortOrder:排序方式
			 */
            String selection = null;
            if (downloadNodeType != null) {
                // The SFP and the combined type go through createSqlByType, which expands the
                // combined one to its three types. Every other non-null type matches its own value.
                if (downloadNodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE || downloadNodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
                    selection = createSqlByType(downloadNodeType) + "  ";
                } else {
                    selection = "type='" + downloadNodeType.value() + "'  ";
                }
            } else {
                // A null type gives an always-true condition, so the group-by suffix still follows
                // a valid expression.
                selection = "   1=1 ";
            }
            String siteCode = "";
            if (!TextUtils.isEmpty(siteCode)) {//siteCode不为空，查询当前站点下载中的
                selection = selection + " and site_code='" + siteCode + "' ";
            }
            // The group-by inside the selection gives one row per distinct sectionId.
            cursor = context.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, selection + "  group by sectionId ", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MCDownloadVideoNode video = new MCDownloadVideoNode(context);
                    video.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                    video.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                    video.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
                    video.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
                    video.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    video.setNodeType(MCBaseDefine.MCDownloadNodeType.initWithString(type));
                    video.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    video.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                    video.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                    video.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    video.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                    video.setDownloadSize(
                            cursor.getLong(cursor.getColumnIndex("downloadSize")));
                    video.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    video.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    // Nodes here also get download_status, which the finished-list loader does not
                    // read.
                    video.setDownload_status(cursor.getInt(cursor.getColumnIndex("download_status")));
                    list.add(video);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the network-error view is shown. If the cursor was never obtained the
            // method stops here. Otherwise the cursor is closed and the list-or-empty decision
            // below still runs.
            activity.netErrorUpdateView();
            if (cursor == null) {
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty result shows the empty view directly; otherwise getDownLoadFinish filters for
        // unfinished nodes.
        if (list.size() > 0) {
            getDownLoadFinish();
        } else {
            activity.emptyUpdateView();
        }
    }


    /**
     * Returns the OR of the SFP, video and SCORM conditions for the combined type. MC_SFP_TYPE,
     * the other type this class passes, takes the else branch and gives the SFP-only condition.
     */
    private String createSqlByType(MCBaseDefine.MCDownloadNodeType downloadNodeType) {

        String selection;
        if (downloadNodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
            selection = " (type='" + MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE.value() + "' or "
                    + "type = '" + MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE.value() + "' or " + "type = '" + MCBaseDefine.MCDownloadNodeType.MC_SCORM_TYPE.value() + "')  ";
        } else {
            selection = " type='" + MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE.value() + "' ";
        }
        return selection;
    }

    public void getDownLoadFinish() {
        // Keeps each node of list whose isDownloadOver is false, counting equal nodes once, then
        // shows the empty view if none are left or the list view otherwise.
        downLoadingList = new ArrayList<>();
        for (MCDownloadVideoNode node : list) {
            if (!node.isDownloadOver() && !downLoadingList.contains(node)) {
                downLoadingList.add(node);
            }
        }

        if (downLoadingList.size() == 0) {
            activity.emptyUpdateView();
        } else {
            // 刷新
            activity.updateView();
        }

    }

    //所有任务已下载大小之和
    public long getDownLoadedSize() {
        // Adds getDownloadSize over every node in list, finished or not. For example, nodes at 100
        // and 250 bytes give 350, and an empty list gives 0.
        long downloadSize = 0;
        if (list.size() == 0) {
            downloadSize = 0;
        } else {
            for (int i = 0; i < list.size(); i++) {
                downloadSize += list.get(i).getDownloadSize();
            }
        }
        return downloadSize;
    }


    /**
     * Opens the static helper and database on first use so that getTaskFromDB can query them. Each
     * non-null task it returns is fetched again by id and deleted through MCDownloadHelper.
     */
    public void deleteTaskFromDB(MCDownloadVideoNode downloadVideoNode) {

        if (openHelper == null) {
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        }
        if (db == null) {
            db = openHelper.getWritableDatabase();
        }
        List<DownloadTask> list = getTaskFromDB(downloadVideoNode);
        if (list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) != null) {
                    DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(list.get(j).getId());
                    MCDownloadHelper.getInstance().deleteTask(task);
                }

            }
        }
    }

    /**
     * Only SFP nodes produce tasks; other or null types return the cleared buffer. For each
     * sfpdownloadinfo row with parentid equal to the section id, it adds the video id, the
     * non-empty screen, xml and subtitle ids, and the ids taken from the thumb and file_pic JSON
     * arrays.
     */
    public static List<DownloadTask> getTaskFromDB(MCDownloadVideoNode downloadVideoNode) {
        downloadTasks.clear();
        if (downloadVideoNode.nodeType != null) {
            if (downloadVideoNode.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {

                String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,file_pic,thumb" +
                        " from sfpdownloadinfo where parentid=?";
                Cursor cursor = db.rawQuery(sql, new String[]{downloadVideoNode.getSectionId()});
                try {
                    while (cursor.moveToNext()) {
                        String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                        String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                        String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                        String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                        // The video id is looked up without an emptiness check, so an empty or
                        // null id still reaches getDownloadTaskById.
                        downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));
                        if (!TextUtils.isEmpty(screenTaskId)) {

                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));
                        }
                        if (!TextUtils.isEmpty(xmlTaskId)) {
                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));
                        }
                        if (!TextUtils.isEmpty(subtitleTaskId)) {

                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));
                        }
                        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                        List<ThumbModel> list = DataFactory.jsonToArrayList(thumb,ThumbModel.class);
                        if (list != null && list.size() > 0) {
                            for (int j = 0; j < list.size(); j++) {
                                // Each thumb_url parsed from the thumb JSON is passed to
                                // getDownloadTaskById as a task id.
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list.get(j).getThumb_url()));
                            }
                        }
                        String file_pic = cursor.getString(cursor.getColumnIndex("file_pic"));
                        List<FilePicModel> list_pic = DataFactory.jsonToArrayList(file_pic,FilePicModel.class);
                        if (list_pic != null && list_pic.size() > 0) {
                            for (int j = 0; j < list_pic.size(); j++) {
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list_pic.get(j).getFilePic_url()));
                            }
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    // An exception while reading is swallowed, so the tasks gathered so far are
                    // returned; the cursor is closed in every case.
                    cursor.close();
                }
            }
        }

        return downloadTasks;
    }


    /**
     * Splits the checked nodes of downLoadingList into non-SFP nodes, deleted through their own
     * task id, and SFP nodes, deleted through every task listed for the section in
     * sfpdownloadinfo.
     */
    public void deleteAll() {
        MCDownloadQueue queue = MCDownloadQueue.getInstance();
        List<MCDownloadVideoNode> deleteList = new ArrayList<>();
        List<MCDownloadVideoNode> sfpdeleteList = new ArrayList<>();
        for (MCDownloadVideoNode node : downLoadingList) {
            if (node.isChecked() && node.getNodeType() != MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                deleteList.add(node);
            } else {
                if (node.isChecked()) {
                    sfpdeleteList.add(node);
                }
            }
        }
        for (MCDownloadVideoNode node : deleteList) {
            try {
                DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                // The helper delete and the queue removal happen only when a task is found for the
                // node's id. The node still leaves downLoadingList below.
                if (task != null) {
                    MCDownloadHelper.getInstance().deleteTask(task);

                    queue.deleteTaskBySectionId(node.getSectionId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (MCDownloadVideoNode node : sfpdeleteList) {
            // Each node's failure is caught and printed, so the remaining SFP nodes are still
            // processed.
            try {
                deleteTaskFromDB(node);
                queue.deleteTaskBySectionId(node.getSectionId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every checked node is removed from downLoadingList whether its delete succeeded or not.
        // Unlike the finished model, list is left untouched here.
        downLoadingList.removeAll(deleteList);
        downLoadingList.removeAll(sfpdeleteList);
        if (downLoadingList.size() == 0) {
            activity.emptyUpdateView();
        }
    }

}
