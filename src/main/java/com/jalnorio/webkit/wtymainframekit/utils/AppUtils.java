/*
 * Static helpers that read package details, device traits and the app icon, detect the soft
 * keyboard, and watch a navigation-bar setting. setGlobalLayoutListener measures the visible
 * window frame on every layout pass and estimates the keyboard height, with vendor-specific
 * bottom-bar adjustments. It then posts to the UI thread, which reports changes through
 * Tools.getInstance().listener. Current_Height holds the last reported height so that repeats are
 * dropped. Several helpers read mainActivity from BaseConstants or ConstantConfig, so those fields
 * must be set before the helpers are called.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzapp.UZApplication;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;

import java.util.List;

public class AppUtils {
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication = UZApplication.instance();

    public static Application getApp() {
        if (sApplication != null) return sApplication;
        throw new NullPointerException("u should init first");
    }

    /**
     * 获取应用程序名称
     */
    public static synchronized String getAppName(Context context) {
        // Resolves the label through its resource id. Any exception makes the method return null,
        // including the case where the label has no string resource.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * [获取应用程序版本名称信息]
     */
    public static synchronized String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized int getVersionCode(Context context) {
        int code = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Stays 0 when the package lookup fails.
            code = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取应用程序包名
     */
    public static synchronized String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前进程name
     */
    public static synchronized String getCurProcessName(Context context) {
        // Returns this empty string when no running process matches the pid, and null when any
        // exception is thrown.
        String currentProcName = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : infos) {
                if (processInfo.pid == pid) {
                    currentProcName = processInfo.processName;
                    return currentProcName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return currentProcName;
    }

    public static boolean isTabletDevice(Context activityContext) {
        // Masks out the size bits, so large and xlarge both count. A normal layout (2) is below
        // large (3) and gives false; xlarge (4) gives true.
        return (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static synchronized Bitmap getBitmap(Context context) {
        PackageManager mPackageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo mApplicationInfo = null;
        try {
            // On lookup failure the exception is swallowed and mApplicationInfo stays null when
            // the icon is requested.
            mApplicationInfo = mPackageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable mDrawable = mPackageManager.getApplicationIcon(mApplicationInfo);
        if (!(mDrawable instanceof BitmapDrawable)) { // e.g. an adaptive icon: drawn into a bitmap
            Bitmap drawn = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            mDrawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
            mDrawable.draw(new Canvas(drawn));
            return drawn;
        }
        // Bitmap-backed icons are returned as their own bitmap, without copying or drawing.
        return ((BitmapDrawable) mDrawable).getBitmap();
    }

    /**
     * 判断软键盘是否显示：可见区域底部低于窗口高度的三分之二时视为显示
     */
    public static boolean isSoftShowing() {
        int screenHeight = ConstantConfig.mainActivity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        ConstantConfig.mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The product is computed before the integer division. For example, a decor height of 2400
        // gives 1600, so a visible bottom of 1500 counts as showing.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    /**
     * Below Lollipop the setting is read from the System table, otherwise from the Global table,
     * matching the reads in the observer and the layout listener. Descendant URIs are included.
     */
    public static void registerNavigationBarObserver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BaseConstants.mainActivity.getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"),
                    true, AppUtils.mNavigationBarObserver);
        } else {
            BaseConstants.mainActivity.getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"),
                    true, AppUtils.mNavigationBarObserver);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that first loads AppUtils, so that thread
     * must have a Looper.
     */
    public static ContentObserver mNavigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int navigation_is_min = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navigation_is_min = Settings.System.getInt(BaseConstants.mainActivity.getContentResolver(), "navigationbar_is_min", 0);
            } else {
                navigation_is_min = Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(), "navigationbar_is_min", 0);
            }
        }

    };

    /**
     * Last keyboard height in pixels sent to the listener; 0 means hidden. It changes only when an
     * event is actually sent.
     */
    public static double Current_Height = 0;


    /**
     * The context must be an Activity, because it is cast to read android.R.id.content and the
     * window flags. The listener watches the first child of the content frame and runs on every
     * global layout pass.
     */
    public static void setGlobalLayoutListener(final Context context) {
        final FrameLayout contentView = ((Activity)context).findViewById(android.R.id.content);
        final View mChildOfContent = contentView.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(rect);
                int startHeight = 0;
                // Starts as the visible frame height; it may be enlarged below before the ratio
                // test.
                int height = rect.bottom - rect.top;
                int width = rect.right - rect.left;
                final double softInputHeight;
                int dpiH = DisplayUtils.getDpiH(context);
                // Under the notch-screen vendor check, a nonzero force_fsg_nav_bar adds the bottom
                // bar height to the final keyboard height.
                if (AndroidLiuHaiUtils.isXiaomi() && AndroidLiuHaiUtils.hasNotchScreen(BaseConstants.mainActivity) && Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {//小米设置了全面屏手势才有底部导航高度需要去掉
                    startHeight = DisplayUtils.getBottomStatusHeight(BaseConstants.mainActivity);
                }
                //读取导航栏是否已最小化
                int[] navigation_is_min = {0};
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    navigation_is_min[0] = Settings.System.getInt(BaseConstants.mainActivity.getContentResolver(), "navigationbar_is_min", 0);
                } else {
                    navigation_is_min[0] = Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(), "navigationbar_is_min", 0);
                }
                // Under the second vendor check, a minimized navigation bar also adds the bottom
                // bar height.
                if (AndroidLiuHaiUtils.isHUAWEI() && navigation_is_min[0] != 0) {
                    startHeight = DisplayUtils.getBottomStatusHeight(BaseConstants.mainActivity);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // With a translucent status bar, the status bar height is added to the visible
                    // height before the ratio test.
                    if ((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                        height = height + DisplayUtils.getStatusHeight(context);
                    }
                }
                // The keyboard counts as visible when the visible height is under 80% of getDpiH.
                // For example, with 2340 and 1400 the ratio is about 0.60, so it is visible, and
                // with startHeight 0 the height is 2340 - 1400 = 940.
                final boolean visible = (double) height / dpiH < 0.80;
                softInputHeight = DisplayUtils.getDpiH(context) - height + startHeight;
                // Reporting and the Current_Height update are posted to the UI handler instead of
                // running inside the layout callback.
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            Bundle bundle = new Bundle();
                            // Under the second vendor check with the bar not minimized, 30 dip is
                            // added to the converted height.
                            if (AndroidLiuHaiUtils.isHUAWEI() && (navigation_is_min[0] == 0)) {
                                bundle.putDouble("h", com.jalnorio.webkit.baselib.utils.AppUtils.px2dip(context, (float) softInputHeight) + 30);
                            } else if (AndroidLiuHaiUtils.isXiaomi()) {
                                LogUtil.e("SDJK", "-----" + softInputHeight);
                                // Under the notch-screen vendor check, both branches send px2dip
                                // of 928, whatever softInputHeight is.
                                if (softInputHeight != 928F) {
                                    bundle.putDouble("h", com.jalnorio.webkit.baselib.utils.AppUtils.px2dip(context, 928F));
                                } else {
                                    bundle.putDouble("h", com.jalnorio.webkit.baselib.utils.AppUtils.px2dip(context, (float) softInputHeight));
                                }
                            } else {
                                bundle.putDouble("h", com.jalnorio.webkit.baselib.utils.AppUtils.px2dip(context, (float) softInputHeight));
                            }
                            // An event goes out only when a listener is set and the height
                            // changed. With no listener, Current_Height keeps its old value, so
                            // the next pass tries again.
                            if (Tools.getInstance().listener != null && Current_Height != softInputHeight) {
                                Tools.getInstance().listener.onController(10103, bundle);
                                Current_Height = softInputHeight;
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putDouble("h", 0);
                            // The hidden event with height 0 is sent once per change to hidden;
                            // later hidden passes are dropped while Current_Height is 0.
                            if (Tools.getInstance().listener != null && Current_Height != 0) {
                                Tools.getInstance().listener.onController(10104, bundle);
                                Current_Height = 0;
                            }
                        }
                        LogUtil.d("InputKeyboard", String.valueOf(Current_Height));
                    }
                });
            }
        });
    }

    /**
     * 获取底部导航栏的高度
     */
    private static int getBottomBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        // Only whether the framework defines config_showNavigationBar is checked, not its value,
        // before the framework's navigation bar height is read.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            int resourceId = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * 根据分辨率从dp的单位转成为px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @TargetApi(17)
    private static boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Any gap between the real and the app display size counts as soft keys. For example, a
        // real height of 2400 against an app height of 2274 returns true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

}
