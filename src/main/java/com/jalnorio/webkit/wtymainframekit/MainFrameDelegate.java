/*
 * Hooks into the host framework's application and activity lifecycle callbacks to fill the static
 * state in ConstantConfig and BaseConstants that other code reads. onApplicationCreate stores the
 * application context, works out the package name and its filter flag once, starts ThreadManager
 * and begins X5 environment setup. onActivityResume records the current activity before anything
 * else reads it. It then asks for storage permission, seeds first-start preferences, checks the
 * signature, wires up the download helpers and runs the upgrade check once per process. Pause and
 * finish both set isPause; finish also destroys ThreadManager.
 */
package com.jalnorio.webkit.wtymainframekit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.MoocContentProvider;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.utils.AppUtils;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SignTool;

public class MainFrameDelegate extends ApplicationDelegate {

    /**
     * Both storage permissions are requested together, and request code 2 marks the result.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private void getStrogePermission() {
        // Runs only above Lollipop, from API 22 on, and checks only the write permission. It reads
        // BaseConstants.mainActivity, which onActivityResume sets before calling here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ActivityCompat.checkSelfPermission(BaseConstants.mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(BaseConstants.mainActivity, PERMISSIONS_STORAGE, 2);
        }
    }

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        super.onApplicationCreate(context, appInfo);
        ConstantConfig.mContext = UZApplication.instance();
        BaseConstants.mContext = UZApplication.instance();
        // Runs once per process: after the first pass packageName is non-null and the block is
        // skipped.
        if (ConstantConfig.packageName == null) {
            ConstantConfig.packageName = ConstantConfig.mContext.getPackageName();
            VideoConfig.packageName = VideoConfig.mContext.getPackageName();
            // The flag is true when the package name contains any one of the three substrings.
            if (ConstantConfig.packageName.contains("YSXT") || ConstantConfig.packageName.contains("hdsf") || ConstantConfig.packageName.contains("SXZX")) {
                ConstantConfig.packageName_Fliter = true;
            } else {
                ConstantConfig.packageName_Fliter = false;
            }
        }
        MoocContentProvider.initMatchUri();
        ThreadManager.init();
        WebView webView = new WebView(context);
        if (webView != null) {
            webView.getSettings().setSavePassword(false);
        }
        // The callback given here does nothing in either of its methods.
        QbSdk.initX5Environment(context, cb);
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo info) {
        super.onActivityResume(activity, info);
        // Overwritten on every resume; the steps below read BaseConstants.mainActivity, so these
        // assignments must come first.
        ConstantConfig.mainActivity = activity;
        BaseConstants.mainActivity = activity;
        getStrogePermission();
        // These flags are only ever set to true here and are never reset in this class.
        if (activity != null && activity.getPackageName().contains("qyZHKT")) {
            BaseConstants.isZHKT = true;
            BaseConstants.isZHKS = true;
        }
        // Defaults to true when the key is absent. While it stays true, each resume writes the
        // allow and wifi switches as on and the continue switch as 2.
        BaseConstants.isFirstStart = SharedPreferencesUtil.getBooleanData(BaseConstants.mainActivity, "firstStart", true);
        if (BaseConstants.isFirstStart) {
            SharedPreferencesUtil.saveBooleanData(BaseConstants.mainActivity, ConstantConfig.ALLOWSWITCH, true);
            SharedPreferencesUtil.saveBooleanData(BaseConstants.mainActivity, ConstantConfig.WIFISWITCH, true);
            SharedPreferencesUtil.saveIntData(BaseConstants.mainActivity, ConstantConfig.CONTINUE_SWITCH, 2);
        }
        // The check is skipped when the feature value is null or empty.
        String sign = info.getFeatureValue("WTYMainFrameKit", "sign");
        if (!TextUtils.isEmpty(sign))
            SignTool.CheckSign(BaseConstants.mainActivity, sign);
        BaseConstants.fragmentManager = BaseConstants.mainActivity.getFragmentManager();
        BaseConstants.INFLATER = BaseConstants.mainActivity.getLayoutInflater();
        BaseConstants.isFirstBoot = true;
        ConstantConfig.isPause = false;
        MCDownloadHelper.getInstance();
        // Needs the activity passed in, not the stored context.
        DownloadManager.getInstance(activity).setSDListener();

        AppUtils.setGlobalLayoutListener(activity);

        // An update is attempted only when an appCode feature is configured.
        if (!TextUtils.isEmpty(info.getFeatureValue("WTYMainFrameKit", "appCode"))) {
            updateApk(info.getFeatureValue("WTYMainFrameKit", "appCode"), activity);
        }
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo info) {
        super.onActivityPause(activity, info);
        // Cleared again on the next resume.
        ConstantConfig.isPause = true;
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo info) {
        super.onActivityFinish(activity, info);
        ConstantConfig.isPause = true;
        // ThreadManager is initialised only in onApplicationCreate, so it is not restarted when
        // the next activity resumes.
        ThreadManager.destroy();
    }

    private void updateApk(@NonNull String appCode, Activity mainActivity) {
        // The UPDATA_V guard makes the check run once. For example, appCode "X" is formatted into
        // downloadUrl's placeholder, and then the upgrade checker is created.
        if (!ConstantConfig.UPDATA_V) {
            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, appCode);
            CheckedUpgrade.getInstance(mainActivity);
            ConstantConfig.UPDATA_V = true;
        }
    }

    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean arg0) {
            // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到Android系统内核。
        }

        @Override
        public void onCoreInitFinished() {
        }
    };
}
