/*
 * Lists unfinished downloads with the total size already downloaded, and handles their editing.
 * The model fills model.downLoadingList and answers through updateView, emptyUpdateView or
 * netErrorUpdateView; reloads come from onResume and, through message 1 on handler, from the
 * status broadcast and delete. handler doubles as the static mHandler for the adapter, and the
 * toolbar is styled by DownLoadCenterActivity.styleToolbar.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter.DownloadingListAdapter;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model.DownloadingListModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 正在下载: the unfinished downloads (a tap pauses, resumes or starts one), the total downloaded
 * size, and an edit mode with select-all and delete.
 */
public class DownloadingActivity extends BaseActivity implements ControllerInterface, View.OnClickListener {

    /** msg 1: a download state was changed, reload; msg 2: the selection changed. The adapter posts unguarded. */
    public static Handler mHandler;

    /**
     * Its list is handed to the adapter as is, with no sorting, unlike the center screen.
     */
    private DownloadingListModel model;
    private DownloadingListAdapter adapter;
    private RecyclerView rvList;
    private TextView tvEmpty, tvError, tvEdit, tvSelectAll, tvDelete, tvTotalSize;
    private View llEditBar;
    private Handler handler;
    /**
     * Whether checkboxes and the edit bar are showing; changed only by setEditing.
     */
    private boolean editing;

    // A download finished or was deleted (also by the adapter's swipe delete): reload.
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posted to the main-looper handler, so the reload and its view changes run on the UI
            // thread.
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_downloading_activity_layout;
    }

    @Override
    public void onCreate() {
        // Read here because styleToolbar takes the theme from VideoConfig; the "" default keeps
        // its startsWith off a null.
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", "");
        // Created before anything can post, and published as mHandler right away so the adapter's
        // messages reach this screen.
        handler = new ListHandler(this);
        mHandler = handler;
        model = new DownloadingListModel(this);
        adapter = new DownloadingListAdapter(this);

        // Needs the same toolbar, toolbar_title, tv_edit, iv_back and top ids as the center
        // layout.
        DownLoadCenterActivity.styleToolbar(this);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvTotalSize = (TextView) findViewById(R.id.tv_total_size);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        llEditBar = findViewById(R.id.ll_edit_bar);
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        // Registered once the views a resulting reload touches have been found.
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
        } else if (id == R.id.tv_edit) {
            setEditing(!editing);
        } else if (id == R.id.tv_select_all) {
            adapter.checkAllCheckBox(!allChecked());
            // Refreshed here directly after changing every check.
            refreshSelection();
        } else if (id == R.id.tv_delete) {
            // Nothing checked: the click does nothing and edit mode stays on.
            if (adapter.getDeleteSize() == 0) return;
            model.deleteAll();
            // Edit mode ends and clears the checks, then message 1 reloads without the deleted
            // rows.
            setEditing(false);
            handler.sendEmptyMessage(1);
        }
    }

    /** Reloads everything; the model calls back updateView, emptyUpdateView or netErrorUpdateView. */
    private void reload() {
        // Unlike the center screen, nothing resets the list first, so the result rests on which
        // callback the model makes.
        model.getDownloadingList(null, this);
        // The model's downloaded byte count is formatted by FileUtil and shown after 已下载.
        tvTotalSize.setText("已下载 " + FileUtil.FormetFileSizeSmall(model.getDownLoadedSize()));
        refreshSelection();
    }

    public void updateView() {
        adapter.setData(model.downLoadingList);
        showOnly(rvList);
    }

    public void emptyUpdateView() {
        adapter.setData(new ArrayList<MCDownloadVideoNode>());
        showOnly(tvEmpty);
    }

    public void netErrorUpdateView() {
        adapter.setData(new ArrayList<MCDownloadVideoNode>());
        showOnly(tvError);
    }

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
        // e.g. three checked rows read 删除(3).
        tvDelete.setText(count > 0 ? "删除(" + count + ")" : "删除");
        tvSelectAll.setText(allChecked() ? "取消全选" : "全选");
    }

    private boolean allChecked() {
        // An empty list is never all checked, so select-all reads 全选 there.
        return !adapter.nodeList.isEmpty() && adapter.isAllCheckBox();
    }

    private static class ListHandler extends Handler {
        private final WeakReference<DownloadingActivity> ref;

        ListHandler(DownloadingActivity activity) {
            // Main looper, so background posts still reach views on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadingActivity activity = ref.get();
            // Messages for a collected or finishing screen are dropped, which lets the static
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
