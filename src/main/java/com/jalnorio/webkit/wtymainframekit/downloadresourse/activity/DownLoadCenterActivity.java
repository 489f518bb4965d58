/*
 * Lists finished downloads and drives their editing. The model fills model.downLoadedList and
 * calls back updateView, emptyUpdateView or netErrorUpdateView; updateView sorts the rows into
 * section order before the adapter gets them. Reloads come from onResume, and by message 1 on
 * handler from the status broadcast and the delete button; handler also serves as the static
 * mHandler so the adapter can post selection changes. Taps map an adapter position back to a node
 * through nodeAt, and open sends players to the page by script and other files to preview.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter.DownLoadCenterAdapter;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model.DownLoadListModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCDownloadNodeType;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 下载中心: the finished downloads in four sections (courseware, video, document, other), a row
 * with the number of unfinished ones that opens DownloadingActivity, and an edit mode with
 * select-all and delete.
 */
public class DownLoadCenterActivity extends BaseActivity implements ControllerInterface, View.OnClickListener {

    /** msg 1: the list changed, reload it; msg 2: the selection changed. The adapter posts unguarded. */
    public static Handler mHandler;

    private DownLoadListModel model;
    private DownLoadCenterAdapter adapter;
    private RecyclerView rvList;
    private TextView tvDownloading, tvEmpty, tvError, tvEdit, tvSelectAll, tvDelete;
    private View llEditBar;
    private Handler handler;
    private boolean editing;
    /**
     * Set by netErrorUpdateView during a reload so that reload does not cover the error view with
     * the empty view.
     */
    private boolean loadFailed;

