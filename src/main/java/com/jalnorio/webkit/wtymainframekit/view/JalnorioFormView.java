package com.jalnorio.webkit.wtymainframekit.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * openForm's form: a full-window layer with a web page of w x h px at its bottom, loading a url
 * or, when the text is not a url, that html. It can hide itself while the soft keyboard is up.
 */
public class JalnorioFormView extends FrameLayout {
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /** True while this listener, not the page, has hidden the form. */
    private boolean hiddenForKeyboard;

    public JalnorioFormView(Context context) {
        super(context);
    }

    /** w or h of 0 or less: the full width, or the page's own height. */
    public void setDataAndShow(int w, int h, String urlOrHtml) {
        removeAllViews();
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        LayoutParams lp = new LayoutParams(w > 0 ? w : LayoutParams.MATCH_PARENT,
                h > 0 ? h : LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(webView, lp);
        String text = urlOrHtml == null ? "" : urlOrHtml.trim();
        if (text.matches("(?s)^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            webView.loadUrl(text);
        } else {
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        }
        setVisibility(View.VISIBLE);
    }

    /** hide: hide the form while the soft keyboard is up (the window's visible part is less than 3/4 of the root). */
    public void setGlobalLayoutListener(boolean hide) {
        removeKeyboardListener();
        if (!hide) {
            return;
        }
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View root = getRootView();
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                boolean keyboardUp = rootHeight > 0 && rootHeight - visible.bottom > rootHeight / 4;
                if (keyboardUp && getVisibility() == View.VISIBLE) {
                    JalnorioFormView.super.setVisibility(View.GONE);
                    hiddenForKeyboard = true;
                } else if (!keyboardUp && hiddenForKeyboard) {
                    hiddenForKeyboard = false;
                    JalnorioFormView.super.setVisibility(View.VISIBLE);
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /** showForm / hideForm win over the keyboard rule until the keyboard next comes up. */
    @Override
    public void setVisibility(int visibility) {
        hiddenForKeyboard = false;
        super.setVisibility(visibility);
    }

    private void removeKeyboardListener() {
        if (keyboardListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
        }
        hiddenForKeyboard = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeKeyboardListener();
        super.onDetachedFromWindow();
    }
}
