/*
 * Builds a tab screen from the saved tab configuration, with one web view shared by every tab.
 * onCreateView calls readConfig first, because the tab views and the first select index into the
 * tabs, urls and selected fields that it fills. select is the single place that changes the
 * current tab: it moves the highlight, sets the title and loads that tab's url. The broadcast
 * receiver is registered on the host activity in onCreateView and unregistered in onDestroyView,
 * which also detaches, destroys and nulls the web view that the receiver and select drive.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The main frame page of openMainFrameKit: the tabs that initializeConfiguration saved as
 * "CONFIG" (a BasicConfigBean list), the selected tab's web page, and a nav bar in the theme
 * colour when ConstantConfig.isSystemNavBar asks for it. A tab's page is the item's
 * ConstantConfig.URL_KEY value if the saved data has one; refresh_web_broadcast (web_url) loads a
 * url into the selected tab, login_broadcast reloads.
 */
public class TabMain extends BaseFragment {

    /**
     * Replaced by readConfig each time the view is created, so it holds the configuration as it is
     * saved at that moment.
     */
    private ArrayList<BasicConfigBean> tabs = new ArrayList<>();
    /**
     * Parallel to tabs by index and the same length after readConfig. A null or empty entry makes
     * select load nothing, so the web view keeps whatever page it last showed.
     */
    private String[] urls = new String[0];
    /**
     * Kept across view recreation because the fragment object outlives its view; readConfig resets
     * it to 0 when it no longer fits. For example, selected 2 with a saved list that now has 2
     * tabs becomes 0.
     */
    private int selected;
    private LinearLayout tabLayout;
    private TextView title;
    private WebView webView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns without effect while no web view exists, as after onDestroyView.
            if (webView == null) {
                return;
            }
            String url = intent.getStringExtra("web_url");
            // Only a refresh broadcast that carries a non-empty web_url loads a page. A login
            // broadcast, or a refresh without a url, falls through to a reload of the current
            // page.
            if (ConstantConfig.REFRESH_WEB_BROADCAST.equals(intent.getAction()) && !TextUtils.isEmpty(url)) {
                // With no tabs, urls has length 0 while selected is 0; the url still loads but is
                // not remembered.
                if (selected < urls.length) {
                    // Storing the url makes a later return to this tab load it instead of the
                    // configured url.
                    urls[selected] = url;
                }
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.mo_wtymainframekit_tab_main_layout, container, false);
        // Must run before the toolbar title, the tab views and select are set up, since they all
        // read tabs, urls and selected.
        readConfig(context);

        View toolbar = root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(TabBar.themeColor(context));
        // The toolbar, and with it the title, is shown only when isSystemNavBar passes
        // TabBar.isTrue.
        toolbar.setVisibility(TabBar.isTrue(ConstantConfig.isSystemNavBar) ? View.VISIBLE : View.GONE);
        title = (TextView) root.findViewById(R.id.toolbar_title);
        View refresh = root.findViewById(R.id.tv_refresh);
        refresh.setVisibility(TabBar.isTrue(ConstantConfig.isSystemRefresh) ? View.VISIBLE : View.GONE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        // A new web view is built for each view creation and added to fl_web; onDestroyView
        // removes and destroys it, so none is reused.
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // With elasticity off, over-scroll is disabled on the view that getView returns; nothing
        // changes when getView gives null.
        if (!TabBar.isTrue(ConstantConfig.isWebElasticity) && webView.getView() != null) {
            webView.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        ((FrameLayout) root.findViewById(R.id.fl_web)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tabLayout = (LinearLayout) root.findViewById(R.id.tabbar_layout);
        // The bar is hidden when the configuration has no tabs.
        tabLayout.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            // Each listener captures its own index; tapping the tab that is already selected does
            // nothing, so it does not reload the page.
            TabBar.addTab(inflater, tabLayout, i, tabs.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != selected) {
                        select(index);
                    }
                }
            });
        }
        // Applies the highlight, title and first page load. With no tabs this is select(0), which
        // sets no title and loads nothing.
        select(selected);

        IntentFilter filter = new IntentFilter(ConstantConfig.REFRESH_WEB_BROADCAST);
        filter.addAction(ConstantConfig.LOGIN_BROADCAST);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView on the same activity; without it the
        // receiver would keep firing for a view that is gone.
        getActivity().unregisterReceiver(receiver);
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The web view is destroyed only after it is removed from its parent.
            webView.destroy();
            // Nulling the field is what makes the receiver's guard skip later broadcasts.
            webView = null;
        }
        tabLayout = null;
        title = null;
    }

    /** The saved "CONFIG": the tab list, and each item's URL_KEY value if it has one. */
    private void readConfig(Context context) {
        // A missing entry reads as an empty string, which gives an empty tab list and no urls.
        String data = SharedPreferencesUtil.getStringData(context, "CONFIG", "");
        ArrayList<BasicConfigBean> list = TextUtils.isEmpty(data) ? null
                : DataFactory.jsonToArrayList(data, BasicConfigBean.class);
        tabs = list == null ? new ArrayList<BasicConfigBean>() : list;
        tabs.remove(null);
        urls = new String[tabs.size()];
        try {
            // Parses the same saved text a second time to read the url key, which is read from the
            // raw JSON rather than from the bean. Empty or non-array data throws, and every url
            // stays null.
            JSONArray array = new JSONArray(data);
            // Stops at the shorter of the two lists, so neither array is read past its end.
            for (int i = 0; i < urls.length && i < array.length(); i++) {
                urls[i] = array.optJSONObject(i) == null ? null
                        : array.optJSONObject(i).optString(ConstantConfig.URL_KEY, null);
            }
        } catch (JSONException e) {
            // no list: no urls
        }
        // Keeps the remembered tab inside the new list before select uses it.
        if (selected >= tabs.size()) {
            selected = 0;
        }
    }

    private void select(int index) {
        selected = index;
        // Called even when index is past the tab list, as with select(0) on an empty
        // configuration.
        TabBar.showSelected(tabLayout, tabs, index);
        if (index < tabs.size()) {
            title.setText(tabs.get(index).getTabName());
        }
        // No page is loaded for a tab without a url.
        if (index < urls.length && !TextUtils.isEmpty(urls[index])) {
            webView.loadUrl(urls[index]);
        }
    }
}
