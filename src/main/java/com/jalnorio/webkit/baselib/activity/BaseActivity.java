package com.jalnorio.webkit.baselib.activity;

import android.app.Activity;
import android.os.Bundle;

/** An activity whose content is the layout setRootLayoutId() gives; onCreate() runs after it is set. */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setRootLayoutId());
        onCreate();
    }

    public abstract int setRootLayoutId();

    public abstract void onCreate();
}
