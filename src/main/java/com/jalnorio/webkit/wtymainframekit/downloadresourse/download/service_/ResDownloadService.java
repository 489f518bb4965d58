/*
 * Parses a JSON download request into a ResDownloadBean and, on an MCAsyncTask, turns it into an
 * MCDownloadVideoNode that is saved to the database and queued in the shared MCDownloadQueue
 * singleton. A listener attached to each task moves it through the queue's add, complete and
 * failed paths. The two section lists must be set through the setters before
 * addCheckToDownloadQueue runs, because the background step reads the fields only when it
 * executes. The callback always gets the success code; only its message tells the cases apart.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.widget.Toast;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.MCCommonResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.ArrayList;
import java.util.List;

public class ResDownloadService extends MCBaseService {
    protected List<MCXmlSectionModel> modelList = new ArrayList<>();
    protected List<List<MCXmlSectionModel>> totalmodelList = new ArrayList<>();


    public void setModelList(List<MCXmlSectionModel> modelList) {
        this.modelList = modelList;
    }

    public void setTotalModelList(List<List<MCXmlSectionModel>> modelList) {
        this.totalmodelList = modelList;
    }


    public void addCheckToDownloadQueue(String ret, final MCAnalyzeBackBlock resultBack, final Context mContext) {
        final ResDownloadBean resourceResultBean = DataFactory.getInstanceByJson(ResDownloadBean.class, ret);
        final String videoPath = DataFactory.toURLDecoded(resourceResultBean.getResourceURL());
        MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {

            // Stays null when the resource is queued, so the callback then receives a null
            // message; it holds a failure text only when the decoded URL is null.
            private String msg;

            @Override
            public String DoInBackground(MCAsyncTask task) {
                if (videoPath != null) {
                    // Passes the field as it is when the background step runs, not as it was when
                    // addCheckToDownloadQueue was called.
                    addToDownLoadQueue(modelList, resourceResultBean, mContext);
                    // Signals the queue only after the new task has been added by the call above.
                    MCDownloadQueue.getInstance().notifyChanged();
                } else {
                    msg = "添加到下载失败！";
                }
                return msg;
            }

            @Override
            public void DoAfterExecute(String result) {
                resultBack.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), null);
            }

            @Override
            public void onProgressUpdate(Integer values) {

            }
        });
        asyncTask.execute(500);
    }

    /**
     * Builds one node from the bean, saves it, and queues at most one task. Which kind of task is
     * queued depends on how the section lists compare with the bean's resource addresses.
     */
    private void addToDownLoadQueue(List<MCXmlSectionModel> modelList, ResDownloadBean playInfo, Context mContext) {
        MCDownloadListener listener = new MCDownloadListener() {
            @Override
            public void updateProcess(MCDownloadVideoNode videoNode) {
            }

            @Override
            public void stopDownload(MCDownloadVideoNode videoNode) {
            }

            @Override
            public void preDownload(MCDownloadVideoNode videoNode) {
                // Each callback finds its task again by section id in the queue's task map instead
                // of holding a reference. A node whose section id is missing from the map
                // therefore passes null on to the queue.
                MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(videoNode.getSectionId());
                LogUtil.e("XCBN", "---addToDownLoadQueue111---" + downloadTask);
                MCDownloadQueue.getInstance().addTask(downloadTask);
            }

            @Override
            public void finishDownload(MCDownloadVideoNode videoNode) {
                MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(videoNode.getSectionId());
                MCDownloadQueue.getInstance().completeTask(downloadTask);
                // The download manager is notified only after the queue has marked the task
                // complete.
                DownloadManager.getInstance(mContext).noticeIsDownloaded();
            }

            @Override
            public void errorDownload(MCDownloadVideoNode videoNode, String errorMessage) {
                MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(videoNode.getSectionId());
                MCDownloadQueue.getInstance().failedTask(downloadTask);
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            }
        };
        /**新建videoNode*/
        MCDownloadVideoNode videoNode = new MCDownloadVideoNode(mContext);
        videoNode.setCourseId(playInfo.getCourseID());
        // Chapter and section sequence are both 0, so a single resource is stored as one section
        // in one chapter.
        videoNode.setChapter_seq(0);
        videoNode.setCourseName(playInfo.getTitle());
        videoNode.setCourseImageUrl(playInfo.getImageURL());
        videoNode.setSection_seq(0);
        videoNode.setSectionName(playInfo.getTitle());
        videoNode.setSectionId(playInfo.getId());
        videoNode.setNodeType(MCBaseDefine.setType(playInfo));
        videoNode.setFileSize(0L);
        videoNode.setDownloadUrl(DataFactory.toURLDecoded(playInfo.getResourceURL()));
        videoNode.setFilename(playInfo.getTitle());
        videoNode.setDownload_status(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_WAITING));
        // The node is written to the database before any task is created, so it is saved even when
        // neither branch below queues a task.
        videoNode.saveInitVideoNodeToDB(playInfo, modelList);

        // A multi-part task is used when the section list count equals the resource address count.
        // For example, 3 lists and 3 addresses give a task that carries all the lists.
        if (totalmodelList != null && totalmodelList.size() > 0 && totalmodelList.size() == playInfo.getResourceAddress().size()) {
            MCDownloadTask task = new MCDownloadTask(videoNode, totalmodelList);
            task.setModel(playInfo);
            task.setListener(listener);
            MCDownloadQueue.getInstance().addTask(task);
        } else if (videoNode.getNodeType() != MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            MCDownloadTask task = new MCDownloadTask(videoNode, null);
            task.setModel(playInfo);
            task.setListener(listener);
            LogUtil.e("XCBN", "---addToDownLoadQueue333---" + task);
            MCDownloadQueue.getInstance().addTask(task);
        }
    }
}
