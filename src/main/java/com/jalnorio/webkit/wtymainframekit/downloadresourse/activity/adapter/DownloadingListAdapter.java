/*
 * Shows the current download entries as rows of a RecyclerView and turns row taps into pause,
 * resume and delete actions on the shared MCDownloadQueue. Each bind reads the row's downloaded
 * byte count and speed from MCDownloadHelper tasks. For SFP-type nodes it first looks up the
 * related task ids in the sfpdownloadinfo table, through a lazily opened static SQLiteDatabase
 * that every instance shares. The status icon's drawable level (0 downloading, 1 waiting, 2 paused
 * or failed) is written during bind and read back in the row click to pick the queue transition.
 * Selection changes and state taps are reported to DownloadingActivity through its static handler,
 * as messages 2 and 1.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.SlideManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadingListAdapter extends RecyclerView.Adapter {

    /**
     * Static, so shared by every adapter instance; setData puts 0 for each section id not yet
     * present and keeps the value of any id already there.
     */
    private static HashMap<String, Long> map = new HashMap<>();
    private final Activity activity;
    /**
     * Edit mode: when true, each row shows its check box and a row tap toggles selection instead
     * of changing the download state.
     */
    private boolean isShowCheckBox = false;
    /**
     * Public and replaced by reference in setData, so the adapter reads from and removes from the
     * caller's own list object.
     */
    public List<MCDownloadVideoNode> nodeList = new ArrayList<>();
    /**
     * Rebuilt by getDeleteSize from the checked nodes of nodeList.
     */
    public List<MCDownloadVideoNode> deleteList = new ArrayList<>();
    /**
     * Shared buffer that getTaskFromDB clears and refills on each call; the list it returns is
     * this same object, so a later call overwrites what an earlier caller still holds.
     */
    private static List<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * openHelper and db are created at most once per process, on first need, from
     * BaseConstants.mainActivity rather than from this adapter's activity, and are then reused by
     * all instances.
     */
    static DBOpenHelper openHelper;
    private static SQLiteDatabase db;
    /**
     * Tracks the rows whose SlideLayout is swiped open, so they can be closed together.
     */
    private final SlideManager slideManager;
    /**
     * The process-wide queue; bind reads task states from it and clicks move tasks between its
     * downloading, waiting and pause states.
     */
    private final MCDownloadQueue queue;

    public DownloadingListAdapter(Activity activity) {
        this.activity = activity;
        queue = MCDownloadQueue.getInstance();
        slideManager = new SlideManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view; the holder then caches the child views once.
        View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_downloading_item_layout, null);
        return new ItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemHolder viewHolder = (ItemHolder) holder;
        // The section shown, so that a listener bound to this holder before it was recycled can
        // tell the row is no longer its own.
        viewHolder.itemView.setTag(nodeList.get(position).getSectionId());
        viewHolder.tv_download.setText(nodeList.get(position).getFilename());
        // Downloaded bytes are summed over every task that belongs to the node (one for plain
        // nodes, several for SFP nodes), while the total is the node's own file size; the two
        // formatted sizes are joined with a slash.
        String downloadSize = FileUtil.FormetFileSizeSmall(getDownloadSizeFromDB(nodeList.get(position)));
        String fileSize = FileUtil.FormetFileSizeSmall(nodeList.get(position).getFileSize());
        StringBuffer sizeBuffer = new StringBuffer().append(downloadSize).
                append("/").append(fileSize);
        viewHolder.tv_size.setText(sizeBuffer);

        //设置进度条
        viewHolder.progressbar.setProgress(nodeList.get(position).getDownloadProgress());
        //文件类型图标
        viewHolder.iv_download.setImageResource(setImg(nodeList.get(position).getDownloadUrl()));
        // In edit mode the check box shows the node's stored selection; the filled variant is
        // tinted with the theme colour.
        if (isShowCheckBox) {
            viewHolder.iv_checkbox.setVisibility(View.VISIBLE);
            if (nodeList.get(position).isChecked()) {
                viewHolder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            } else {
                viewHolder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        } else {
            viewHolder.iv_checkbox.setVisibility(View.GONE);
        }
        // Status block, checked in this order: free space, then the mobile-network pause rule,
        // then a zero file size, then the task's state in the queue. The icon level written here
        // is what the row click reads back.
        if (FileUtil.isAvaiableSpace()) {
            // Paused for the network when wifi is not connected, CONTINUE_SWITCH is not 2 and
            // WIFISWITCH is false; with the defaults 0 and false, every row lands here off wifi
            // when space is available. isTaskStatusWaiting keeps the icon off level 0 in this
            // branch, so a tap takes the waiting or pause path.
            if (!MCNetwork.isWifiContected(activity) && SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2 && !SharedPreferencesUtil.getBooleanData(activity,VideoConfig.WIFISWITCH, false)) {
                viewHolder.tv_net.setText("非wifi环境，已暂停下载");
                viewHolder.tv_net.setTextColor(activity.getResources().getColor(R.color.colorRed));
                viewHolder.iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                viewHolder.progressbar.setProgress(nodeList.get(position).getDownloadProgress());
                viewHolder.progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
            } else {
                // A file size of 0 is shown as a failure with icon level 2, so a tap on this row
                // takes the resume-from-pause path.
                if (nodeList.get(position).getFileSize() == 0) {
                    viewHolder.tv_net.setText("下载失败");//下载失败
                    viewHolder.iv_download_statu.setImageLevel(2);
                    viewHolder.progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
                } else {
                    // isTaskStatus is asked again for each branch and for the icon level below, so
                    // the queue state is read each time.
                    if (isTaskStatus(nodeList.get(position)) == 0) {        //下载状态
                        // In the downloading state no status text is written here; the listener's
                        // updateProcess fills tv_net with the speed once progress arrives.
                        setDownloadLister(viewHolder, nodeList.get(position));
                        viewHolder.progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_drawable));

                    } else if (isTaskStatus(nodeList.get(position)) == 1) {  //等待状态
                        viewHolder.tv_net.setText("等待下载");
                        viewHolder.progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                    } else    //暂停状态
                    {
                        viewHolder.tv_net.setText("暂停下载");
                        viewHolder.progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
                    }
                    viewHolder.tv_net.setTextColor(activity.getResources().getColor(R.color.text_color_dark));
                    viewHolder.iv_download_statu.setImageLevel(isTaskStatus(nodeList.get(position)));
                }
            }
        } else {
            // Low storage overrides every other state: the icon is forced to level 2 and the bar
            // turns red.
            viewHolder.tv_net.setText("空间容量不足，请清理空间");//空间容量不足
            viewHolder.tv_net.setTextColor(activity.getResources().getColor(R.color.colorRed));
            viewHolder.iv_download_statu.setImageLevel(2);
            viewHolder.progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_red_drawable));

        }

        // position is captured when bound; after removals, notifyItemRangeChanged rebinds the rows
        // below so this value stays current.
        viewHolder.slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a swiped-open row only closes it; no selection or download change
                // happens.
                if (viewHolder.slide_layout.isOpen()) {
                    viewHolder.slide_layout.close();
                } else if (isShowCheckBox) {
                    nodeList.get(position).setChecked(!nodeList.get(position).isChecked());
                    if (nodeList.get(position).isChecked()) {
                        viewHolder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        viewHolder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    // Reports the selection change to DownloadingActivity as message 2.
                    DownloadingActivity.mHandler.sendEmptyMessage(2);
                } else {
                    // Out of space, a tap only shows a toast; neither the state nor the handler
                    // message changes.
                    if (!FileUtil.isAvaiableSpace()) {
                        Toast.makeText(activity, "空间容量不足，请先释放内存", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The action follows the icon level drawn in bind, not the queue's current
                        // state: 0 pauses, 1 starts a waiting task, 2 resumes a paused one. v is
                        // the SlideLayout, so the search finds this row's own icon.
                        ImageView statusIcon = (ImageView) v.findViewById(R.id.iv_download_statu);
                        int level = statusIcon.getDrawable().getLevel();
                        String sectionId = nodeList.get(position).getSectionId();
                        // 下载状态
                        if (level == 0) {

                            try {
                                // The queue move comes first; the node status and icon are updated
                                // only if that call does not throw, and any exception is dropped.
                                queue.insertTaskFromDownloadingToPause(sectionId);
                                nodeList.get(position).setDownload_status(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_PAUSE));
                                viewHolder.iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                                notifyItemChanged(position);

                            } catch (Exception e) {

                            }

                        }
                        // 等待状态
                        else if (level == 1) {

                            // The node is marked downloading whatever the helper decided (it may
                            // only show a toast or dialog). notifyItemChanged then rebinds the
                            // row, whose icon and text come from the queue state.
                            insertTaskFromWaitingToDownloading(sectionId);
                            nodeList.get(position).setDownload_status(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
                            viewHolder.iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                            notifyItemChanged(position);
                        }
                        // 暂停状态
                        else if (level == 2) {
                            // Same as the waiting case, but through the pause-to-downloading path
                            // with the same network and setting checks.
                            insertTaskFromPauseToDownloading(sectionId);
                            nodeList.get(position).setDownload_status(MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
                            viewHolder.iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                            notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent after every state tap that gets past the space check, even when the tap
                    // changed nothing or an exception was caught.
                    DownloadingActivity.mHandler.sendEmptyMessage(1);
                }
            }
        });
        // Swiping stays enabled; open and close changes and close-all requests are delegated to
        // the shared slideManager.
        viewHolder.slide_layout.setUnMove(false);
        viewHolder.slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {

            @Override
            public void onChange(SlideLayout slideLayout, boolean open) {
                slideManager.onChange(slideLayout, open);
            }

            @Override
            public boolean closeAll(SlideLayout slideLayout) {
                return slideManager.closeAll(slideLayout);
            }
        });
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SFP nodes own several helper tasks (video, screen, subtitle, xml, pictures), all
                // deleted through deleteTaskFromDB before the queue entry is dropped. Other nodes
                // have one task, and their queue entry is removed only when that task is found.
                if (nodeList.get(position).getNodeType() == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                    deleteTaskFromDB(nodeList.get(position));
                    queue.deleteTaskBySectionId(nodeList.get(position).getSectionId());
                } else
                    try {
                        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(nodeList.get(position).getTaskId());
                        if (task != null) {
                            MCDownloadHelper.getInstance().deleteTask(task);
                            queue.deleteTaskBySectionId(nodeList.get(position).getSectionId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // The row leaves nodeList even when no task was found or the deletion threw.
                nodeList.remove(position);
                notifyItemRemoved(position);
                // The rows below are bound again, so their listeners take their new positions.
                notifyItemRangeChanged(position, nodeList.size() - position);
                // Open slides are closed, and DownloadManager is asked to recheck the downloaded
                // state.
                slideManager.closeAll();
                DownloadManager.getInstance(activity).noticeIsDownloaded();
            }
        });

        // Same selection toggle as the row tap in edit mode, reachable only while the check box is
        // visible.
        viewHolder.iv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.slide_layout.isOpen()) {
                    viewHolder.slide_layout.close();
                } else {
                    nodeList.get(position).setChecked(!nodeList.get(position).isChecked());
                    if (nodeList.get(position).isChecked()) {
                        viewHolder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        viewHolder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownloadingActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Binds a listener to the queue task of this node's section and does nothing if the section is
     * not in mDownloadTasks. Progress and speed updates go to the holder passed here while it still
     * shows this node's section. The task is started only when the node's status is downloading,
     * so a waiting node gets the listener but is not executed here.
     */
    private void setDownloadLister(final ItemHolder holder, MCDownloadVideoNode videoNode) {
        // A node whose section has no queue task gets no listener, so its row receives no live
        // progress.
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(videoNode.getSectionId());
        if (task != null) {
            final MCDownloadListener listener = new MCDownloadListener() {


                @Override
                public void preDownload(MCDownloadVideoNode node) {
                    // Callbacks look the task up again by the node's section id rather than using
                    // the captured task; before a download begins it is added to the queue.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().addTask(task);
                }

                @Override
                public void updateProcess(MCDownloadVideoNode node) {
                    // Drops the update when the holder has been rebound to another section, so a
                    // recycled row is not overwritten with another node's numbers.
                    if (!node.getSectionId().equals(holder.itemView.getTag())) {
                        return;
                    }
                    String downloadSize = FileUtil.FormetFileSizeSmall(node.getDownloadSize());
                    String fileSize = FileUtil.FormetFileSizeSmall(node.getFileSize());
                    StringBuffer sizeBuffer = new StringBuffer().append(downloadSize).
                            append("/").append(fileSize);
                    holder.tv_size.setText(sizeBuffer);
                    if (node.getNodeType() == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                        // SFP speed is the sum over all of the node's related tasks. Any speed
                        // text longer than two characters that ends in "0B" has each "0B" removed
                        // before "/S" is added, while a bare "0B" is kept.
                        String speed = getSpeedFromDB(node);
                        if (speed.endsWith("0B") && speed.length() > 2) {
                            speed = speed.replace("0B", "");
                        }
                        holder.tv_net.setText(speed + "/S");
                        holder.progressbar.setProgress(node.getDownloadProgress());
                    } else {
                        // A plain node reads the speed of its single helper task, looked up by
                        // task id on every update.
                        DownloadTask downloadTaskById = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                        String speed = FileUtil.FormetFileSizeSmall(downloadTaskById.getDownloadSpeed());
                        holder.tv_net.setText(new StringBuffer(speed).append("/S"));
                        holder.progressbar.setProgress(node.getDownloadProgress());
                    }
                }

                @Override
                public void errorDownload(MCDownloadVideoNode node, String err) {
                    // A failed download is reported to the queue as failed; stopDownload below
                    // does nothing here.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().failedTask(task);
                }

                @Override
                public void stopDownload(MCDownloadVideoNode node) {
                }

                @Override
                public void finishDownload(MCDownloadVideoNode node) {
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(node.getSectionId());
                    // On completion the queue marks the task done, then DownloadManager rechecks
                    // the downloaded state.
                    MCDownloadQueue.getInstance().completeTask(task);
                    DownloadManager.getInstance(activity).noticeIsDownloaded();
                }
            };
            // The listener is set on each bind that reaches the downloading state, and each one
            // writes only to the holder it was created for.
            task.setListener(listener);
            if (videoNode.getDownload_status() == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING))
                task.execute();
        }
    }

    /**
     * Sums getDownloadSize over the helper tasks of a node. For plain nodes or a null nodeType
     * this is the single task named by taskId. For SFP nodes it is every task id listed in the
     * sfpdownloadinfo rows whose parentid is the section id. Ids the helper does not know give
     * null and are skipped, so a node with no known task gives 0.
     */
    public static long getDownloadSizeFromDB(MCDownloadVideoNode node) {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        long downloadSize = 0;
        if (node.nodeType == null || node.nodeType != MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(node.taskId));
        } else {
            // Opens the shared static database on first use; getTaskFromDB depends on this having
            // happened.
            if (openHelper == null)
                openHelper = new DBOpenHelper(BaseConstants.mainActivity);
            if (db == null)
                db = openHelper.getWritableDatabase();
            //获取数据库信息
            String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,thumb,file_pic from sfpdownloadinfo where parentid=?";
            // Every matching row is read, so two rows for one section add both rows' tasks.
            Cursor cursor = db.rawQuery(sql, new String[]{node.getSectionId()});
            if (cursor == null)
                return 0;
            try {
                while (cursor.moveToNext()) {
                    String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                    String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                    String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                    String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));//视频的下载信息
                    // Only the screen id is checked for emptiness here; subtitle and xml ids are
                    // looked up as given, unlike in getTaskFromDB.
                    if(!TextUtils.isEmpty(screenTaskId))
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));//截屏的下载信息
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));//XML的下载信息
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));//字幕的下载信息
                    String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    // thumb and file_pic hold JSON arrays, and each picture URL is used directly
                    // as a task id. For example, a row with two thumbs and one file picture adds
                    // three lookups to the video, xml and subtitle ones.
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
                // A read failure inside the loop is dropped, so the sum below covers only the
                // tasks gathered before it; the cursor is closed either way.
                cursor.close();
            }
        }
        // Example: tasks of 2048 and 512 bytes plus one unknown id give 2560.
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i) != null)
                downloadSize += downloadTasks.get(i).getDownloadSize();
        }
        return downloadSize;
    }


    //获取sfp下载的速度
    public String getSpeedFromDB(MCDownloadVideoNode node) {
        // Returned as the text "0" when the node has no related tasks, as for any non-SFP node.
        String speed = "0";
        long totalSpeed = 0;
        // 从数据库获取数据
        if (openHelper == null)
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        // Both fields must be set before getTaskFromDB, which queries db without opening it.
        if (db == null)
            db = openHelper.getWritableDatabase();
        // This is the shared static list; it is only read here, before any other call could refill
        // it.
        List<DownloadTask> downloadTasks = getTaskFromDB(node);
        if (downloadTasks.size() > 0) {
            for (int i = 0; i < downloadTasks.size(); i++) {
                if (downloadTasks.get(i) != null) {
                    // Each task is looked up again by its id, and its current speed is added to
                    // the total.
                    DownloadTask downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(downloadTasks.get(i).getId());
                    totalSpeed += downloadTask.getDownloadSpeed();
                }
            }
            speed = FileUtil.FormetFileSizeSmall(totalSpeed);
        }
        return speed;
    }

    //取消下载时删除相关的下载任务
    public void deleteTaskFromDB(MCDownloadVideoNode node) {
        // 从数据库获取数据
        if (openHelper == null)
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        if (db == null)
            db = openHelper.getWritableDatabase();
        // Only SFP nodes yield tasks here; for any other node the list is empty and nothing is
        // deleted.
        List<DownloadTask> downloadTasks = getTaskFromDB(node);
        if (downloadTasks.size() > 0) {
            for (int i = 0; i < downloadTasks.size(); i++) {
                if (downloadTasks.get(i) != null) {
                    DownloadTask downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(downloadTasks.get(i).getId());
                    MCDownloadHelper.getInstance().deleteTask(downloadTask);
                }
            }
        }
    }

    /**
     * Collects the helper tasks of an SFP node from its sfpdownloadinfo rows into the static
     * downloadTasks list and returns that list; other node types get it back empty. db must
     * already be open, as the other callers ensure. Entries may be null when the helper has no
     * task for an id.
     */
    public static List<DownloadTask> getTaskFromDB(MCDownloadVideoNode node) {
        downloadTasks.clear();
        if (node.nodeType != null && node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
            //获取数据库信息
            String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,file_pic,thumb from sfpdownloadinfo where parentid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{node.getSectionId()});
            try {
                while (cursor.moveToNext()) {
                    String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                    String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                    String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                    String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(videoTaskId));//视频的下载信息
                    if(!TextUtils.isEmpty(screenTaskId))
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(screenTaskId));//截屏的下载信息
                    // Here empty screen and subtitle ids are both skipped, so this list can be
                    // shorter than the one built in getDownloadSizeFromDB for the same node.
                    if(!TextUtils.isEmpty(subtitleTaskId))
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId));//字幕的下载信息
                    downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(xmlTaskId));//xml的下载信息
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
                // Closed even after a read failure; the tasks gathered so far stay in the list.
                cursor.close();
            }
        }
        return downloadTasks;
    }

    @Override
    public int getItemCount() {
        return nodeList.size();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it show after the next notify.
     */
    public void setData(List<MCDownloadVideoNode> datas) {
        this.nodeList = datas;
        for (MCDownloadVideoNode nodes : datas) {
            if (map.get(nodes.getSectionId()) == null)
                map.put(nodes.getSectionId(), 0l);
        }
        notifyDataSetChanged();
    }

    /**
     * Switching edit mode closes every open slide and rebinds all rows, so check boxes appear or
     * disappear.
     */
    public void isShowAllCheckBox(boolean isShow) {
        this.isShowCheckBox = isShow;
        slideManager.closeAll();
        notifyDataSetChanged();
    }

    /**
     * Sets every node's selection, closes slides, and goes through setData to redraw.
     */
    public void checkAllCheckBox(boolean isChecked) {
        for (MCDownloadVideoNode nodes : nodeList) {
            nodes.setChecked(isChecked);
        }
        slideManager.closeAll();
        setData(nodeList);
    }

    /**
     * An empty list counts as all checked.
     */
    public boolean isAllCheckBox() {
        boolean isAll = true;
        for (MCDownloadVideoNode nodes : nodeList) {
            if (!nodes.isChecked()) {
                isAll = false;
                break;
            }
        }
        return isAll;

    }

    /**
     * 判断下载的状态
     */
    public int isTaskStatus(MCDownloadVideoNode nodes) {
        // Returns 0 for downloading, 1 for waiting and 2 for paused, from the queue's view of the
        // section's task. The checks run in that order and later ones win, so a task reported both
        // downloading and paused gives 2. A task the queue reports in none of the three states
        // gives 1.
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(nodes.getSectionId());
        int stat = 1;//下载中为0，等待下载为1，暂停下载为2

        // 正在下载
        if (queue.isTaskDownloading(task)) {
            stat = 0;
        }
        // 等待下载
        if (queue.isTaskWaiting(task)) {
            stat = 1;
        }
        // 暂停下载
        if (queue.isTaskPause(task)) {
            stat = 2;
        }
        return stat;
    }

    /**
     * 判断下载的状态
     */
    public int isTaskStatusWaiting(MCDownloadVideoNode nodes) {
        // Same checks, but downloading is folded into 1, so the result is only 1 or 2. It is used
        // where the icon must not show the downloading level.
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(nodes.getSectionId());
        int stat = 1;//下载中和等待下载为1，暂停下载为2

        // 正在下载
        if (queue.isTaskDownloading(task)) {
            stat = 1;
        }
        // 等待下载
        if (queue.isTaskWaiting(task)) {
            stat = 1;
        }
        // 暂停下载
        if (queue.isTaskPause(task)) {
            stat = 2;
        }
        return stat;
    }

    /**
     * Starts a waiting task only if wifi is connected and WIFISWITCH is false, or if WIFISWITCH is
     * true and CONTINUE_SWITCH is 2. With WIFISWITCH false off wifi it shows the wifi-only toast.
     * With WIFISWITCH true and CONTINUE_SWITCH not 2 it shows the download dialog instead, even on
     * wifi. Any exception is dropped.
     */
    private void insertTaskFromWaitingToDownloading(String sectionId) {
        try {
            if (MCNetwork.isWifiContected(activity) && !SharedPreferencesUtil.getBooleanData(activity,VideoConfig.WIFISWITCH, false)) {
                queue.insertTaskFromWaitingToDownloading(sectionId);
            } else if(!SharedPreferencesUtil.getBooleanData(activity,VideoConfig.WIFISWITCH, false)){
                ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
            }else if(SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2){
                DialogManager.getInstance(activity).showDownloadDialog();
            }else{
                queue.insertTaskFromWaitingToDownloading(sectionId);
            }
        }catch (Exception e){
        }
    }

    /**
     * Same decision as insertTaskFromWaitingToDownloading, applied to a paused task.
     */
    private void insertTaskFromPauseToDownloading(String sectionId) {
        try {
            if (MCNetwork.isWifiContected(activity) && !SharedPreferencesUtil.getBooleanData(activity,VideoConfig.WIFISWITCH, false)) {
                queue.insertTaskFromPauseToDownloading(sectionId);
            } else if(!SharedPreferencesUtil.getBooleanData(activity,VideoConfig.WIFISWITCH, false)){
                ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
            }else if(SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2){
                DialogManager.getInstance(activity).showDownloadDialog();
            }else{
                queue.insertTaskFromPauseToDownloading(sectionId);
            }
        }catch (Exception e){

        }
    }

    /**
     * 根据文件后缀名获取文件类型图标
     */
    public int setImg(String name) {
        // Picks the icon from the text after the last dot, compared exactly and case-sensitively;
        // an empty or null name, or an unlisted suffix, keeps type_unknown.
        int thumb = R.mipmap.type_unknown;
        if (!TextUtils.isEmpty(name)) {
            try {
                // A URL with a query keeps it in the last part: "a/b.mp4?x=1" ends in "mp4?x=1"
                // and gets the unknown icon, and "b.MP4" is unknown too because of case.
                String[] split = name.split("\\.");
                if (TextUtils.equals(split[split.length - 1], "doc")) {
                    thumb = R.mipmap.type_doc;
                } else if (TextUtils.equals(split[split.length - 1], "pdf")) {
                    thumb = R.mipmap.type_pdf;
                } else if (TextUtils.equals(split[split.length - 1], "ppt")) {
                    thumb = R.mipmap.type_ppt;
                } else if (TextUtils.equals(split[split.length - 1], "jpeg") || TextUtils.equals(split[split.length - 1], "jpg")
                        || TextUtils.equals(split[split.length - 1], "png")) {
                    thumb = R.mipmap.type_jpeg;
                } else if (TextUtils.equals(split[split.length - 1], "zip") || TextUtils.equals(split[split.length - 1], "rar")) {
                    thumb = R.mipmap.type_zip;
                } else if (TextUtils.equals(split[split.length - 1], "xmind")) {
                    thumb = R.mipmap.type_xmind;
                } else if (TextUtils.equals(split[split.length - 1], "mp4") || TextUtils.equals(split[split.length - 1], "json")
                        || TextUtils.equals(split[split.length - 1], "flv")) {
                    thumb = R.mipmap.type_video;
                }
            } catch (Exception e) {

            }
        }
        return thumb;
    }

    /**
     * Caches the row's views once per inflated item, so bind does not search the view tree each
     * time.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressbar;
        private final TextView tv_size;
        private final TextView tv_net;
        private final TextView tv_download;
        private final ImageView iv_download_statu;
        private final ImageView iv_checkbox;
        private final ImageView iv_download;
        private final RelativeLayout rl_delete;
        private final SlideLayout slide_layout;

        ItemHolder(View itemView) {
            super(itemView);
            iv_download = (ImageView) itemView.findViewById(R.id.iv_download_item);
            iv_checkbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
            iv_download_statu = (ImageView) itemView.findViewById(R.id.iv_download_statu);
            tv_download = (TextView) itemView.findViewById(R.id.tv_download_item);
            tv_net = (TextView) itemView.findViewById(R.id.tv_download_net);
            tv_size = (TextView) itemView.findViewById(R.id.tv_download_size);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            slide_layout = (SlideLayout) itemView.findViewById(R.id.slide_layout);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
        }
    }


    /**
     * 获取选中的条目个数
     */
    public int getDeleteSize() {
        // Replaces deleteList with a new list of the checked nodes, in nodeList order, and returns
        // how many there are; the previous list object is not modified.
        deleteList = new ArrayList<>();
        for (MCDownloadVideoNode nodes : nodeList) {
            if (nodes.isChecked())
                deleteList.add(nodes);
            if (!nodes.isChecked() && deleteList.contains(nodes))
                deleteList.remove(nodes);
        }
        return deleteList.size();
    }

}
