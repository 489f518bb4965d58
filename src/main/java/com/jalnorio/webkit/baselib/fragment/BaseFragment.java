package com.jalnorio.webkit.baselib.fragment;

import android.app.Fragment;

/** A full-screen page that ScreenManager shows in the main window. */
public class BaseFragment extends Fragment {
}