    // A download finished or was deleted elsewhere: reload.
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posted rather than reloading here, so the reload takes the same handler path as the
            // other changes.
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_download_center_activity_layout;
    }

    @Override
    public void onCreate() {
        // The stored theme is read on each create, before styleToolbar; the "" default keeps its
        // startsWith call off a null.
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", "");
        // The handler exists before anything below can post to it, and mHandler is published at
        // once so the adapter's messages reach this screen.
        handler = new ListHandler(this);
        mHandler = handler;
        model = new DownLoadListModel(this);
        adapter = new DownLoadCenterAdapter(this);
        adapter.setOnItemClickListener(new DownLoadCenterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MCDownloadVideoNode node = nodeAt(position);
                if (node != null) {
                    open(node);
                }
            }
        });

        // Requires the layout to contain toolbar, toolbar_title, tv_edit, iv_back and top.
        styleToolbar(this);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        tvDownloading = (TextView) findViewById(R.id.tv_downloading);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        llEditBar = findViewById(R.id.ll_edit_bar);
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvDownloading.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        // Registered last, once the views exist that a resulting reload updates.
        registerReceiver(statusReceiver, new IntentFilter(ConstantConfig.UPDATA_DOWNLOADSTATUS_BROADCAST));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler = handler; // the screen in front owns the static handler
        reload();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(statusReceiver);
        // mHandler stays set: the handler only holds this screen weakly and then drops messages.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_downloading) {
            startActivity(new Intent(this, DownloadingActivity.class));
        } else if (id == R.id.tv_edit) {
            setEditing(!editing);
        } else if (id == R.id.tv_select_all) {
            // checkAllCheckBox posts msg 2 itself
            adapter.checkAllCheckBox(!allChecked());
        } else if (id == R.id.tv_delete) {
            // With nothing checked the button does nothing and edit mode stays on.
            if (adapter.getDeleteSize() == 0) return;
            model.deleteAll();
            // Leaving edit mode unchecks everything, then message 1 reloads the list without the
            // deleted rows.
            setEditing(false);
            handler.sendEmptyMessage(1);
        }
    }

    /** Reloads everything; the model calls back updateView, emptyUpdateView or netErrorUpdateView. */
    private void reload() {
        // Cleared first so an error from an earlier reload does not suppress the empty view now.
        loadFailed = false;
        // The model rebuilds this list only when rows were read.
        model.downLoadedList = new ArrayList<>();
        // The check below relies on this call having reported before it returns: an empty list
        // with no error means nothing was read, so the empty view is shown.
        model.getAllDownloadCourse(null, this);
        if (model.downLoadedList.isEmpty() && !loadFailed) {
            emptyUpdateView();
        }
        // The unfinished count comes from the model, e.g. 3 gives 正在下载 (3).
        tvDownloading.setText("正在下载 (" + model.getInDownLoadList() + ")");
        refreshSelection();
    }

    public void updateView() {
        // The adapter's delete handlers expect its list in section order.
        Collections.sort(model.downLoadedList, (a, b) -> sectionOf(a) - sectionOf(b));
        adapter.setData(model.downLoadedList);
        showOnly(rvList);
    }

    public void emptyUpdateView() {
        adapter.setData(new ArrayList<MCDownloadVideoNode>());
        showOnly(tvEmpty);
    }

    public void netErrorUpdateView() {
        loadFailed = true;
        adapter.setData(new ArrayList<MCDownloadVideoNode>());
        showOnly(tvError);
    }

    /**
     * Exactly one of the list, empty and error views is visible at a time.
     */
    private void showOnly(View shown) {
        rvList.setVisibility(shown == rvList ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(shown == tvEmpty ? View.VISIBLE : View.GONE);
        tvError.setVisibility(shown == tvError ? View.VISIBLE : View.GONE);
    }

    private void setEditing(boolean on) {
        editing = on;
        if (!on) {
            adapter.checkAllCheckBox(false); // nothing hidden stays checked
        }
        adapter.isShowAllCheckBox(on);
        llEditBar.setVisibility(on ? View.VISIBLE : View.GONE);
        tvEdit.setText(on ? "取消" : "编辑");
        refreshSelection();
    }

    private void refreshSelection() {
        int count = adapter.getDeleteSize();
        // e.g. two checked rows read 删除(2); none reads 删除.
        tvDelete.setText(count > 0 ? "删除(" + count + ")" : "删除");
        tvSelectAll.setText(allChecked() ? "取消全选" : "全选");
    }

    private boolean allChecked() {
        // An empty list never counts as all checked, so its button reads 全选 and a tap asks the
        // adapter to check all.
        return !adapter.nodeList.isEmpty() && adapter.isAllCheckBox();
    }

    // Section order of the adapter: courseware, video, document, other.
    private static int sectionOf(MCDownloadVideoNode node) {
        // Anything other than the three named types, a null type included, falls into section 3.
        MCDownloadNodeType type = node.getNodeType();
        if (type == MCDownloadNodeType.MC_SFP_TYPE) return 0;
        if (type == MCDownloadNodeType.MC_VIDEO_TYPE) return 1;
        if (type == MCDownloadNodeType.MC_DOC_TYPE) return 2;
        return 3;
    }

    /** The node at an adapter position, or null for a section header. */
    private MCDownloadVideoNode nodeAt(int position) {
        // Walks the four sections in the adapter's display order, skipping empty ones, which get
        // no header. Example: two courseware rows and one document give position 0 header, 1 and 2
        // courseware, 3 header, 4 document; position 4 passes courseware (row becomes 3), then in
        // documents row is 4 and 4 < 5 returns docList.get(0), while position 3 returns null.
        int row = 0;
        for (List<MCDownloadVideoNode> section : Arrays.asList(adapter.sfpvideoList, adapter.videoList, adapter.docList, adapter.otherList)) {
            if (section.isEmpty()) continue;
            row++; // the header
            if (position < row + section.size()) {
                return position >= row ? section.get(position - row) : null;
            }
            row += section.size();
        }
        return null;
    }

    /** Opens a finished item as DownloadDetailActivity.offlineOfCheck does: players through the page, files by preview. */
    private void open(MCDownloadVideoNode node) {
        // Set for all three branches, even when runInPage finds no listener and nothing opens.
        BaseConstants.watchFromCache = true;
        if (node.getNodeType() == MCDownloadNodeType.MC_VIDEO_TYPE) {
            // The engine task is looked up by the node's TASK_ID and left in
            // BaseConstants.downloadTask before the script runs.
            BaseConstants.downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
            // JSONObject.quote writes each value as an escaped JSON string literal, so a quote or
            // backslash in a course name stays inside the string; if the module is not loaded the
            // script returns without effect.
            runInPage("(function (p){var o=api.require(\"WTYVideoPlayerKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":"
                    + JSONObject.quote(node.getTaskId()) + ",\"courseId_info\":" + JSONObject.quote(node.getCourseId()) + ",\"sectionId_info\":" + JSONObject.quote(node.getSectionId())
                    + ",\"title_info\":" + JSONObject.quote(node.getCourseName()) + "});");
        } else if (node.getNodeType() == MCDownloadNodeType.MC_SFP_TYPE) {
            // Courseware passes only the sectionId; the other fields are empty strings.
            runInPage("(function (p){var o=api.require(\"WTYThreeVideoKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":'',\"courseId_info\":'',\"sectionId_info\":"
                    + JSONObject.quote(node.getSectionId()) + ",\"title_info\":''});");
        } else {
            FileUtil.resPreview(this, node.getTaskId());
        }
    }

    // ApiMainModule runs controller code 10100's "param" in the page.
    private void runInPage(String script) {
        // Without a listener the script is dropped silently.
        if (Tools.getInstance().listener == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("param", script);
        Tools.getInstance().listener.onController(10100, bundle);
    }

    /** Themes the shared toolbar of the download list screens, as DownloadDetailActivity does. */
    static void styleToolbar(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        String theme = VideoConfig.THEMECOLOR_STRING;
        // Only the #RRGGBB form is applied, e.g. #1E90FF; #FFF or #FF1E90FF keep the layout's
        // colour.
        if (theme.startsWith("#") && theme.length() == 7) {
            toolbar.setBackgroundColor(Tools.getInstance().getColorResource(theme));
        }
        String nav = BaseConstants.NAVATTRIBUTE_COLOR_STRING;
        // The navigation colour tints the title, the edit label and the back arrow, with the same
        // seven-character check.
        if (!TextUtils.isEmpty(nav) && nav.startsWith("#") && nav.length() == 7) {
            ((TextView) activity.findViewById(R.id.toolbar_title)).setTextColor(Color.parseColor(nav));
            ((TextView) activity.findViewById(R.id.tv_edit)).setTextColor(Color.parseColor(nav));
            ((ImageView) activity.findViewById(R.id.iv_back)).setImageDrawable(BaseTools.getInstance().getAlphaBitmap(activity, "mo_new_back", nav));
        }
        // 44dp plus the notch, with the top spacer as tall as the notch.
        int notch = AndroidLiuHaiUtils.getNotchScreenHeight(activity);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // e.g. at density 3 with an 80 px notch, 44 dp is 132 px and the toolbar gets 212 px,
        // while the top spacer takes the notch's 80 px.
        params.height = AppUtils.dp2px(activity, 44.0F) + notch;
        toolbar.setLayoutParams(params);
        View top = activity.findViewById(R.id.top);
        ViewGroup.LayoutParams topParams = top.getLayoutParams();
        topParams.height = notch;
        top.setLayoutParams(topParams);
    }

    private static class ListHandler extends Handler {
        private final WeakReference<DownLoadCenterActivity> ref;

        ListHandler(DownLoadCenterActivity activity) {
            // Bound to the main looper so messages sent from background threads still update views
            // on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownLoadCenterActivity activity = ref.get();
            // A collected or finishing screen drops the message, which is what lets the static
            // mHandler keep pointing here after onDestroy.
            if (activity == null || activity.isFinishing()) return;
            if (msg.what == 1) {
                activity.reload();
            } else if (msg.what == 2) {
                activity.refreshSelection();
            }
        }
    }
}
