package com.jalnorio.webkit.baselib.manager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stacks full-screen pages over the main window (android.R.id.content of BaseConstants.fragmentManager),
 * one back stack entry each, and keeps BaseConstants.currentScreen on the top page.
 */
public class ScreenManager {
    private static String lastTag;
    private static FragmentManager watched;

    /**
     * Shows the page: the instance that the class's static getInstance(Bundle) returns, if it has
     * one (it may have been set up already), else a new instance with the bundle as arguments.
     */
    public static void pushScreen(Class<? extends BaseFragment> screenClass, Bundle bundle) {
        FragmentManager fm = BaseConstants.fragmentManager;
        watch(fm);
        BaseFragment screen = newScreen(screenClass, bundle);
        lastTag = screenClass.getName() + "@" + Integer.toHexString(System.identityHashCode(screen));
        fm.beginTransaction().add(android.R.id.content, screen, lastTag).addToBackStack(lastTag)
                .commitAllowingStateLoss();
        BaseConstants.currentScreen = screen;
    }

    /** Pops the top page. */
    public static void pullScreen() {
        BaseConstants.fragmentManager.popBackStack();
    }

    /** Removes the page that pushScreen showed last, if it is still shown. */
    public static void pullScreenLast() {
        if (lastTag != null) {
            BaseConstants.fragmentManager.popBackStack(lastTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            lastTag = null;
        }
    }

    private static BaseFragment newScreen(Class<? extends BaseFragment> screenClass, Bundle bundle) {
        try {
            Method getInstance = screenClass.getMethod("getInstance", Bundle.class);
            if (Modifier.isStatic(getInstance.getModifiers())
                    && BaseFragment.class.isAssignableFrom(getInstance.getReturnType())) {
                return (BaseFragment) getInstance.invoke(null, bundle);
            }
        } catch (NoSuchMethodException e) {
            // no factory: created below
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("getInstance failed for " + screenClass.getName(), e);
        }
        try {
            BaseFragment screen = screenClass.newInstance();
            screen.setArguments(bundle);
            return screen;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + screenClass.getName(), e);
        }
    }

    /** Follows pops from anywhere (back key, pullScreen) to keep currentScreen on the top page. */
    private static void watch(final FragmentManager fm) {
        if (fm == watched) {
            return;
        }
        watched = fm;
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = fm.getBackStackEntryCount();
                Fragment top = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
                BaseConstants.currentScreen = top instanceof BaseFragment ? (BaseFragment) top : null;
            }
        });
    }
}
