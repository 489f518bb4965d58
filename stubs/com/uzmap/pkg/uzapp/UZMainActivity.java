/*
 * Stand-in for the APICloud engine's main window (a host program, not rebuilt here): a window in
 * which modules insert views, with the page (UZWebView) at the back; fragments pushed onto
 * getFragmentManager() go into android.R.id.content above it. It tells the application delegates
 * of its resume, pause and finish, and hands activity results back to the module that asked.
 */
package com.uzmap.pkg.uzapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

public class UZMainActivity extends Activity {
    private final SparseArray<UZModule> waiting = new SparseArray<>();
    private RelativeLayout window;
    private UZWebView page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = new RelativeLayout(this);
        page = new UZWebView(this);
        window.addView(page, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(window);
    }

    public RelativeLayout window() {
        return window;
    }

    public UZWebView page() {
        return page;
    }

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        waiting.put(requestCode, module);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UZModule module = waiting.get(requestCode);
        waiting.remove(requestCode);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UZApplication.instance().resumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UZApplication.instance().paused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UZApplication.instance().finished(this);
    }
}
