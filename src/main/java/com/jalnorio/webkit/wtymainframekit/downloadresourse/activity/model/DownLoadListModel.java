/*
 * Reads download records from the download-info content provider into one node per sectionId and
 * works out which of them are finished, for the download-center screen. getAllDownloadCourse fills
 * list and then calls getDownLoadFinish, which fills downLoadedList by checking the shared
 * MCDownloadQueue and each node. Both methods end by having the activity show either its content
 * or its empty view. deleteAll removes the checked finished nodes. Non-SFP nodes are deleted
 * through their single task id. SFP nodes go through deleteTaskFromDB, which reads the
 * sfpdownloadinfo rows for that section and deletes every task they name. The database handle and
 * the task buffer are static, so every instance shares them.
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
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadNodeType;
import com.jalnorio.webkit.wtymainframekit.utils.LogToFile;

import java.util.ArrayList;
import java.util.List;

public class DownLoadListModel extends BaseModel {


    /**
     * This is the controller passed to the constructor, cast to this screen; every view callback
     * (list, empty, network error) goes through it.
     */
    private DownLoadCenterActivity activity;
    /**
     * Holds every node from the last getAllDownloadCourse call and is replaced on each call.
     * downLoadedList and getInDownLoadList are both derived from it.
     */
    public List<MCDownloadVideoNode> list = new ArrayList<>();
    /**
     * getDownLoadFinish rebuilds this list on each call, and deleteAll only looks at nodes in this
     * list.
     */
    public List<MCDownloadVideoNode> downLoadedList = new ArrayList<>();//已下载
    /**
     * getInDownLoadList rebuilds this list on each call; only its size leaves the class.
     */
    private List<MCDownloadVideoNode> downLoadingList = new ArrayList<>();//下载中
    /**
     * Only deleteTaskFromDB opens this handle, lazily. getTaskFromDB reads it without opening it,
     * so deleteTaskFromDB must have run at least once before getTaskFromDB is called directly.
     */
    private static SQLiteDatabase db;
    static DBOpenHelper openHelper;
    /**
     * getTaskFromDB clears and refills this buffer and returns it as is, so the next call empties
     * any result a caller is still holding.
     */
    private static List<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * The controller must be a DownLoadCenterActivity, or the cast throws ClassCastException.
     */
    public DownLoadListModel(ControllerInterface controller) {
        super(controller);
        activity = (DownLoadCenterActivity) controller;
    }

    /**
     * Queries the provider for rows of the given type, or all rows when the type is null, grouped
     * by sectionId so that each section yields one node. It then hands off to getDownLoadFinish. A
     * null context returns before list or the view are touched.
     */
    public void getAllDownloadCourse(final MCBaseDefine.MCDownloadNodeType downloadNodeType, final Context context) {
        Cursor cursor = null;

        if (context == null) return;
        // list is replaced before the query so that no node from an earlier call survives, even
        // when the query fails.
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
                // The combined type is expanded by createSqlByType into an OR of the SFP, video
                // and SCORM types. Any other type matches only its own value.
                if (downloadNodeType == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
                    selection = createSqlByType(downloadNodeType) + "  ";
                } else {
                    selection = "type='" + downloadNodeType.value() + "'  ";
                }
            } else {
                // A null type gives an always-true condition, so the group-by suffix is always
                // appended to a valid expression.
                selection = "   1=1 ";
            }
            String siteCode = "";
            if (!TextUtils.isEmpty(siteCode)) {//siteCode不为空，查询当前站点下载中的
                selection = selection + " and site_code='" + siteCode + "' ";
            }
            // The group-by clause is carried inside the selection string, so the result holds one
            // row per distinct sectionId.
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
                    // The stored type string is turned back into an MCDownloadNodeType through
                    // initWithString.
                    video.setNodeType(MCDownloadNodeType.initWithString(type));
                    video.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    video.setTaskId(cursor.getString(cursor.getColumnIndex("TASK_ID")));
                    video.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                    video.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    video.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                    video.setDownloadSize(
                            cursor.getLong(cursor.getColumnIndex("downloadSize")));
                    video.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    video.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    list.add(video);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the activity shows its network-error view. If no cursor was obtained, the
            // method returns here. Otherwise it closes the cursor and goes on to the list-or-empty
            // decision below, so a second view update can follow.
            activity.netErrorUpdateView();
            if (cursor == null) {
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty result shows the empty view at once; otherwise getDownLoadFinish decides what
        // is shown.
        if (list.size() > 0) {
            getDownLoadFinish();
        } else {
            activity.emptyUpdateView();
        }
    }


    /**
     * Returns a parenthesised OR of the SFP, video and SCORM type conditions for
     * MC_SFP_AND_VIDEO_TYPE. Any other argument gets the SFP-only condition. In this class it is
     * only called with the combined type.
     */
    private String createSqlByType(MCDownloadNodeType downloadNodeType) {

        String selection;
        if (downloadNodeType == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
            selection = " (type='" + MCDownloadNodeType.MC_SFP_TYPE.value() + "' or "
                    + "type = '" + MCDownloadNodeType.MC_VIDEO_TYPE.value() + "' or " + "type = '" + MCDownloadNodeType.MC_SCORM_TYPE.value() + "')  ";
        } else {
            selection = " type='" + MCDownloadNodeType.MC_SFP_TYPE.value() + "' ";
        }
        return selection;
    }

    // 下载完成
    public void getDownLoadFinish() {
        downLoadedList = new ArrayList<>();

        MCDownloadQueue queue = MCDownloadQueue.getInstance();
        for (MCDownloadVideoNode node : list) {
            // The queue's task map is keyed by section id, so each node is matched to its queue
            // task through getSectionId.
            MCDownloadTask task = queue.mDownloadTasks.get(node.getSectionId());
            // A node counts as finished if the queue reports its task as downloaded, or if the
            // node itself reports that its download is over.
            if (queue.isTaskDownloaded(task)) {
                downLoadedList.add(node);
            }
            // This catches nodes the queue did not report as done but that say they are over.
            // completeTask then marks their task complete in the queue. The contains check stops a
            // node from being added twice when both tests hold.
            if (node.isDownloadOver() && !downLoadedList.contains(node)) {
                downLoadedList.add(node);
                MCDownloadQueue.getInstance().completeTask(task);
            }
        }

        // 刷新
        if (downLoadedList.size() > 0) {
            activity.updateView();
        } else {
            // Nothing finished shows the empty view.
            activity.emptyUpdateView();
        }
    }

    //获取下载中的数量
    public int getInDownLoadList() {
        // Counts the nodes in list that are not yet over; the contains check counts equal entries
        // once. For example, three nodes with one finished gives 2.
        downLoadingList = new ArrayList<>();
        for (MCDownloadVideoNode node : list) {
            if (!node.isDownloadOver() && !downLoadingList.contains(node)) {
                downLoadingList.add(node);
            }
        }
        return downLoadingList.size();
    }

    /**
     * Only checked nodes from downLoadedList are deleted. They are split by type because an SFP
     * section owns several tasks listed in sfpdownloadinfo, while other nodes carry a single task
     * id.
     */
    public void deleteAll() {

        MCDownloadQueue queue = MCDownloadQueue.getInstance();
        List<MCDownloadVideoNode> deleteList = new ArrayList<>();

        List<MCDownloadVideoNode> sfpdeleteList = new ArrayList<>();
        for (MCDownloadVideoNode node : downLoadedList) {
            // Checked non-SFP nodes go to deleteList, checked SFP nodes go to sfpdeleteList, and
            // unchecked nodes are skipped.
            if (node.isChecked() && node.getNodeType()!= MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                deleteList.add(node);
            } else {
                if (node.isChecked()) {
                    sfpdeleteList.add(node);
                }

            }
        }



        for (MCDownloadVideoNode node : deleteList) {
            // Each node has its own try/catch, so one failed delete is logged and the loop goes on
            // with the rest.
            try {

                DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                MCDownloadHelper.getInstance().deleteTask(task);
                queue.deleteTaskBySectionId(node.getSectionId());
            } catch (Exception e) {
                LogToFile.e("DownLoadListModel", e.toString());

            }
        }
        for (MCDownloadVideoNode node : sfpdeleteList) {
            try {

                deleteTaskFromDB(node);
                queue.deleteTaskBySectionId(node.getSectionId());
            } catch (Exception e) {
                LogToFile.e("DownLoadListModel", e.toString());

            }
        }

        // Checked nodes leave both lists whether or not their deletes succeeded. The empty view
        // appears only when list, which also holds unfinished nodes, ends up empty.
        downLoadedList.removeAll(deleteList);
        list.removeAll(deleteList);
        downLoadedList.removeAll(sfpdeleteList);
        list.removeAll(sfpdeleteList);
        if (list.size() == 0) {
            activity.emptyUpdateView();
        }
    }

    /**
     * Opens the static helper and database on first use, from BaseConstants.mainActivity, so that
     * getTaskFromDB can query them. Each task returned is looked up again by its id and deleted
     * through MCDownloadHelper; null entries are skipped.
     */
    public void deleteTaskFromDB(MCDownloadVideoNode downloadVideoNode) {

        if (openHelper == null) {
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        }
        if (db == null) {
            db = openHelper.getWritableDatabase();
        }
        // The result is the shared static buffer, so no other getTaskFromDB call may run while
        // this loop iterates it.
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
     * Only SFP nodes yield tasks; any other or null type returns the cleared, empty buffer. Each
     * sfpdownloadinfo row whose parentid equals the node's section id adds the non-empty video,
     * screen and xml ids, then the ids from the thumb and file_pic JSON, then the non-empty
     * subtitle id.
     */
    public static List<DownloadTask> getTaskFromDB(MCDownloadVideoNode downloadVideoNode) {
        downloadTasks.clear();
        if (downloadVideoNode.nodeType != null) {
            if (downloadVideoNode.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {

                String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,file_pic,thumb" +
                        " from sfpdownloadinfo where parentid=?";
                // The section id is bound to the ? placeholder rather than concatenated into the
                // SQL.
                Cursor cursor = db.rawQuery(sql, new String[]{downloadVideoNode.getSectionId()});
                try {
                    while (cursor.moveToNext()) {
                        String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                        String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                        String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                        String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                        if (!TextUtils.isEmpty(videoTaskId)) {

                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));
                        }
                        if (!TextUtils.isEmpty(screenTaskId)) {

                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));
                        }
                        if (!TextUtils.isEmpty(xmlTaskId)) {

                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));
                        }
                        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                        // The thumb column holds a JSON array; each entry's thumb_url string is
                        // passed as a task id to getDownloadTaskById.
                        List<ThumbModel> list = DataFactory.jsonToArrayList(thumb, ThumbModel.class);
                        if (list != null && list.size() > 0) {
                            for (int j = 0; j < list.size(); j++) {
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list.get(j).getThumb_url()));
                            }
                        }
                        String file_pic = cursor.getString(cursor.getColumnIndex("file_pic"));
                        // The file_pic column is parsed the same way, and each filePic_url is used
                        // as a task id.
                        List<FilePicModel> list_pic = DataFactory.jsonToArrayList(file_pic, FilePicModel.class);
                        if (list_pic != null && list_pic.size() > 0) {
                            for (int j = 0; j < list_pic.size(); j++) {
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list_pic.get(j).getFilePic_url()));
                            }
                        }
                        if (!TextUtils.isEmpty(subtitleTaskId)) {
                            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    // An exception while reading rows is swallowed, so the tasks collected before
                    // it are still returned; the cursor is closed either way.
                    cursor.close();
                }
            }
        }

        return downloadTasks;
    }


}
