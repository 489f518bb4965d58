package com.jalnorio.webkit.wtymainframekit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.ImageLoaderUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar of openTabbar. Its root fills the window but is transparent and not
 * clickable; the bar sits at the bottom. getInstance hands out one instance until it is shown,
 * so the instance the module configures is the one ScreenManager pushes.
 */
public class TabBar extends BaseFragment {

    /** Told of each tap: the tab selected before and the one tapped. */
    public interface SelectInterFace {
        void select(int lastIndex, int index);
    }

    private static final int[] TAB_IDS = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
    private static TabBar instance;

    private ArrayList<BasicConfigBean> infos = new ArrayList<>();
    private int selected;
    private SelectInterFace selectInterFace;
    private LinearLayout tabLayout;
    private boolean shown;

    /** The instance not yet shown (made with the bundle's "info" list), or a new one. */
    public static TabBar getInstance(Bundle bundle) {
        if (instance == null || instance.shown) {
            instance = new TabBar();
        }
        ArrayList<BasicConfigBean> list = bundle == null ? null : bundle.<BasicConfigBean>getParcelableArrayList("info");
        instance.infos = list == null ? new ArrayList<BasicConfigBean>() : list;
        return instance;
    }

    /** The tab selected when the bar is shown. */
    public void setDefaultSelect(String index) {
        selected = parseIndex(index, selected);
        showSelected();
    }

    /** Selects a tab of the shown bar (no SelectInterFace call). */
    public void setDefaultSelect_(String index) {
        selected = parseIndex(index, selected);
        showSelected();
    }

    public void setSelectInterface(SelectInterFace selectInterFace) {
        this.selectInterFace = selectInterFace;
    }

    /** The module is going: no more callbacks, and the next getInstance makes a new bar. */
    public void onClean() {
        selectInterFace = null;
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mo_wtymainframekit_tab_bar_layout, container, false);
        tabLayout = (LinearLayout) root.findViewById(R.id.tabbar_layout);
        for (int i = 0; i < infos.size(); i++) {
            final int index = i;
            addTab(inflater, tabLayout, i, infos.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int last = selected;
                    selected = index;
                    showSelected();
                    if (selectInterFace != null) {
                        selectInterFace.select(last, index);
                    }
                }
            });
        }
        showSelected();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabLayout = null;
    }

    private void showSelected() {
        if (tabLayout != null) {
            showSelected(tabLayout, infos, selected);
        }
    }

    // ---- shared with TabMain

    /** Inflates a tab (icon + name) into the row; its id is tab_N for the first five. */
    static View addTab(LayoutInflater inflater, LinearLayout row, int index, BasicConfigBean bean) {
        View tab = inflater.inflate(R.layout.mo_wtymainframekit_tab_item_layout, row, false);
        if (index < TAB_IDS.length) {
            tab.setId(TAB_IDS[index]);
        }
        tab.setTag(index);
        ((TextView) tab.findViewById(R.id.tv_tab_name)).setText(bean.getTabName());
        row.addView(tab);
        return tab;
    }

    /** Colours the selected tab with the theme colour and shows each tab's icon. */
    static void showSelected(LinearLayout row, List<BasicConfigBean> beans, int selected) {
        int theme = themeColor(row.getContext());
        for (int i = 0; i < row.getChildCount() && i < beans.size(); i++) {
            View tab = row.getChildAt(i);
            BasicConfigBean bean = beans.get(i);
            boolean on = i == selected;
            ((TextView) tab.findViewById(R.id.tv_tab_name)).setTextColor(on ? theme : Color.parseColor("#999999"));
            String icon = on ? firstOf(bean.getSelectIamgeUrl(), bean.getSelectIcon())
                    : firstOf(bean.getImageUrl(), bean.getTabIcon());
            ImageView iv = (ImageView) tab.findViewById(R.id.iv_tab_icon);
            iv.setVisibility(TextUtils.isEmpty(icon) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(icon) && !icon.equals(iv.getTag())) {
                ImageLoaderUtil.showImage(iv, icon, android.R.color.transparent);
            }
        }
    }

    /** The theme colour (ConstantConfig, else the saved "THEMECOLOR", else the default). */
    static int themeColor(Context context) {
        String color = ConstantConfig.THEMECOLOR_STRING;
        if (TextUtils.isEmpty(color)) {
            color = SharedPreferencesUtil.getStringData(context, "THEMECOLOR", "");
        }
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor(BaseConstants.THEMECOLOR_STRING_Default);
        }
    }

    /** Flag strings from the page: "true" or "1". */
    static boolean isTrue(String flag) {
        return "true".equalsIgnoreCase(flag) || "1".equals(flag);
    }

    private static String firstOf(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }

    private static int parseIndex(String index, int fallback) {
        try {
            return Integer.parseInt(index.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
