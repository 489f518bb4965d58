/*
 * Shows the detail screen for one downloadable resource and drives its download through the shared
 * MCDownloadQueue singleton. onCreate turns the JSON intent extra into a ResDownloadBean. An item
 * with a direct resource URL that is not yet queued goes straight to ResDownloadService. A
 * multi-address item that is not yet queued gets one presentation-XML URL per address, and
 * MCCourseService parses each one; results return asynchronously to OnAnalyzeBackBlock, sometimes
 * after further video and screen URL requests. When every address has produced a section list in
 * totalModelList, the item is queued, and setDownloadLister attaches a listener whose events
 * repaint the views through initViewStatus. Clicks pause, resume or open the item.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.SFPScreenUrlModel;
import com.jalnorio.webkit.wtymainframekit.bean.SFPVideoUrlModel;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.ObtainVideoAndScreenUrlUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 资源下载详情页
 */
@SuppressWarnings("StaticFieldLeak")
public class DownloadDetailActivity extends BaseActivity implements View.OnClickListener, MCAnalyzeBackBlock {

    /**
     * Set to this activity in onCreate; initViewStatus uses it for preference reads and
     * progress-bar drawables.
     */
    private Context mContext;
    /**
     * Prefix for presentation URLs of addresses that carry a dirId or metaId; the token, metaId,
     * dirId and path are appended as query parts in onCreate.
     */
    public static String ALI_PATH = "http://cloud.storage.example/api/downloadFile?token=";
    /**
     * Prefix for presentation URLs of addresses with neither a dirId nor a metaId; only the token
     * and the path are appended.
     */
    public static String YUNPAN_PATH = "http://cloud.storage.example/api/downloadbyte?token=";
    public static List<String> downloadStringList = new ArrayList<>();

    private Toolbar mToolBar;
    private ImageView mToolBar_back, mToolBar_finish, mToolBar_more;
    private TextView mToolBar_title, mToolBar_edit;
    private View mToolBar_Top;

    private ImageView mIv_type, mIv_download_delete;
    private TextView mTv_download_title;
    private ImageButton ib_function;
    private TextView mTv_function;

    /**
     * Parsed from the "download_info" extra; it stays null when that JSON cannot be parsed, and
     * then downloadBeanId, title and resourceURL stay null too.
     */
    private ResDownloadBean downloadBean;
    private String downloadBeanId;
    private String title;
    private String resourceURL;
    private ProgressBar mProgressbar;
    private TextView mTv_download_size;
    private RelativeLayout mRl_downloading;
    private FrameLayout mFl_button;
    /**
     * Starts empty and is replaced by the bean's address list only when the item was not already
     * queued and the list is non-empty. setImg and every parse callback index into it.
     */
    private List<ResDownloadBean.ResourceAddressBean> resourceAddressBeanList = new ArrayList<>();
    /**
     * The queued task stored in MCDownloadQueue.mDownloadTasks under downloadBeanId. It is null
     * until the item has been queued, and setDownloadLister reads it again each time it runs.
     */
    private MCDownloadTask task;
    private List<MCDownloadTask> taskList = new ArrayList<>();
    /**
     * The raw JSON of the bean. It is the key for queue-membership checks and is passed to
     * ResDownloadService. Parse callbacks rewrite it with currentCheck set, so after several
     * callbacks it carries the index of whichever address finished last.
     */
    private String videoParam;
    /**
     * Only the single-argument getVideoPaths_Ali path reads this list; it indexes element 0
     * directly, so that path needs the list to be non-empty.
     */
    protected List<MCXmlSectionModel> modelList = new ArrayList<>();
    /**
     * Static, so each onCreate overwrites it and the most recently created screen owns it.
     * MyHandler keeps only a weak reference, and onDestroy clears pending message 0.
     */
    public static Handler mHandler;
    /**
     * Source for getTotalSize and getDownloadSize; both sum over it and give 0 while it is empty.
     */
    private List<DownloadTask> downloadTask = new ArrayList<>();
    private boolean isOk = true;
    private MCCourseService courseService;
    /**
     * One presentation URL per address, appended in the same loop step that starts that address's
     * parse. Because both branches append exactly once per index, xmlurl.get(current) always
     * belongs to resourceAddressBeanList.get(current).
     */
    private List<String> xmlurl = new ArrayList<>();
    /**
     * This counts successful parse callbacks. The origin check and the URL lookups index
     * resourceAddressBeanList by the callback's own current instead, as callbacks need not come in
     * address order.
     */
    private int blockCount = 0;
    /**
     * Parsed section lists in callback completion order rather than address order. Queueing starts
     * when its size equals the address count, so a single address that fails or returns empty
     * keeps that count from being reached.
     */
    List<List<MCXmlSectionModel>> totalModelList = new ArrayList<>();
    /**
     * Cached MCDownloadQueue singleton; setDownloadLister assigns it again before use.
     */
    private MCDownloadQueue queue;
    /**
     * Set after initViewStatus has opened a non-media file and closed the screen, so later status
     * repaints do not open the preview a second time.
     */
    private boolean isJump;

