/*
 * Builds a page from the "WEB_INFO" argument. Text starting with "{" is parsed into a
 * NativeWebPageBean, whose flags control the toolbar, the refresh button, overscroll and
 * orientation; any other text is loaded as the page itself. The WebView is created in code and
 * added to fl_web. onDestroyView detaches and destroys the WebView and restores the orientation
 * that was saved before landscape was requested.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.NativeWebPageBean;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A full-window web page of openNativeWebPageKit. "WEB_INFO" is a NativeWebPageBean's JSON (url,
 * nav bar, refresh button, elasticity, landscape), or else a page given whole: a url, or the
 * page's HTML. The landscape request is undone when the page goes.
 */
public class SecondBrowserFragment extends BaseFragment {

    /**
     * A new one is created each time the view is built, and it is null after onDestroyView.
     */
    private WebView webView;
    /**
     * Set only when this page changed the requested orientation, so it is restored only in that
     * case.
     */
    private boolean orientationSet;
    /**
     * The requested orientation from before landscape was forced.
     */
    private int lastOrientation;

    public static SecondBrowserFragment getInstance(Bundle bundle) {
        SecondBrowserFragment fragment = new SecondBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.mo_wtymainframekit_second_browser_layout, container, false);
        String info = getArguments() == null ? null : getArguments().getString("WEB_INFO");
        NativeWebPageBean bean = null;
        // Only text that starts with "{" after trimming is parsed; if parsing gives null, an empty
        // bean is used so the flag getters below still have an object to read.
        if (info != null && info.trim().startsWith("{")) {
            bean = DataFactory.getInstanceByJson(NativeWebPageBean.class, info);
        }
        if (bean == null) {
            bean = new NativeWebPageBean();
        }

        View toolbar = root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(TabBar.themeColor(context));
        // isTrue accepts "true" in any case, or "1"; any other value hides the bar.
        toolbar.setVisibility(TabBar.isTrue(bean.getIsSystemNavBar()) ? View.VISIBLE : View.GONE);
        final TextView title = (TextView) root.findViewById(R.id.toolbar_title);
        root.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and leaves the screen only when no history is
                // left.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ScreenManager.pullScreen();
                }
            }
        });
        View refresh = root.findViewById(R.id.tv_refresh);
        refresh.setVisibility(TabBar.isTrue(bean.getIsSystemRefresh()) ? View.VISIBLE : View.GONE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // Each page title the page reports is shown in the toolbar title.
                title.setText(text);
            }
        });
        // Overscroll is turned off on the inner view that getView returns, unless elasticity was
        // asked for.
        if (!TabBar.isTrue(bean.getIsWebElasticity()) && webView.getView() != null) {
            webView.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        ((FrameLayout) root.findViewById(R.id.fl_web)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A URL from the bean takes priority. Otherwise, text that is not JSON is loaded as HTML
        // when it starts with "<" (for example "<p>hi</p>") and as a URL otherwise; JSON without a
        // URL loads nothing.
        if (!TextUtils.isEmpty(bean.getWebURL())) {
            webView.loadUrl(bean.getWebURL());
        } else if (info != null && !info.trim().startsWith("{")) {
            String page = info.trim();
            if (page.startsWith("<")) {
                webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
            } else if (!page.isEmpty()) {
                webView.loadUrl(page);
            }
        }

        Activity activity = getActivity();
        if (TabBar.isTrue(bean.getIsHorizontalScreen()) && activity != null) {
            // The current request is saved before landscape is forced, so onDestroyView can put it
            // back.
            lastOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationSet = true;
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (orientationSet && getActivity() != null) {
            getActivity().setRequestedOrientation(lastOrientation);
            orientationSet = false;
        }
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
