/*
 * Shows downloaded items in a RecyclerView grouped into up to four sections: SFP courseware,
 * videos, documents and everything else, each led by a header row. setData splits the flat node
 * list into the section lists and sets a 0/1 header flag for each section. getItemCount,
 * getItemViewType and onBindViewHolder then map every adapter position to a header or to an index
 * inside one section, all using the same sums of section sizes and flags. Each row can be swiped
 * open to delete through one shared SlideManager, and a checkbox mode lets the user select several
 * rows. A delete removes the row's download tasks, its queue entries and its entries in both the
 * section list and nodeList, then sends message 1 to DownLoadCenterActivity's static handler;
 * every change of checked state sends message 2.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.FilePicModel;
import com.jalnorio.webkit.wtymainframekit.bean.ThumbModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.SlideManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.RequestUrl;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;
import com.jalnorio.webkit.wtymainframekit.utils.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for whole item views created in onCreateViewHolder; those
 * clicks report the position stored in the view's tag.
 */
public class DownLoadCenterAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final Activity activity;
    /**
     * Process-wide download queue singleton; every delete handler removes entries from it by
     * section id.
     */
    private final MCDownloadQueue queue;
    /**
     * One manager per adapter, shared by every row's SlideLayout listener and closed wholesale
     * before each delete, mode change and select-all.
     */
    private final SlideManager slideManager;
    /**
     * Holds only SFP-type nodes, in the order they appear in nodeList; filled only by setData.
     */
    public List<MCDownloadVideoNode> sfpvideoList = new ArrayList<>();
    /**
     * After setData this is the caller's list itself, not a copy, so removals in the delete
     * handlers also shrink the list the caller passed in.
     */
    public List<MCDownloadVideoNode> nodeList = new ArrayList<>();
    public List<MCDownloadVideoNode> videoList = new ArrayList<>();
    public List<MCDownloadVideoNode> docList = new ArrayList<>();
    public List<MCDownloadVideoNode> otherList = new ArrayList<>();
    /**
     * Replaced by getDeleteSize with the checked nodes of all four sections.
     */
    public List<MCDownloadVideoNode> deleteList = new ArrayList<>();
    /**
     * Each title field is 1 when its section has at least one node and 0 otherwise, so it counts
     * that section's header row in every position sum below.
     */
    public int sfpvideotitle = 0;
    public int videotitle = 0;
    public int doctitle = 0;
    public int othertitle = 0;
    /**
     * View types returned by getItemViewType; ITEM serves both document and other rows.
     */
    private static final int HEAD = 0;
    private static final int ITEM = 1;
    private static final int ITEM_SFP = 2;
    private static final int ITEM_VIDEO = 3;

    /**
     * When true, rows show a checkbox and taps toggle selection instead of reporting an item
     * click.
     */
    private boolean isShowCheckBox = false;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * The section lists start empty, so nothing is shown until setData runs.
     */
    public DownLoadCenterAdapter(Activity activityCon) {

        this.activity = activityCon;
        this.queue = MCDownloadQueue.getInstance();
        this.slideManager = new SlideManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == HEAD) {
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_title_layout, null);
            holder = new DownLoadCenterAdapter.TitleHolder(inflate);
        } else if (viewType == ITEM_SFP) {
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_item_sfpvideo_layout, null);
            holder = new DownLoadCenterAdapter.ItemSFPVideoHolder(inflate);
            inflate.setOnClickListener(this);
        } else if (viewType == ITEM_VIDEO) {
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_item_video_layout, null);
            holder = new DownLoadCenterAdapter.ItemVideoHolder(inflate);
            inflate.setOnClickListener(this);
        } else if (viewType == ITEM) {
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_item_layout, null);
            holder = new DownLoadCenterAdapter.ItemHolder(inflate);
            inflate.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each header test also requires its own section to be non-empty. When a section is empty,
        // its header position equals the next section's, so a later branch labels that row
        // instead; with no SFP nodes, position 0 becomes the video header.
        if (position == 0 && sfpvideoList.size() > 0) {
            ((DownLoadCenterAdapter.TitleHolder) holder).tv_download.setText("电子课件");
        } else if (position == sfpvideoList.size() + sfpvideotitle && videoList.size() > 0) {
            ((DownLoadCenterAdapter.TitleHolder) holder).tv_download.setText("视频");
        } else if (position == sfpvideoList.size() + sfpvideotitle + videoList.size() + videotitle && docList.size() > 0) {
            ((DownLoadCenterAdapter.TitleHolder) holder).tv_download.setText("文档");
        } else if (position == sfpvideoList.size() + sfpvideotitle + videoList.size() + docList.size() + videotitle + doctitle && otherList.size() > 0) {
            ((DownLoadCenterAdapter.TitleHolder) holder).tv_download.setText("其他");
        } else if (position > 0 && position < sfpvideoList.size() + sfpvideotitle) { //电子课件
            // Subtracts the single SFP header, so position 1 maps to index 0.
            final int positionStyle = position - sfpvideotitle;
            final int titleSize = sfpvideotitle;
            final MCDownloadVideoNode mcDownloadVideoNode = sfpvideoList.get(positionStyle);
            onBindSFPVideoViewHolder((ItemSFPVideoHolder) holder, mcDownloadVideoNode, sfpvideoList, position, positionStyle, titleSize);
        } else if (position > sfpvideoList.size() + sfpvideotitle && position < videoList.size() + videotitle + sfpvideoList.size() + sfpvideotitle) { //视频
            // Subtracts all SFP rows plus both headers; with 3 SFP nodes, position 5 gives 5 - (1
            // + 3 + 1) = 0.
            final int positionStyle = position - (videotitle + sfpvideoList.size() + sfpvideotitle);
            final int titleSize = videotitle + sfpvideotitle;
            final MCDownloadVideoNode mcDownloadVideoNode = videoList.get(positionStyle);
            onBindVideoViewHolder((ItemVideoHolder) holder, mcDownloadVideoNode, videoList, position, positionStyle, titleSize);
        } else if (position > sfpvideoList.size() + sfpvideotitle + videoList.size() + videotitle && position < videoList.size() + docList.size() + videotitle + doctitle + sfpvideoList.size() + sfpvideotitle) { //文档
            // Subtracts both earlier sections and the three headers up to and including the
            // document header.
            final int positionStyle = position - (sfpvideoList.size() + videoList.size() + sfpvideotitle + videotitle + doctitle);
            final MCDownloadVideoNode mcDownloadVideoNode = docList.get(positionStyle);
            // Documents use the generic row binder, which sets no delete handler, so the handler
            // is attached here.
            onBindViewHolder((ItemHolder) holder, mcDownloadVideoNode, position);
            ((ItemHolder) holder).rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Recomputes the same index as positionStyle from the position captured at
                        // bind time. A failure while deleting the task or the queue entries is
                        // only printed, and the row is still removed from the lists below.
                        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(docList.get(position - (sfpvideoList.size() + videoList.size() + videotitle + doctitle + sfpvideotitle)).getTaskId());
                        MCDownloadHelper.getInstance().deleteTask(task);
                        queue.deleteTaskBySectionId(docList.get(position - (sfpvideoList.size() + sfpvideotitle + videoList.size() + videotitle + doctitle)).getSectionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    docList.remove(position - (sfpvideoList.size() + sfpvideotitle + videoList.size() + videotitle + doctitle));
                    // The nodeList index subtracts only the headers, so it points at the same node
                    // only if nodeList is ordered SFP, video, document, other, the order in which
                    // the adapter shows the rows.
                    nodeList.remove(position - (videotitle + doctitle + sfpvideotitle));
                    slideManager.closeAll();
                    if (position - (sfpvideoList.size() + sfpvideotitle + videoList.size() + videotitle + doctitle) != docList.size()) {
                    }
                    // Every delete handler in this adapter ends by sending message 1 to the
                    // activity's static handler.
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
                }
            });
        } else { //其他
            // Subtracts all three earlier sections and all four headers; in the example above,
            // position 11 gives index 0.
            final int positionStyle = position - (sfpvideoList.size() + sfpvideotitle + videoList.size() + docList.size() + videotitle + doctitle + othertitle);
            final MCDownloadVideoNode mcDownloadVideoNode = otherList.get(positionStyle);
            onBindViewHolder((ItemHolder) holder, mcDownloadVideoNode, position);
            ((ItemHolder) holder).rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(otherList.get(position - (videoList.size() + sfpvideoList.size() + sfpvideotitle + docList.size() + videotitle + doctitle + othertitle)).getTaskId());
                        MCDownloadHelper.getInstance().deleteTask(task);
                        queue.deleteTaskBySectionId(otherList.get(position - (sfpvideoList.size() + sfpvideotitle + videoList.size() + docList.size() + videotitle + doctitle + othertitle)).getSectionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    otherList.remove(position - (sfpvideoList.size() + videoList.size() + docList.size() + sfpvideotitle + videotitle + doctitle + othertitle));
                    // Same nodeList rule as for documents: the position minus the four header
                    // rows.
                    nodeList.remove(position - (videotitle + doctitle + othertitle + sfpvideotitle));
                    slideManager.closeAll();
                    // Compares the removed row's index with the new list size, so the range
                    // refresh is skipped when the last entry of the other list was removed.
                    if (position - (sfpvideoList.size() + videoList.size() + docList.size() + sfpvideotitle + videotitle + doctitle + othertitle) != otherList.size()) {
                        notifyItemRangeChanged(position - (sfpvideoList.size() + videoList.size() + docList.size() + sfpvideotitle + videotitle + doctitle + othertitle), nodeList.size() + sfpvideotitle + videotitle + doctitle + othertitle - position);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
                }
            });
        }
        // The four flags are all zero only when setData received no nodes; the holder is then cast
        // to a header to hide its label.
        if (videotitle == 0 && doctitle == 0 && othertitle == 0 && sfpvideotitle == 0) {
            ((DownLoadCenterAdapter.TitleHolder) holder).tv_download.setVisibility(View.GONE);
        }
    }


    /**
     * Binds a video row and wires its delete, tap and select behavior. dataList is the section
     * list, positionStyle the index within it and titleSize the number of header rows before the
     * item, so position - titleSize is the nodeList index. The listeners capture all of these at
     * bind time and use them unchanged.
     */
    private void onBindVideoViewHolder(final ItemVideoHolder holder, final MCDownloadVideoNode node, final List<MCDownloadVideoNode> dataList, final int position, final int positionStyle, final int titleSize) {

        String temp_url;
        // Relative image paths are prefixed with the configured base URL after every occurrence of
        // "learnspace" is removed, since String.replace replaces all matches; paths starting with
        // http are used as they are. getCourseImageUrl must not return null here, or startsWith
        // throws.
        if (!node.getCourseImageUrl().startsWith("http")) {
            temp_url = RequestUrl.WEBTRN_TEST_LOCAL_URL.replace("learnspace", "") + node.getCourseImageUrl();
        } else {
            temp_url = node.getCourseImageUrl();
        }
        ImageLoaderUtil.showImage(holder.iv_download, temp_url, R.mipmap.default_bg);
        holder.tv_download.setText(node.getFilename());
        holder.tv_net.setText(FileUtil.FormetFileSizeSmall(node.getFileSize()));

        // The checkbox state is redrawn from the node on every bind, because a recycled holder
        // still shows the image of the row it held before.
        if (isShowCheckBox) {
            holder.iv_checkbox.setVisibility(View.VISIBLE);
            if (node.isChecked()) {
                holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            } else {
                holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        } else {
            holder.iv_checkbox.setVisibility(View.GONE);
        }

        // Both tags hold the bind-time position; item clicks read it back from whichever view was
        // tapped.
        holder.itemView.setTag(position);
        holder.slide_layout.setTag(position);
        holder.slide_layout.setUnMove(false);
        //当侧滑菜单将要打开或者关闭的时候调用
        holder.slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });

        holder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // SFP nodes own several tasks that the database lists, so they go through
                    // deleteTaskFromDB; other nodes map to one task id.
                    if (node.getNodeType() == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                        deleteTaskFromDB(node);
                        queue.deleteTaskBySectionId(node.getSectionId());
                    } else {
                        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                        MCDownloadHelper.getInstance().deleteTask(task);
                        queue.deleteTaskBySectionId(node.getSectionId());
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // List.remove(int) removes by index, not by object, so positionStyle must still be
                // the node's index in dataList.
                dataList.remove(positionStyle);
                nodeList.remove(position - titleSize);

                // Closes any open slide menu before the list changes underneath it.
                slideManager.closeAll();

                // Skips the range refresh when the removed entry was the last in its section.
                if (positionStyle != dataList.size()) {
                    notifyItemRangeChanged(positionStyle, dataList.size() + sfpvideotitle + videotitle + doctitle + othertitle - position);
                }
                DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
            }
        });


        // A tap first closes an open slide menu. Otherwise, in checkbox mode, it flips the node's
        // checked flag, redraws the icon and sends message 2. Only outside checkbox mode does it
        // report an item click with the tagged position.
        holder.slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {//如果当前是打开状态就直接关闭
                    holder.slide_layout.close();
                } else if (isShowCheckBox) {

                    node.setChecked(!node.isChecked());

                    if (node.isChecked()) {
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    // Message 2 follows every change of checked state, here and in
                    // checkAllCheckBox.
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });

        // The root area follows the same order, but outside checkbox mode a tap does nothing
        // further.
        holder.rl_video_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {//如果当前是打开状态就直接关闭
                    holder.slide_layout.close();
                } else if (isShowCheckBox) {
                    node.setChecked(!node.isChecked());

                    if (node.isChecked()) {
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });

    }

    /**
     * Works like onBindVideoViewHolder, except for the default image and for delete, which always
     * goes through deleteTaskFromDB because setData puts only SFP-type nodes in this section.
     */
    private void onBindSFPVideoViewHolder(final ItemSFPVideoHolder holder, final MCDownloadVideoNode node, final List<MCDownloadVideoNode> dataList, final int position, final int positionStyle, final int titleSize) {


        String temp_url;
        if (!node.getCourseImageUrl().startsWith("http")) {
            temp_url = RequestUrl.WEBTRN_TEST_LOCAL_URL.replace("learnspace", "") + node.getCourseImageUrl();
        } else {
            temp_url = node.getCourseImageUrl();
        }
        ImageLoaderUtil.showImage(holder.iv_download, temp_url, R.mipmap.sfp_course_default);
        holder.tv_download.setText(node.getFilename());
        holder.tv_net.setText(FileUtil.FormetFileSizeSmall(node.getFileSize()));

        if (isShowCheckBox) {
            holder.iv_checkbox.setVisibility(View.VISIBLE);
            if (node.isChecked()) {
                holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            } else {
                holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        } else {
            holder.iv_checkbox.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
        holder.slide_layout.setTag(position);
        holder.slide_layout.setUnMove(false);
        //当侧滑菜单将要打开或者关闭的时候调用
        holder.slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
        holder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Removes the database-listed tasks first, then the queue entries for the
                    // section.
                    deleteTaskFromDB(node);
                    queue.deleteTaskBySectionId(node.getSectionId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dataList.remove(positionStyle);
                nodeList.remove(position - titleSize);

                slideManager.closeAll();

                if (positionStyle != dataList.size()) {
                }
                DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
            }
        });
        holder.slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {//如果当前是打开状态就直接关闭
                    holder.slide_layout.close();
                } else if (isShowCheckBox) {

                    node.setChecked(!node.isChecked());

                    if (node.isChecked()) {
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });

        holder.rl_video_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {//如果当前是打开状态就直接关闭
                    holder.slide_layout.close();
                } else if (isShowCheckBox) {
                    node.setChecked(!node.isChecked());

                    if (node.isChecked()) {
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });

    }

    /**
     * Binds document and other rows. The icon comes from setImg using the download URL and file
     * name instead of a loaded image, and the delete handler is attached by the caller.
     */
    private void onBindViewHolder(final ItemHolder holder, final MCDownloadVideoNode node, final int position) {

        holder.iv_download.setImageResource(setImg(node.getDownloadUrl(), node.filename));
        holder.tv_download.setText(node.getFilename());
        holder.tv_net.setText(FileUtil.FormetFileSizeSmall(node.getFileSize()));

        if (isShowCheckBox) {
            holder.iv_checkbox.setVisibility(View.VISIBLE);
            if (node.isChecked()) {
                holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            } else {
                holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        } else {
            holder.iv_checkbox.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
        holder.slide_layout.setTag(position);
        holder.slide_layout.setUnMove(false);
        //当侧滑菜单将要打开或者关闭的时候调用
        holder.slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
        holder.slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {//如果当前是打开状态就直接关闭
                    holder.slide_layout.close();
                } else if (isShowCheckBox) {

                    node.setChecked(!node.isChecked());

                    if (node.isChecked()) {
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });

        // Same tap order as the slide layout, without the item click fallback.
        holder.rl_root_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {//如果当前是打开状态就直接关闭
                    holder.slide_layout.close();
                } else if (isShowCheckBox) {

                    node.setChecked(!node.isChecked());

                    if (node.isChecked()) {
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * holder must be an ItemHolder, the type used for document and other rows; passing an SFP or
     * video holder throws ClassCastException.
     */
    public void setSlidelayout(RecyclerView.ViewHolder holder) {
        ((ItemHolder) holder).slide_layout.setUnMove(false);
        //当侧滑菜单将要打开或者关闭的时候调用
        ((ItemHolder) holder).slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
    }


    /**
     * These three fields are static, so the helper, the database handle and the result list are
     * shared by every adapter instance and outlive it.
     */
    static DBOpenHelper openHelper;
    private static SQLiteDatabase db;
    /**
     * Reused by every getTaskFromDB call; the returned list is this same object and is cleared on
     * the next call.
     */
    private static List<DownloadTask> downloadTasks = new ArrayList<>();

    // 删除SFP课件在数据库中记录的各个下载任务
    public void deleteTaskFromDB(MCDownloadVideoNode node) {
        if (openHelper == null) {
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        }
        if (db == null) {
            db = openHelper.getWritableDatabase();
        }
        List<DownloadTask> list = getTaskFromDB(node);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Entries are whatever getDownloadTaskById returned, so a null entry is skipped
                // rather than passed to deleteTask.
                if (list.get(i) != null) {
                    DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(list.get(i).getId());
                    MCDownloadHelper.getInstance().deleteTask(task);
                }
            }
        }
    }

    /**
     * db must already be open, which deleteTaskFromDB ensures; rawQuery runs outside the try, so a
     * null db throws to the caller. A null node type or a non-SFP node gives an empty list. For
     * each row whose parentid equals the section id, it collects the video task, then the screen,
     * xml and subtitle tasks when their ids are non-empty, then one task for each entry of the
     * thumb and file_pic JSON arrays.
     */
    public static List<DownloadTask> getTaskFromDB(MCDownloadVideoNode node) {
        downloadTasks.clear();
        if (node.nodeType != null) {
            if (node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
                String sql = "select videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,file_pic,thumb from sfpdownloadinfo where parentid=?";
                // The section id is passed as a bound argument, not spliced into the SQL text.
                Cursor cursor = db.rawQuery(sql, new String[]{node.getSectionId()});
                try {
                    while (cursor.moveToNext()) {
                        String videoTaskId = cursor.getString(cursor.getColumnIndex("videoTaskId"));
                        String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                        String subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                        String xmlTaskId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                        // The video task id is added with no emptiness check, unlike the three ids
                        // below.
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
                        //判断thumb字段是否有内容。有就加入list。
                        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                        List<ThumbModel> list;
                        // thumb holds a JSON array; each element's thumb URL is used as the
                        // download task id for the lookup.
                        list = DataFactory.jsonToArrayList(thumb, ThumbModel.class);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                downloadTasks.add(MCDownloadHelper.getInstance().getDownloadTaskById(list.get(i).getThumb_url()));
                            }
                        }

                        //判断file_pic字段是否有内容。有就加入list。
                        String file_pic = cursor.getString(cursor.getColumnIndex("file_pic"));
                        List<FilePicModel> list_pic;
                        // file_pic follows the same pattern, with each picture URL serving as the
                        // task id.
                        list_pic = DataFactory.jsonToArrayList(file_pic, FilePicModel.class);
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
            }
        }
        return downloadTasks;
    }


    @Override
    public int getItemCount() {
        // Relies on nodeList.size() equalling the four section sizes combined; setData sets this
        // up, and the delete handlers keep it by removing from both lists.
        return nodeList.size() + sfpvideotitle + videotitle + doctitle + othertitle;
    }

    @Override
    public int getItemViewType(int position) {
        // When any rows exist, position 0 is always a header. The other three sums are where the
        // video, document and other headers fall. When a section is empty, its header sum equals
        // the next one, and that position is still a header.
        if (position == 0 || position == sfpvideoList.size() + sfpvideotitle || position == sfpvideoList.size() + sfpvideotitle + videoList.size() + videotitle || position == sfpvideoList.size() + sfpvideotitle + videoList.size() + docList.size() + videotitle + doctitle) {
            return HEAD;
        }

        if (position > 0 && position < sfpvideoList.size() + sfpvideotitle) {
            return ITEM_SFP;
        }
        if (position > sfpvideoList.size() + sfpvideotitle && position < videoList.size() + videotitle + sfpvideoList.size() + sfpvideotitle) {
            return ITEM_VIDEO;
        }
        // Documents and other rows share ITEM; onBindViewHolder tells them apart by position.
        return ITEM;
    }

    /**
     * Keeps the given list as nodeList and splits it by node type into the four section lists,
     * preserving order; any type other than SFP, video or document goes to otherList. It then
     * recomputes the header flags and rebinds every row.
     */
    public void setData(List<MCDownloadVideoNode> list) {
        sfpvideoList.clear();
        videoList.clear();
        docList.clear();
        otherList.clear();
        this.nodeList = list;

        for (int i = 0; i < nodeList.size(); i++) {
            if (MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE == nodeList.get(i).getNodeType()) {
                sfpvideoList.add(nodeList.get(i));
            } else if (MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE == nodeList.get(i).getNodeType()) {
                videoList.add(nodeList.get(i));
            } else if (MCBaseDefine.MCDownloadNodeType.MC_DOC_TYPE == nodeList.get(i).getNodeType()) {
                docList.add(nodeList.get(i));
            } else {
                otherList.add(nodeList.get(i));
            }
        }

        sfpvideotitle = sfpvideoList.size() > 0 ? 1 : 0;
        videotitle = videoList.size() > 0 ? 1 : 0;
        doctitle = docList.size() > 0 ? 1 : 0;
        othertitle = otherList.size() > 0 ? 1 : 0;

        notifyDataSetChanged();
    }

    /**
     * Switches checkbox mode, closes open slide menus and rebinds every row so that checkbox
     * visibility updates.
     */
    public void isShowAllCheckBox(boolean isShow) {
        this.isShowCheckBox = isShow;
        slideManager.closeAll();
        notifyDataSetChanged();
    }

    /**
     * Sets the flag on every node, reruns setData on the same list to rebuild the sections and
     * refresh all rows, then sends message 2.
     */
    public void checkAllCheckBox(boolean checked) {


        for (MCDownloadVideoNode node : nodeList) {
            node.setChecked(checked);
        }
        slideManager.closeAll();
        setData(nodeList);
        DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
    }

    /**
     * Returns true for an empty nodeList; otherwise it stops at the first unchecked node.
     */
    public boolean isAllCheckBox() {
        boolean result = true;
        for (MCDownloadVideoNode node : nodeList) {
            if (!node.isChecked()) {
                result = false;
                break;
            }
        }

        return result;
    }


    class TitleHolder extends RecyclerView.ViewHolder {
        private final TextView tv_download;

        TitleHolder(View itemView) {
            super(itemView);

            tv_download = (TextView) itemView.findViewById(R.id.tv_download_title);
        }
    }

    /**
     * The SFP and video holders look up the same view ids and differ only in the layout they are
     * created with.
     */
    class ItemSFPVideoHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download;
        private final ImageView iv_checkbox;
        private final TextView tv_download;
        private final TextView tv_net;
        private final SlideLayout slide_layout;
        private final RelativeLayout rl_delete;
        private final RelativeLayout rl_video_root;

        ItemSFPVideoHolder(View itemView) {
            super(itemView);

            iv_download = (ImageView) itemView.findViewById(R.id.iv_download_item);
            iv_checkbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
            tv_download = (TextView) itemView.findViewById(R.id.tv_download_item);
            tv_net = (TextView) itemView.findViewById(R.id.tv_download_net);
            slide_layout = (SlideLayout) itemView.findViewById(R.id.slide_layout);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            rl_video_root = (RelativeLayout) itemView.findViewById(R.id.rl_video_root);
        }

    }

    class ItemVideoHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download;
        private final ImageView iv_checkbox;
        private final TextView tv_download;
        private final TextView tv_net;
        private final SlideLayout slide_layout;
        private final RelativeLayout rl_delete;
        private final RelativeLayout rl_video_root;

        ItemVideoHolder(View itemView) {
            super(itemView);

            iv_download = (ImageView) itemView.findViewById(R.id.iv_download_item);
            iv_checkbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
            tv_download = (TextView) itemView.findViewById(R.id.tv_download_item);
            tv_net = (TextView) itemView.findViewById(R.id.tv_download_net);
            slide_layout = (SlideLayout) itemView.findViewById(R.id.slide_layout);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            rl_video_root = (RelativeLayout) itemView.findViewById(R.id.rl_video_root);
        }

    }

    /**
     * Generic row holder for documents and other files; rl_root_new reads R.id.rl_root.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download;
        private final TextView tv_download;
        private final TextView tv_net;
        private final ImageView iv_checkbox;
        private final SlideLayout slide_layout;
        private final RelativeLayout rl_delete;
        private final RelativeLayout rl_root_new;

        ItemHolder(View itemView) {
            super(itemView);

            iv_download = (ImageView) itemView.findViewById(R.id.iv_download_item);
            tv_download = (TextView) itemView.findViewById(R.id.tv_download_item);
            tv_net = (TextView) itemView.findViewById(R.id.tv_download_net);
            iv_checkbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
            slide_layout = (SlideLayout) itemView.findViewById(R.id.slide_layout);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            rl_root_new = (RelativeLayout) itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * position is the adapter position stored in the clicked view's tag at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * url is the download URL and name is the node's file name. The extension is the text
     * after the last dot of the URL. Name matches use contains for doc, pdf and ppt and endsWith
     * for the rest. Tests run in order, so a name containing "doc" wins over a .pdf URL. mp4, json
     * and flv count as video only by URL. An empty URL gives unknown without looking at name.
     */
    public int setImg(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return R.mipmap.type_unknown;
        }
        try {
            // split drops trailing empty strings, so "file." yields ["file"], and a URL made only
            // of dots yields an empty array, whose index below throws and is caught as unknown. A
            // query string stays on the last piece, so "a.pdf?x=1" matches no extension and the
            // name decides.
            String[] split = url.split("\\.");
            if (TextUtils.equals(split[split.length - 1], "doc") || TextUtils.equals(split[split.length - 1], "docx") || name.contains("doc")) {
                return R.mipmap.type_doc;
            } else if (TextUtils.equals(split[split.length - 1], "pdf") || name.contains("pdf")) {
                return R.mipmap.type_pdf;
            } else if (TextUtils.equals(split[split.length - 1], "ppt") || TextUtils.equals(split[split.length - 1], "pptx") || name.contains("ppt")) {
                return R.mipmap.type_ppt;
            } else if (TextUtils.equals(split[split.length - 1], "jpeg") || TextUtils.equals(split[split.length - 1], "jpg") || TextUtils.equals(split[split.length - 1], "png") || name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("png")) {
                return R.mipmap.type_jpeg;
            } else if (TextUtils.equals(split[split.length - 1], "zip") || TextUtils.equals(split[split.length - 1], "rar") || name.endsWith("zip") || name.endsWith("rar")) {
                return R.mipmap.type_zip;
            } else if (TextUtils.equals(split[split.length - 1], "xmind") || name.endsWith("xmind")) {
                return R.mipmap.type_xmind;
            } else if (TextUtils.equals(split[split.length - 1], "mp4") || TextUtils.equals(split[split.length - 1], "json") || TextUtils.equals(split[split.length - 1], "flv")) {
                return R.mipmap.type_video;
            } else {
                return R.mipmap.type_unknown;
            }
        } catch (Exception e) {
            return R.mipmap.type_unknown;
        }

    }

    /**
     * Replaces deleteList with a new list of checked nodes, taken section by section in display
     * order, and returns its size.
     */
    public int getDeleteSize() {
        deleteList = new ArrayList<>();
        for (MCDownloadVideoNode node : sfpvideoList) {
            if (node.isChecked()) {
                deleteList.add(node);
            }

            if (!node.isChecked()) {
                if (deleteList.contains(node)) {
                    deleteList.remove(node);
                }
            }
        }

        for (MCDownloadVideoNode node : videoList) {
            if (node.isChecked()) {
                deleteList.add(node);
            }

            if (!node.isChecked()) {
                if (deleteList.contains(node)) {
                    deleteList.remove(node);
                }
            }
        }

        for (MCDownloadVideoNode node : docList) {
            if (node.isChecked()) {
                deleteList.add(node);
            }
            if (!node.isChecked()) {
                if (deleteList.contains(node)) {
                    deleteList.remove(node);
                }
            }
        }
        for (MCDownloadVideoNode node : otherList) {
            if (node.isChecked()) {
                deleteList.add(node);
            }
            if (!node.isChecked()) {
                if (deleteList.contains(node)) {
                    deleteList.remove(node);
                }
            }
        }

        return deleteList.size();
    }


}
