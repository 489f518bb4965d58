/*
 * Shows one web page at a time in a floating dialog. getInstance hands out the shared manager;
 * showCustomDialog first dismisses any current popup, then builds a WebView inside a title-less,
 * transparent, undimmed dialog placed by the bean's rect, and records it in dialog.
 * hideCustomDialog and the dialog's dismiss listener both clear that field, and only the listener
 * destroys the WebView.
 */
package com.jalnorio.webkit.wtymainframekit.boxDialog.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jalnorio.webkit.wtymainframekit.boxDialog.bean.CustomDialogBean;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * openWin's popup: a title-less, transparent dialog at the given rect holding a web page. A
 * singleton, since openWin and closeWin get it separately; one popup at a time.
 */
public class DialogManager {
    private static DialogManager instance;
    private Context context;
    /**
     * The popup on screen, or null; it is set just before show, after the window is fully set up.
     */
    private Dialog dialog;

    private DialogManager(Context context) {
        this.context = context;
    }

    /** The context is replaced on every call with a non-null one, since the dialog needs the current screen. */
    public static synchronized DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        } else if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public void showCustomDialog(CustomDialogBean bean) {
        // The previous popup goes first, so at most one dialog is recorded at any time.
        hideCustomDialog();
        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);

        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(webView);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // A late dismiss of an older dialog must not drop the reference to the newer one
                // that replaced it.
                if (dialog == d) {
                    dialog = null;
                }
                webView.destroy();
            }
        });
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            CustomDialogBean.RectBean rect = bean.getRectBean();
            // No rect puts the window at 0,0 and fills the screen; a size that rounds to 0 or less
            // also fills, e.g. a w of 0.4 rounds to 0 and gives MATCH_PARENT.
            lp.x = rect == null ? 0 : rect.getX();
            lp.y = rect == null ? 0 : rect.getY();
            lp.width = rect == null || rect.getW() <= 0 ? WindowManager.LayoutParams.MATCH_PARENT : rect.getW();
            lp.height = rect == null || rect.getH() <= 0 ? WindowManager.LayoutParams.MATCH_PARENT : rect.getH();
            window.setAttributes(lp);
        }
        // With no URL the dialog still shows, holding a blank transparent page.
        if (bean.getWebURL() != null && !bean.getWebURL().isEmpty()) {
            webView.loadUrl(bean.getWebURL());
        }
        dialog = d;
        d.show();
    }

    public void hideCustomDialog() {
        if (dialog != null) {
            Dialog d = dialog;
            // Cleared before dismiss, so the listener's check fails for this dialog and it only
            // destroys the WebView.
            dialog = null;
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