    @Override
    public void onCreate() {
        mContext = this;
        // Falls back to "" when no colour is stored; initEvent's "#RRGGBB" test then fails and the
        // default toolbar and button colours stay.
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", "");
        videoParam = getIntent().getStringExtra("download_info");
        downloadBean = DataFactory.getInstanceByJson(ResDownloadBean.class, videoParam);
        // Taken before any queue lookup so that onClick and initViewStatus share the same
        // singleton.
        queue = MCDownloadQueue.getInstance();
        if (downloadBean != null) {
            downloadBeanId = downloadBean.getId();
            title = downloadBean.getTitle();
            resourceURL = downloadBean.getResourceURL();
        }
        courseService = new MCCourseService();
        // The task is looked up only for items that have a direct URL or an address list;
        // otherwise it stays null and the screen opens in its "download" state.
        if (!TextUtils.isEmpty(resourceURL) || (downloadBean.getResourceAddress() != null)) {
            task = MCDownloadQueue.mDownloadTasks.get(downloadBeanId);
        }

        // Parsing runs only for items not already in the queue, so reopening a queued SFP item
        // starts no new presentation requests.
        if (!ResDownloadManager.getInstanceManager(this).isInDownloadQueue(videoParam)) {
            if (downloadBean.getResourceAddress() != null && downloadBean.getResourceAddress().size() > 0) {
                resourceAddressBeanList = downloadBean.getResourceAddress();
                // Each pass fires an asynchronous parse tagged with index j. Results can therefore
                // come back in any order, and OnAnalyzeBackBlock uses that index to find the
                // address and its URL.
                for (int j = 0; j < resourceAddressBeanList.size(); j++) {
                    // The address form is chosen from the ids: both dirId and metaId empty gives
                    // the short YUNPAN_PATH form, and anything else gives the ALI_PATH form with
                    // both ids in the query.
                    if (TextUtils.isEmpty(resourceAddressBeanList.get(j).getCouldAddress().getDirId()) && TextUtils.isEmpty(resourceAddressBeanList.get(j).getCouldAddress().getMetaId())) {
                        String url;
                        // This avoids a doubled slash. "a/b/" and "a/b" both become
                        // "a/b/Data/jalnorioPresentation.xml".
                        if (resourceAddressBeanList.get(j).getCouldAddress().getCloudPath().endsWith("/")) {
                            url = YUNPAN_PATH + resourceAddressBeanList.get(j).getCouldAddress().getCloudUserName() + "/" + resourceAddressBeanList.get(j).getCouldAddress().getCloudSiteCode() + "&path=" + resourceAddressBeanList.get(j).getCouldAddress().getCloudPath() + "Data/jalnorioPresentation.xml";
                        } else {
                            url = YUNPAN_PATH + resourceAddressBeanList.get(j).getCouldAddress().getCloudUserName() + "/" + resourceAddressBeanList.get(j).getCouldAddress().getCloudSiteCode() + "&path=" + resourceAddressBeanList.get(j).getCouldAddress().getCloudPath() + "/Data/jalnorioPresentation.xml";
                        }
                        xmlurl.add(url);
                        // The index j, the cloud user name and the XML URL go to the parser; this
                        // activity is passed both as the context and as the MCAnalyzeBackBlock
                        // that receives the result.
                        courseService.getSFPNodesFromPresentation(false, j, resourceAddressBeanList.get(j).getCouldAddress().getCloudUserName(), url, this, this);
                    } else {
                        // Unlike the other branch, this one always inserts "/" before "Data", so a
                        // cloudPath ending in "/" gives "//Data/...".
                        String url = ALI_PATH + resourceAddressBeanList.get(j).getCouldAddress().getCloudUserName() + "/" +
                                resourceAddressBeanList.get(j).getCouldAddress().getCloudSiteCode()
                                + "&metaId=" + resourceAddressBeanList.get(j).getCouldAddress().getMetaId()
                                + "&dirId=" + resourceAddressBeanList.get(j).getCouldAddress().getDirId()
                                + "&path=" + resourceAddressBeanList.get(j).getCouldAddress().getCloudPath() + "/Data/jalnorioPresentation.xml";
                        xmlurl.add(url);
                        courseService.getSFPNodesFromPresentation(false, j, resourceAddressBeanList.get(j).getCouldAddress().getCloudUserName(), url, this, this);
                    }
                }
            }
        }
        // Created before the views are bound so that a message posted early can already reach
        // setDownloadLister.
        mHandler = new MyHandler(this);
        // initView must run before initEvent, because initEvent and every initViewStatus call
        // dereference the bound views.
        initView();
        initEvent();
        // This runs after initEvent, so it overrides the hidden progress row that initEvent sets
        // when task is null. The screen shows "waiting" with no delete icon until a listener event
        // or a setDownloadLister repaint replaces it.
        mRl_downloading.setVisibility(View.VISIBLE);
        mTv_download_size.setText("等待中...");
        mIv_download_delete.setVisibility(View.INVISIBLE);
        // A single-file item not yet queued is added here. The listener can only be attached once
        // the queue holds its task, so setDownloadLister runs again from the callback.
        if ((null == task) && (!TextUtils.isEmpty(resourceURL)) && !ResDownloadManager.getInstanceManager(this).isInDownloadQueue(videoParam)) {
            ResDownloadService resDownloadService = new ResDownloadService();
            resDownloadService.addCheckToDownloadQueue(videoParam, new com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    setDownloadLister();
                }
            }, this);
        }
        // When the task already exists this attaches the listener right away and repaints; when
        // task is still null it does nothing, and the queueing callbacks call it again later.
        setDownloadLister();
    }

    /**
     * Sums getTotalSize over downloadTask; an empty list gives 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (int i = 0; i < downloadTask.size(); i++) {
            totalSize += downloadTask.get(i).getTotalSize();
        }
        return totalSize;
    }

    /**
     * Sums getDownloadSize over downloadTask; an empty list gives 0.
     */
    public long getDownloadSize() {
        long downSize = 0;
        for (int i = 0; i < downloadTask.size(); i++) {
            downSize += downloadTask.get(i).getDownloadSize();
        }
        return downSize;
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) findViewById(R.id.iv_back);
        mToolBar_finish = (ImageView) findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) findViewById(R.id.iv_more);
        mToolBar_edit = (TextView) findViewById(R.id.edit_more);
        mToolBar_Top = findViewById(R.id.top);
        mIv_type = (ImageView) findViewById(R.id.iv_type);
        mIv_download_delete = (ImageView) findViewById(R.id.iv_download_delete);

        mTv_download_title = (TextView) findViewById(R.id.tv_download_title);
        ib_function = (ImageButton) findViewById(R.id.ib_function);
        mTv_function = (TextView) findViewById(R.id.tv_function);
        mFl_button = (FrameLayout) findViewById(R.id.fl_button);

        mRl_downloading = (RelativeLayout) findViewById(R.id.rl_downloading);
        mTv_download_size = (TextView) findViewById(R.id.tv_download_size);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
    }


    private void initEvent() {
        mToolBar_title.setText(title);
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_edit.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);
        // The theme colour is accepted only in the 7-character "#RRGGBB" form, for example
        // "#1A2B3C"; "#FFF" or an 8-character colour with alpha leaves the defaults in place.
        if (VideoConfig.THEMECOLOR_STRING.startsWith("#")
                && VideoConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Tools.getInstance().getColorResource(VideoConfig.THEMECOLOR_STRING));
            // The cast requires the function button's background to be a GradientDrawable; any
            // other drawable type throws ClassCastException here.
            GradientDrawable buttonBackground = (GradientDrawable) ib_function.getBackground();
            buttonBackground.setColor(Tools.getInstance().getColorResource(VideoConfig.THEMECOLOR_STRING));
        }
        // A valid navigation colour tints both the title text and the back icon; the icon is
        // recoloured by BaseTools from the named drawable.
        if (!TextUtils.isEmpty(BaseConstants.NAVATTRIBUTE_COLOR_STRING) && BaseConstants.NAVATTRIBUTE_COLOR_STRING.startsWith("#") && BaseConstants.NAVATTRIBUTE_COLOR_STRING.length() == 7) {
            mToolBar_title.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            mToolBar_back.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(this, "mo_new_back", BaseConstants.NAVATTRIBUTE_COLOR_STRING));
        }
        ViewGroup.LayoutParams layoutParams = mToolBar.getLayoutParams();
        // Toolbar height is 44dp plus the notch height, and the top spacer below gets only the
        // notch height so the title sits under the cut-out. For example, at density 3 with a 90px
        // notch the toolbar is 132 + 90 = 222px.
        layoutParams.height = AppUtils.dp2px(BaseConstants.mainActivity, 44.0F) + AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams topLayoutParams = mToolBar_Top.getLayoutParams();
        topLayoutParams.height = AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar_Top.setLayoutParams(topLayoutParams);

        mTv_download_title.setText(title);
        // The icon comes from the URL's file extension; an empty URL falls back to the SFP or the
        // unknown icon, as setImg explains.
        mIv_type.setImageResource(setImg(resourceURL));
        // With a queued task the current state is painted at once; without one both the progress
        // row and the button are hidden until onCreate shows the waiting row.
        if (task != null) {
            initViewStatus(null);
        } else {
            mRl_downloading.setVisibility(View.GONE);
            mFl_button.setVisibility(View.GONE);
            mTv_function.setText("下   载");
            mTv_download_size.setText("等待中");
        }

        mToolBar_back.setOnClickListener(this);
        mToolBar_edit.setOnClickListener(this);
        ib_function.setOnClickListener(this);
        mIv_download_delete.setOnClickListener(this);
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_download_detail_activity_layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id checks are separate ifs rather than else-ifs; they still act as alternatives
        // because each view has its own id.
        if (id == R.id.iv_back) {
            finish();
        }
        if (id == R.id.ib_function) {
            // Without a task, the item is queued unless it is already there. The button does
            // nothing else, and the listener is attached from the queueing callback.
            if (task == null) {
                if (!ResDownloadManager.getInstanceManager(this).isInDownloadQueue(videoParam)) {
                    ResDownloadService resDownloadService = new ResDownloadService();
                    resDownloadService.addCheckToDownloadQueue(videoParam, new com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock() {
                        @Override
                        public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                            setDownloadLister();
                        }
                    }, this);
                }
            } else {
                // A finished task opens through offlineOfCheck. Otherwise a press moves a waiting
                // or paused task to downloading, subject to the network rules, and moves a
                // downloading task to paused.
                if (queue.isTaskDownloaded(task) || task.getNode().isDownloadOver()) {
                    offlineOfCheck(videoParam);
                } else {
                    if (queue.isTaskWaiting(task)) {
                        insertTaskFromWaitingToDownloading(downloadBeanId);
                    } else if (queue.isTaskPause(task)) {
                        insertTaskFromPauseToDownloading(downloadBeanId);
                    } else {
                        queue.insertTaskFromDownloadingToPause(downloadBeanId);
                    }
                }
                // Repaints after any state change, including one refused by the Wi-Fi rules, so
                // the screen matches the queue state.
                initViewStatus(null);
            }
        }
        // The delete icon only moves the task to paused, the same move as pressing the button
        // while downloading; nothing is removed from the queue here.
        if (id == R.id.iv_download_delete) {
            queue.insertTaskFromDownloadingToPause(downloadBeanId);

            initViewStatus(null);
        }
    }

    /**
     * The start is gated on network preferences. With WIFISWITCH false, the task starts on Wi-Fi,
     * and off Wi-Fi a toast says caching is Wi-Fi-only. With WIFISWITCH true, the task starts only
     * when CONTINUE_SWITCH is 2; any other value shows the download dialog instead. Any exception
     * is swallowed, leaving the task where it was.
     */
    private void insertTaskFromWaitingToDownloading(String sectionId) {
        try {
            if (MCNetwork.isWifiContected(this) && !SharedPreferencesUtil.getBooleanData(this, VideoConfig.WIFISWITCH, false)) {
                queue.insertTaskFromWaitingToDownloading(sectionId);
            } else if (!SharedPreferencesUtil.getBooleanData(this, VideoConfig.WIFISWITCH, false)) {
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
            } else if (SharedPreferencesUtil.getIntData(this, VideoConfig.CONTINUE_SWITCH, 0) != 2) {
                //"继续缓存"为"提示"时，弹出对话框提示，为"继续流量缓存"时，直接下载
                DialogManager.getInstance(this).showDownloadDialog();
            } else // 开始下载
            {
                queue.insertTaskFromWaitingToDownloading(sectionId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same preference rules as insertTaskFromWaitingToDownloading, but moves the task
     * out of the paused list. The toast and dialog cases leave it paused.
     */
    private void insertTaskFromPauseToDownloading(String sectionId) {
        try {
            if (MCNetwork.isWifiContected(this) && !SharedPreferencesUtil.getBooleanData(this, VideoConfig.WIFISWITCH, false)) {
                queue.insertTaskFromPauseToDownloading(sectionId);
            } else if (!SharedPreferencesUtil.getBooleanData(this, VideoConfig.WIFISWITCH, false)) {
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
            } else if (SharedPreferencesUtil.getIntData(this, VideoConfig.CONTINUE_SWITCH, 0) != 2) {
                //"继续缓存"为"提示"时，弹出对话框提示，为"继续流量缓存"时，直接下载
                DialogManager.getInstance(this).showDownloadDialog();
            } else // 开始下载
            {
                queue.insertTaskFromPauseToDownloading(sectionId);
            }
        } catch (Exception e) {
        }
    }

    private void setDownloadLister() {
        // A one-element array, because the anonymous listener must write to it and Java locals
        // captured by inner classes must be effectively final.
        MCDownloadVideoNode[] node = new MCDownloadVideoNode[1];
        queue = MCDownloadQueue.getInstance();
        // The task is read again from the map because queueing may have finished after onCreate's
        // lookup; a null result means nothing is queued yet, and the method does nothing.
        task = MCDownloadQueue.mDownloadTasks.get(downloadBeanId);
        if (task != null) {
            // addTask runs on every call, including the repeated calls from queueing callbacks and
            // message 0.
            MCDownloadQueue.getInstance().addTask(task);
            MCDownloadListener listener = new MCDownloadListener() {
                @Override
                public void preDownload(MCDownloadVideoNode node) {
                    //开始下载
                    if (mFl_button.getVisibility() == View.VISIBLE) {
                        mRl_downloading.setVisibility(View.VISIBLE);
                        mFl_button.setVisibility(View.GONE);
                    }
                    MCDownloadQueue.getInstance();
                    // The task is looked up by the node's section id rather than by this screen's
                    // own task, so the queue registers whichever task the event concerns.
                    MCDownloadTask download = MCDownloadQueue.mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().addTask(download);
                }

                @Override
                public void updateProcess(MCDownloadVideoNode videoNode) {
                    // Builds text such as "下载中...(1.2M/3.4M)" from FileUtil's size formatting and
                    // copies the node's progress value into the bar.
                    String downSize = FileUtil.FormetFileSizeSmall(videoNode.getDownloadSize());
                    String totalSize = FileUtil.FormetFileSizeSmall(videoNode.getFileSize());
                    StringBuffer sb = new StringBuffer("下载中...(").append(downSize).append("/").append(totalSize).append(")");
                    mTv_download_size.setText(sb);
                    mProgressbar.setProgress(videoNode.getDownloadProgress());
                    // Keeps the newest node in node[0]. The initViewStatus call at the end of the
                    // method reads it, and it is still null there unless updateProcess has already
                    // fired, in which case initViewStatus uses task.getNode() instead.
                    node[0] = videoNode;
                }

                @Override
                public void stopDownload(MCDownloadVideoNode node) {
                    initViewStatus(node);
                }

                @Override
                public void finishDownload(MCDownloadVideoNode node) {
                    MCDownloadQueue.getInstance();
                    MCDownloadTask download = MCDownloadQueue.mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().completeTask(download);
                    DownloadManager.getInstance(DownloadDetailActivity.this).noticeIsDownloaded();
                    initViewStatus(null);
                    openSupportedType(node);
                }

                @Override
                public void errorDownload(MCDownloadVideoNode node, String errorCode) {
                    MCDownloadQueue.getInstance();
                    MCDownloadTask download = MCDownloadQueue.mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().failedTask(download);
                    mTv_download_size.setText("文件下载失败，请稍后重试");
                }
            };
            task.setListener(listener);
            //开启下载线程
            if (task.getNode().getDownload_status() != MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED) && mFl_button != null && mFl_button.getVisibility() == View.GONE) {
                task.execute();
            }
            initViewStatus(node[0]);
        }
    }


    /**
     * Paints one of three states from the queue: finished, waiting or paused, and otherwise
     * downloading. A non-null nodeDownloader, from a listener event, supplies sizes and progress;
     * when it is null, the sizes come from task.getNode().
     */
    private void initViewStatus(MCDownloadVideoNode nodeDownloader) {
        MCDownloadQueue.getInstance();
        // The lookup must find a task, because the finished test dereferences queuedTask's node
        // directly.
        MCDownloadTask queuedTask = MCDownloadQueue.mDownloadTasks.get(downloadBeanId);
        // An item counts as finished if the queue lists it as downloaded, its queued node is
        // flagged as over, or the node passed in reports MC_DOWNLOADED.
        if (queue.isTaskDownloaded(task) || queuedTask.getNode().isDownloadOver() || (nodeDownloader != null && nodeDownloader.getDownload_status() == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED))) {
            mRl_downloading.setVisibility(View.GONE);
            mFl_button.setVisibility(View.VISIBLE);
            // Video, audio and SFP items show a preview button. Any other type opens the file by
            // task id through FileUtil.resPreview, and the screen then closes.
            if (queuedTask.getNode().getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE) || queuedTask.getNode().getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_AUDIO_TYPE) || queuedTask.getNode().getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE)) {
                mTv_function.setText("预   览");
            } else {
                if (!isJump) {
                    mFl_button.setVisibility(View.GONE);
                    String path = task.getNode().getTaskId();
                    task.getNode().getDownloadUrl();
                    FileUtil.resPreview(this, path);
                    this.finish();
                    isJump = true;
                }
            }
        } else {
            // A waiting task hides both the progress row and the button frame.
            if (queue.isTaskWaiting(task)) {
                mRl_downloading.setVisibility(View.GONE);
                mFl_button.setVisibility(View.GONE);
                mTv_function.setText("下   载");
            } else if (queue.isTaskPause(task)) {
                mRl_downloading.setVisibility(View.GONE);
                mFl_button.setVisibility(View.VISIBLE);
                if (null != task) {

                    if (null != nodeDownloader) {
                        String totalSize = FileUtil.FormetFileSizeSmall(nodeDownloader.getFileSize());
                        StringBuffer sb = new StringBuffer("继续下载(").append(totalSize).append(")");
                        mTv_function.setText(sb);
                    } else {
                        String totalSize = FileUtil.FormetFileSizeSmall(task.getNode().getFileSize());
                        StringBuffer sb = new StringBuffer("继续下载(").append(totalSize).append(")");
                        mTv_function.setText(sb);
                    }
                }
            } else {
                // In the downloading state, the stored preferences choose the message shown in the
                // progress row.
                mRl_downloading.setVisibility(View.VISIBLE);
                mFl_button.setVisibility(View.GONE);
                Boolean continueSwitch = SharedPreferencesUtil.getIntData(mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2;
                Boolean wifiSwitch = SharedPreferencesUtil.getBooleanData(mContext, ConstantConfig.WIFISWITCH, false);
                Boolean memoryStatus = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.MEMORY, true);
                // A stored MEMORY flag of false shows the out-of-space text on a red bar; missing
                // preferences default to true, so this case needs that flag explicitly set.
                if (!memoryStatus) { //空间内存不足
                    mTv_download_size.setText("空间内存不足");
                    mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_red_drawable));
                } else if (!wifiSwitch && !continueSwitch) {
                    if (!MCNetwork.isWifiContected(mContext)) {//非wifi
                        mTv_download_size.setText("非WIFI环境，已自动为您暂停");
                        mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
                    } else {
                        if (task != null) {
                            mIv_download_delete.setVisibility(View.VISIBLE);
                            if (null != nodeDownloader) {
                                String downSize = FileUtil.FormetFileSizeSmall(nodeDownloader.getDownloadSize());
                                String totalSize = FileUtil.FormetFileSizeSmall(nodeDownloader.getFileSize());
                                // Sizes appear only while the queue reports the task as
                                // downloading and the total is above 0; otherwise the text reads
                                // "等待中...", so an unknown size of 0 never shows as "x/0".
                                if (MCDownloadQueue.getInstance().isTaskDownloading(task) && nodeDownloader.getFileSize() > 0) {
                                    StringBuffer sb = new StringBuffer("下载中...(").append(downSize).append("/").append(totalSize).append(")");
                                    mTv_download_size.setText(sb);
                                } else {
                                    mTv_download_size.setText("等待中...");
                                }
                                mProgressbar.setProgress(nodeDownloader.getDownloadProgress());
                                mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                            } else {
                                String downSize = FileUtil.FormetFileSizeSmall(task.getNode().getDownloadSize());
                                String totalSize = FileUtil.FormetFileSizeSmall(task.getNode().getFileSize());
                                if (MCDownloadQueue.getInstance().isTaskDownloading(task) && task.getNode().getFileSize() > 0) {
                                    StringBuffer sb = new StringBuffer("下载中...(").append(downSize).append("/").append(totalSize).append(")");
                                    mTv_download_size.setText(sb);
                                } else {
                                    mTv_download_size.setText("等待中...");
                                }
                                mProgressbar.setProgress(task.getNode().getDownloadProgress());
                                mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                            }

                        }
                    }
                } else {
                    // With mobile-data downloading allowed, progress is painted the same way as on
                    // Wi-Fi in the branch above.
                    if (task != null) {
                        mIv_download_delete.setVisibility(View.VISIBLE);
                        if (null != nodeDownloader) {
                            String downSize = FileUtil.FormetFileSizeSmall(nodeDownloader.getDownloadSize());
                            String totalSize = FileUtil.FormetFileSizeSmall(nodeDownloader.getFileSize());
                            if (MCDownloadQueue.getInstance().isTaskDownloading(task) && nodeDownloader.getFileSize() > 0) {
                                StringBuffer sb = new StringBuffer("下载中...(").append(downSize).append("/").append(totalSize).append(")");
                                mTv_download_size.setText(sb);
                            } else {
                                mTv_download_size.setText("等待中...");
                            }
                            mProgressbar.setProgress(nodeDownloader.getDownloadProgress());
                            mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                        } else {
                            String downSize = FileUtil.FormetFileSizeSmall(task.getNode().getDownloadSize());
                            String totalSize = FileUtil.FormetFileSizeSmall(task.getNode().getFileSize());
                            if (MCDownloadQueue.getInstance().isTaskDownloading(task) && task.getNode().getFileSize() > 0) {
                                StringBuffer sb = new StringBuffer("下载中...(").append(downSize).append("/").append(totalSize).append(")");
                                mTv_download_size.setText(sb);
                            } else {
                                mTv_download_size.setText("等待中...");
                            }
                            mProgressbar.setProgress(task.getNode().getDownloadProgress());
                            mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                        }

                    }
                }
            }
        }
    }

    private void offlineOfCheck(String videoParam) {
        // This global flag is set before the node is resolved, so the handler for controller code
        // 10100 sees it whatever type the node turns out to be.
        BaseConstants.watchFromCache = true;
        // The node is found by the full bean JSON, with an empty second argument.
        MCDownloadVideoNode node = ResDownloadManager.getInstanceManager(this).getTaskNode(videoParam, "");
        if (node.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {
            // For video, the matching DownloadTask travels in the BaseConstants.downloadTask
            // static rather than in the script string.
            DownloadTask downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
            // Video and SFP items are handed over as a script string through controller code
            // 10100. The task id, course id, section id and title are placed as quoted JSON
            // strings. For video, the DownloadTask is passed separately through
            // BaseConstants.downloadTask.
            String jString = "(function (p){" +
                    "var o=api.require(\"WTYVideoPlayerKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":" + JSONObject.quote(node.getTaskId()) + ","
                    + "\"courseId_info\":" + JSONObject.quote(node.getCourseId()) + ",\"sectionId_info\":" + JSONObject.quote(node.getSectionId()) + ",\"title_info\":" + JSONObject.quote(node.getCourseName()) + "});";

            Bundle bundle = new Bundle();
            bundle.putString("param", jString);
            BaseConstants.downloadTask = downloadTask;
            Tools.getInstance().listener.onController(10100, bundle);

        } else if (node.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE)) {
            // SFP items pass only the section id, quoted as JSON; the task, course and title
            // fields are empty single-quoted strings.
            String jString = "(function (p){var o=api.require(\"WTYThreeVideoKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":'',\"courseId_info\":'',\"sectionId_info\":" + JSONObject.quote(node.getSectionId()) + ",\"title_info\":''});";
            Bundle bundle = new Bundle();
            bundle.putString("param", jString);
            Tools.getInstance().listener.onController(10100, bundle);
        } else {
            // Other types open the same way as in initViewStatus's non-media branch:
            // FileUtil.resPreview receives the task id as the path.
            task.getNode().getDownloadUrl();
            String path = task.getNode().getTaskId();
            FileUtil.resPreview(this, path);
        }
    }

    private void openSupportedType(MCDownloadVideoNode node) {
        if (node.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {
        }

    }

    /**
     * A static nested class holding only a weak reference, so a queued message does not keep a
     * destroyed screen reachable. Message 0 reruns setDownloadLister only while the referenced
     * activity still exists.
     */
    static class MyHandler extends Handler {
        WeakReference<DownloadDetailActivity> mActivity;

        public MyHandler(DownloadDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && mActivity.get() != null) {
                mActivity.get().setDownloadLister();
            }
        }
    }

    /**
     * Picks an icon from the text after the last ".", compared case-sensitively.
     * "a/report.final.pdf" gives "pdf" and the PDF icon, "x.PDF" gives the unknown icon, and
     * "f.pdf?x=1" gives "pdf?x=1", also unknown. An empty URL shows the SFP icon when addresses
     * were loaded in onCreate.
     */
    public int setImg(String url) {
        int id;
        if (TextUtils.isEmpty(url)) {
            if (resourceAddressBeanList != null && resourceAddressBeanList.size() > 0) {
                id = R.mipmap.download_detail_sfp_image;//sfp
            } else {
                id = R.mipmap.type_unknown;//未知格式资源
            }

        } else {
            try {
                // A URL made only of dots splits to an empty array, because trailing empty strings
                // are dropped. Indexing length - 1 then throws, and the catch returns the unknown
                // icon.
                String[] strings = url.split("\\.");
                if (TextUtils.equals(strings[strings.length - 1], "doc")) {
                    id = R.mipmap.type_doc;//doc文档
                } else if (TextUtils.equals(strings[strings.length - 1], "pdf")) {
                    id = R.mipmap.type_pdf;//pdf文档
                } else if (TextUtils.equals(strings[strings.length - 1], "ppt")) {
                    id = R.mipmap.type_ppt;//ppt文档
                } else if (TextUtils.equals(strings[strings.length - 1], "jpeg") || TextUtils.equals(strings[strings.length - 1], "jpg")
                        || TextUtils.equals(strings[strings.length - 1], "png")) {
                    id = R.mipmap.type_jpeg;//图片
                } else if (TextUtils.equals(strings[strings.length - 1], "zip")
                        || TextUtils.equals(strings[strings.length - 1], "rar")) {
                    id = R.mipmap.type_zip;//压缩包
                } else if (TextUtils.equals(strings[strings.length - 1], "xmind")) {
                    id = R.mipmap.type_xmind;//思维导图
                } else if (TextUtils.equals(strings[strings.length - 1], "mp4")
                        || TextUtils.equals(strings[strings.length - 1], "json")
                        || TextUtils.equals(strings[strings.length - 1], "flv")) {
                    id = R.mipmap.type_video;//视频
                } else if (TextUtils.equals(strings[strings.length - 1], "txt")) {
                    id = R.mipmap.type_txt;//txt
                } else if (TextUtils.equals(strings[strings.length - 1], "xls")
                        || TextUtils.equals(strings[strings.length - 1], "xlsx")) {
                    id = R.mipmap.type_xls;//xls xlsx
                } else {
                    id = R.mipmap.type_unknown;//未知格式资源
                }
            } catch (Exception e) {
                id = R.mipmap.type_unknown;//未知格式资源
            }
        }
        return id;
    }

    @Override
    public void OnAnalyzeBackBlock(int current, com.zaldevo.imooc.logic.model.MCServiceResult result, List resultList) {
        String videoPar = "https://cloud.storage.example/api/downloadFile?token=";

        // Non-success results are ignored entirely: no view change, no blockCount change, and
        // nothing is added to totalModelList.
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            // Origin "3" entries take their download URLs from the address fields here, with no
            // second request. Every other origin, and an empty result, goes through the branch
            // below.
            if (resourceAddressBeanList.get(current).getOrigin().equals("3") && resultList.size() > 0) {
                // blockCount starts at 0. With three addresses its values after each successful
                // callback are 1, 2 and then 1, because the third call resets it to 0 and the
                // final increment runs afterwards.
                if (blockCount < resourceAddressBeanList.size()) {
                    ((MCXmlSectionModel) resultList.get(0)).setVideoUrl(videoPar + resourceAddressBeanList.get(current).getCouldAddress().getCloudUserName() + "/" +
                            resourceAddressBeanList.get(current).getCouldAddress().getCloudSiteCode()
                            + "&dirId=" + resourceAddressBeanList.get(current).getCouldAddress().getDirId()
                            + "&path=" + resourceAddressBeanList.get(current).getCouldAddress().getCloudPath() + "/" + ((MCXmlSectionModel) resultList.get(0)).getVideoUrl());
                    // The screen URL is rewritten only when the parser returned one; an empty
                    // screen URL stays empty.
                    if (!TextUtils.isEmpty(((MCXmlSectionModel) resultList.get(0)).getScreenUrl())) {
                        ((MCXmlSectionModel) resultList.get(0)).setScreenUrl(videoPar + resourceAddressBeanList.get(current).getCouldAddress().getCloudUserName() + "/" +
                                resourceAddressBeanList.get(current).getCouldAddress().getCloudSiteCode()
                                + "&dirId=" + resourceAddressBeanList.get(current).getCouldAddress().getDirId()
                                + "&path=" + resourceAddressBeanList.get(current).getCouldAddress().getCloudPath() + "/" + ((MCXmlSectionModel) resultList.get(0)).getScreenUrl());
                    }
                    // The subtitle path always points to a fixed "data/video.srt" under the same
                    // cloudPath, whether or not that file exists.
                    String subPath = videoPar + resourceAddressBeanList.get(current).getCouldAddress().getCloudUserName() + "/" +
                            resourceAddressBeanList.get(current).getCouldAddress().getCloudSiteCode()
                            + "&dirId=" + resourceAddressBeanList.get(current).getCouldAddress().getDirId()
                            + "&path=" + resourceAddressBeanList.get(current).getCouldAddress().getCloudPath() + "/" + "data/video.srt";
                    ((MCXmlSectionModel) resultList.get(0)).setSubtitlePath(subPath);
                }
                if (blockCount == resourceAddressBeanList.size() - 1) {
                    blockCount = 0;
                }
                ((MCXmlSectionModel) resultList.get(0)).setXmlPath(xmlurl.get(current));

                if (resultList != null && resultList.size() > 0 && !TextUtils.isEmpty(((MCXmlSectionModel) resultList.get(0)).getXmlPath())
                        && ((MCXmlSectionModel) resultList.get(0)).getXmlPath().startsWith("http")) {
                    String stringOfUrl = ((MCXmlSectionModel) resultList.get(0)).getXmlPath();
                    stringOfUrl = stringOfUrl.replace("http://", "https://");
                    ((MCXmlSectionModel) resultList.get(0)).setXmlPath(stringOfUrl);
                }

                // videoParam is parsed again and re-serialized with currentCheck set to this
                // index, so the child nodes saved next record their source address.
                ResDownloadBean playInfo = DataFactory.getInstanceByJson(ResDownloadBean.class, videoParam);
                playInfo.setCurrentCheck(current);
                videoParam = com.jalnorio.webkit.baselib.utils.DataFactory.objToJson(playInfo);
                // The child nodes are written to the database before the list is counted, so each
                // saved address has rows even if the item never reaches the queue.
                MCDownloadVideoNode videoNode = new MCDownloadVideoNode(BaseConstants.mainActivity);
                videoNode.saveInitSFPChildVideoNodeToDB(playInfo, resultList);
                totalModelList.add(resultList);
                // This check counts results rather than indices, so arrival order does not matter;
                // the last address to succeed triggers queueing, and setDownloadLister then
                // attaches the listener.
                if (totalModelList.size() == resourceAddressBeanList.size()) {
                    ResDownloadService resDownloadService = new ResDownloadService();
                    resDownloadService.setTotalModelList(totalModelList);
                    resDownloadService.addCheckToDownloadQueue(videoParam, new com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock() {
                        @Override
                        public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                            setDownloadLister();
                        }
                    }, this);
                }
            } else {
                if (blockCount < resourceAddressBeanList.size()) {
                    // An empty section list shows a failure row and returns early, so this address
                    // is neither counted nor added to totalModelList.
                    if (resultList.size() == 0) {
                        mRl_downloading.setVisibility(View.VISIBLE);
                        mTv_download_size.setText("下载失败");
                        mProgressbar.setProgress(0);
                        mIv_download_delete.setVisibility(View.GONE);
                        mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                        return;
                    }
                    if (xmlurl.size() > 0 && resultList.size() > 0) {
                        ((MCXmlSectionModel) resultList.get(0)).setXmlPath(xmlurl.get(0));
                        if (xmlurl == null || xmlurl.size() <= 0) {
                            return;
                        }
                        // Only URLs built from the ALI_PATH branch contain "metaId" or "dirId", so
                        // this test sends each address to the request variant that matches its
                        // address form.
                        if (xmlurl.get(current).contains("metaId") || xmlurl.get(current).contains("dirId")) {
                            getVideoPaths_Ali(current, resourceAddressBeanList.get(current), resultList);
                        } else {
                            getVideoPaths(current, resourceAddressBeanList.get(current), resultList);
                        }
                    }
                }
                if (blockCount == resourceAddressBeanList.size() - 1) {
                    blockCount = 0;
                }
            }
            // Runs for every successful result except the early return on an empty list.
            blockCount++;
        }
    }

    /**
     * Chains two requests: the video URL first, then the screen URL, whether the first succeeded
     * or failed. Both requests use cloudPath + "/" + the relative name, and both use the
     * "user/site" token.
     */
    public void getVideoPaths(int current, ResDownloadBean.ResourceAddressBean bean, List<MCXmlSectionModel> model) {
        final String videoPath = bean.getCouldAddress().getCloudPath() + "/" + model.get(0).getVideoUrl();
        final String ScreenPath = bean.getCouldAddress().getCloudPath() + "/" + model.get(0).getScreenUrl();
        final String videoToken = bean.getCouldAddress().getCloudUserName() + "/" + bean.getCouldAddress().getCloudSiteCode();
        final String ScreenToken = bean.getCouldAddress().getCloudUserName() + "/" + bean.getCouldAddress().getCloudSiteCode();


        // Only the first model in the list is read and updated, so a parse result must contain at
        // least one section.
        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl(videoToken, videoPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed video request keeps the relative video name and still goes on to the
                // screen request.
                obtainScreenUrl(current, bean, ScreenToken, ScreenPath, model);
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty response body keeps the relative name; a non-empty one must parse as
                // SFPVideoUrlModel.
                if (!TextUtils.isEmpty(response)) {
                    SFPVideoUrlModel videoUrlModel = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                    model.get(0).setVideoUrl(videoUrlModel.getVideoUrl());
                }
                obtainScreenUrl(current, bean, ScreenToken, ScreenPath, model);
            }
        });
    }

    /**
     * Finishes one address: fills in the subtitle, screen and XML paths, saves the child nodes,
     * and queues the item once every address has a list.
     */
    private void obtainScreenUrl(int current, ResDownloadBean.ResourceAddressBean bean, String ScreenToken, String ScreenPath, List<MCXmlSectionModel> model) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl(ScreenToken, ScreenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                com.jalnorio.webkit.baselib.utils.ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                com.jalnorio.webkit.baselib.utils.ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    SFPScreenUrlModel screenUrlModel = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    //字幕
                    model.get(0).setSubtitlePath(bean.getSubtitleURL());
                    //幻灯片
                    model.get(0).setScreenUrl(screenUrlModel.getScreenUrl());
                    //头部
                    if (model != null && model.size() > 0 && !TextUtils.isEmpty(model.get(0).getXmlPath())
                            && model.get(0).getXmlPath().startsWith("http")) {
                        model.get(0).setXmlPath(xmlurl.get(current));
                    }
                    if (model != null && model.size() > 0 && !TextUtils.isEmpty(model.get(0).getXmlPath())
                            && model.get(0).getXmlPath().startsWith("http")) {
                        String stringOfUrl = model.get(0).getXmlPath();
                        stringOfUrl = stringOfUrl.replace("http://", "https://");
                        model.get(0).setXmlPath(stringOfUrl);
                    }
                    // Re-serializes videoParam with this index, as the origin "3" path does.
                    ResDownloadBean playInfo = DataFactory.getInstanceByJson(ResDownloadBean.class, videoParam);
                    playInfo.setCurrentCheck(current);
                    videoParam = com.jalnorio.webkit.baselib.utils.DataFactory.objToJson(playInfo);
                    MCDownloadVideoNode videoNode = new MCDownloadVideoNode(BaseConstants.mainActivity);

                    // Added to the list before being saved, the reverse of the origin "3" path;
                    // both complete before the count check.
                    totalModelList.add(model);
                    videoNode.saveInitSFPChildVideoNodeToDB(playInfo, model);

                    if (totalModelList.size() == resourceAddressBeanList.size()) {
                        ResDownloadService resDownloadService = new ResDownloadService();
                        resDownloadService.setTotalModelList(totalModelList);
                        resDownloadService.addCheckToDownloadQueue(videoParam, new com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock() {
                            @Override
                            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                                setDownloadLister();
                            }
                        }, DownloadDetailActivity.this);
                    }

                }

            }
        });
    }

    /**
     * Same chain as getVideoPaths, but both requests also pass the address's metaId and dirId;
     * video and screen use identical ids and tokens.
     */
    public void getVideoPaths_Ali(int current, ResDownloadBean.ResourceAddressBean bean, List<MCXmlSectionModel> model) {
        final String video_meta_id = bean.getCouldAddress().getMetaId();
        final String video_dir_id = bean.getCouldAddress().getDirId();
        final String screen_meta_id = bean.getCouldAddress().getMetaId();
        final String screen_dir_id = bean.getCouldAddress().getDirId();
        final String videoPath = bean.getCouldAddress().getCloudPath() + "/" + model.get(0).getVideoUrl();
        final String ScreenPath = bean.getCouldAddress().getCloudPath() + "/" + model.get(0).getScreenUrl();
        final String videoToken = bean.getCouldAddress().getCloudUserName() + "/" + bean.getCouldAddress().getCloudSiteCode();
        final String ScreenToken = bean.getCouldAddress().getCloudUserName() + "/" + bean.getCouldAddress().getCloudSiteCode();


        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(videoToken, video_meta_id, video_dir_id, videoPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed video request still goes on to the screen request, keeping the relative
                // video name.
                obtainScreenUrl_Ali(current, bean, ScreenToken, screen_meta_id, screen_dir_id, ScreenPath, model);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    SFPVideoUrlModel videoUrlModel = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                    model.get(0).setVideoUrl(videoUrlModel.getVideoUrl());
                }
                obtainScreenUrl_Ali(current, bean, ScreenToken, screen_meta_id, screen_dir_id, ScreenPath, model);
            }
        });
    }

    /**
     * The metaId/dirId counterpart of obtainScreenUrl; its success and failure handling are the
     * same, including the count that triggers queueing.
     */
    private void obtainScreenUrl_Ali(int current, ResDownloadBean.ResourceAddressBean bean, String ScreenToken, String screen_meta_id, String screen_dir_id, String ScreenPath, List<MCXmlSectionModel> model) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl_Ali(ScreenToken, screen_meta_id, screen_dir_id, ScreenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a toast is shown, and this address never joins totalModelList.
                com.jalnorio.webkit.baselib.utils.ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                com.jalnorio.webkit.baselib.utils.ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    SFPScreenUrlModel screenUrlModel = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    //字幕
                    model.get(0).setSubtitlePath(bean.getSubtitleURL());
                    //幻灯片
                    model.get(0).setScreenUrl(screenUrlModel.getScreenUrl());
                    //头部
                    if (model != null && model.size() > 0 && !TextUtils.isEmpty(model.get(0).getXmlPath())
                            && model.get(0).getXmlPath().startsWith("http")) {
                        // The XML path becomes this address's own URL only when it already starts
                        // with "http".
                        model.get(0).setXmlPath(xmlurl.get(current));
                    }
                    if (model != null && model.size() > 0 && !TextUtils.isEmpty(model.get(0).getXmlPath())
                            && model.get(0).getXmlPath().startsWith("http")) {
                        String stringOfUrl = model.get(0).getXmlPath();
                        stringOfUrl = stringOfUrl.replace("http://", "https://");
                        model.get(0).setXmlPath(stringOfUrl);
                    }
                    ResDownloadBean playInfo = DataFactory.getInstanceByJson(ResDownloadBean.class, videoParam);
                    playInfo.setCurrentCheck(current);
                    videoParam = com.jalnorio.webkit.baselib.utils.DataFactory.objToJson(playInfo);
                    MCDownloadVideoNode videoNode = new MCDownloadVideoNode(BaseConstants.mainActivity);
                    totalModelList.add(model);
                    videoNode.saveInitSFPChildVideoNodeToDB(playInfo, model);
                    // The last address to finish queues the item and attaches the listener through
                    // setDownloadLister.
                    if (totalModelList.size() == resourceAddressBeanList.size()) {
                        ResDownloadService resDownloadService = new ResDownloadService();
                        resDownloadService.setTotalModelList(totalModelList);
                        resDownloadService.addCheckToDownloadQueue(videoParam, new com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock() {
                            @Override
                            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                                setDownloadLister();
                            }
                        }, DownloadDetailActivity.this);
                    }

                }

            }
        });
    }

    /**
     * A single-address variant that works on the modelList field instead of a passed list. It
     * reads index 0 of modelList and needs that list non-empty before the request starts.
     */
    public void getVideoPaths_Ali(ResDownloadBean.ResourceAddressBean bean) {
        final String video_meta_id = bean.getCouldAddress().getMetaId();
        final String video_dir_id = bean.getCouldAddress().getDirId();
        final String screen_meta_id = bean.getCouldAddress().getMetaId();
        final String screen_dir_id = bean.getCouldAddress().getDirId();
        final String videoPath = bean.getCouldAddress().getCloudPath() + "/" + modelList.get(0).getVideoUrl();
        final String ScreenPath = bean.getCouldAddress().getCloudPath() + "/" + modelList.get(0).getScreenUrl();
        final String videoToken = bean.getCouldAddress().getCloudUserName() + "/" + bean.getCouldAddress().getCloudSiteCode();
        final String ScreenToken = bean.getCouldAddress().getCloudUserName() + "/" + bean.getCouldAddress().getCloudSiteCode();


        ObtainVideoAndScreenUrlUtil.getInstance().obtainVideoUrl_Ali(videoToken, video_meta_id, video_dir_id, videoPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The screen request still runs after a failed video request, with the relative
                // video name kept.
                obtainScreenUrl_Ali(ScreenToken, screen_meta_id, screen_dir_id, ScreenPath);

            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    SFPVideoUrlModel videoUrlModel = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(SFPVideoUrlModel.class, response);
                    modelList.get(0).setVideoUrl(videoUrlModel.getVideoUrl());
                }
                obtainScreenUrl_Ali(ScreenToken, screen_meta_id, screen_dir_id, ScreenPath);
            }
        });
    }

    /**
     * On success this sets the screen URL, the first presentation URL and the first address's
     * subtitle URL on modelList's first entry, then queues through setModelList. This path applies
     * no https upgrade and no currentCheck.
     */
    private void obtainScreenUrl_Ali(String ScreenToken, String screen_meta_id, String screen_dir_id, String ScreenPath) {
        ObtainVideoAndScreenUrlUtil.getInstance().obtainScreenUrl_Ali(ScreenToken, screen_meta_id, screen_dir_id, ScreenPath, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a toast is shown and nothing is queued.
                com.jalnorio.webkit.baselib.utils.ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                com.jalnorio.webkit.baselib.utils.ToastUtils.showShort("获取视频信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    SFPScreenUrlModel screenUrlModel = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(SFPScreenUrlModel.class, response);
                    modelList.get(0).setScreenUrl(screenUrlModel.getScreenUrl());
                    //头部
                    modelList.get(0).setXmlPath(xmlurl.get(0));
                    modelList.get(0).setSubtitlePath(resourceAddressBeanList.get(0).getSubtitleURL());
                    ResDownloadService resDownloadService = new ResDownloadService();
                    resDownloadService.setModelList(modelList);
                    resDownloadService.addCheckToDownloadQueue(videoParam, new com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock() {
                        @Override
                        public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                            setDownloadLister();
                        }
                    }, DownloadDetailActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearDownloadTask is static and is called on every destroy of this screen.
        MCDownloadHelper.clearDownloadTask();
        // Removing message 0 stops a queued refresh from running setDownloadLister after this
        // screen is gone.
        mHandler.removeMessages(0);
    }
}
