package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;

/**
 * Answers the pages' questions about one resource, given as ResDownloadBean JSON: is it
 * downloaded, is it queued, and its download node.
 */
public class ResDownloadManager {
    private static ResDownloadManager instance;
    private final Context context;

    private ResDownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResDownloadManager getInstanceManager(Context context) {
        if (instance == null) {
            instance = new ResDownloadManager(context);
        }
        return instance;
    }

    /** Whether the download row of sectionId (or, if that is empty, of the bean's id) says downloaded. */
    public boolean isDownloaded(String beanJson, String sectionId) {
        MCDownloadVideoNode node = readRow(idOf(beanJson, sectionId));
        return node != null && node.getDownload_status() == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED);
    }

    /** Whether the bean's id is in the download queue (or in the database, while it is not restored). */
    public boolean isInDownloadQueue(String beanJson) {
        String id = idOf(beanJson, null);
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        MCDownloadQueue.getInstance();
        return MCDownloadQueue.mDownloadTasks.containsKey(id) || (!MCDownloadQueue.isRestored() && readRow(id) != null);
    }

    /** The node of the download, from its row, else the queue, else built from the bean; never null. */
    public MCDownloadVideoNode getTaskNode(String beanJson, String sectionId) {
        String id = idOf(beanJson, sectionId);
        MCDownloadVideoNode node = readRow(id);
        if (node != null) {
            return node;
        }
        MCDownloadTask task = id == null ? null : MCDownloadQueue.mDownloadTasks.get(id);
        if (task != null) {
            return task.getNode();
        }
        ResDownloadBean bean = DataFactory.getInstanceByJson(ResDownloadBean.class, beanJson);
        node = new MCDownloadVideoNode(context);
        node.setSectionId(id);
        node.setNodeType(MCBaseDefine.setType(bean));
        if (bean != null) {
            node.setCourseId(bean.getCourseID());
            node.setCourseName(bean.getTitle());
            node.setSectionName(bean.getTitle());
        }
        return node;
    }

    private static String idOf(String beanJson, String sectionId) {
        if (!TextUtils.isEmpty(sectionId)) {
            return sectionId;
        }
        ResDownloadBean bean = DataFactory.getInstanceByJson(ResDownloadBean.class, beanJson);
        return bean == null || TextUtils.isEmpty(bean.getId()) ? null : bean.getId();
    }

    /** The downloadinfo row of this id as a node, or null. */
    private MCDownloadVideoNode readRow(String id) {
        if (id == null) {
            return null;
        }
        try (Cursor c = context.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                DBCommon.DownloadColumns.projects, "sectionId=?", new String[]{id}, null)) {
            return c != null && c.moveToFirst() ? MCDownloadQueue.readNode(context, c) : null;
        } catch (RuntimeException e) {
            LogUtil.e("ResDownloadManager", "read " + id + ": " + e);
            return null;
        }
    }
}
