/*
 * Bridges page JavaScript to native Android features. Each jsmethod_ method reads its parameters
 * from a UZModuleContext, updates static settings in ConstantConfig and BaseConstants, opens
 * screens, dialogs, camera or download views, and answers through success callbacks or page
 * events. Many methods store their context in the shared moduleContext field, and later
 * asynchronous results (scanner and recorder activity results, fingerprint callbacks, camera
 * status) answer through whichever context was stored last. Other modules reach the page through
 * onController, which turns numeric codes into named page events or runs a script. onClean removes
 * the tab bar, camera and overlay views this module inserted and resets the recording flags.
 */
package com.jalnorio.webkit.wtymainframekit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.JalnorioIsHeader;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BarUtils;
import com.jalnorio.webkit.baselib.widget.CommonBaseDialog;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.bean.LoginInfoMainodel;
import com.jalnorio.webkit.wtymainframekit.bean.NativeWebPageBean;
import com.jalnorio.webkit.wtymainframekit.boxDialog.bean.CustomDialogBean;
import com.jalnorio.webkit.wtymainframekit.boxDialog.manager.DialogManager;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.controller.ActivityCollector;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.finger.FingerListener;
import com.jalnorio.webkit.wtymainframekit.finger.JsFingerUtils;
import com.jalnorio.webkit.wtymainframekit.fragment.SecondBrowserFragment;
import com.jalnorio.webkit.wtymainframekit.fragment.TabBar;
import com.jalnorio.webkit.wtymainframekit.fragment.TabMain;
import com.jalnorio.webkit.wtymainframekit.i.UZModuleListener;
import com.jalnorio.webkit.wtymainframekit.record.ui.AudioRecordActivity;
import com.jalnorio.webkit.wtymainframekit.record.util.StringUtil;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.webkit.wtymainframekit.utils.CookieUtil;
import com.jalnorio.webkit.wtymainframekit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.view.Camera2.Camera2Helper;
import com.jalnorio.webkit.wtymainframekit.view.CameraView;
import com.jalnorio.webkit.wtymainframekit.view.JalnorioFormView;
import com.jalnorio.webkit.wtymainframekit.view.JalnorioTabBarView;
import com.jalnorio.webkit.wtymainframekit.view.camera_model.CameraItemModel;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMainModule extends UZModule implements UZModuleListener, FingerListener {

    /**
     * Shared reply target. Scanner, recorder, fingerprint and camera results all answer through
     * it. A later call that overwrites it before an earlier result arrives therefore redirects
     * that earlier reply to the newer caller.
     */
    private UZModuleContext moduleContext;

    /**
     * Tab definitions rebuilt by each openTabbar call and handed to TabBar inside a Bundle under
     * the key "info".
     */
    private ArrayList<BasicConfigBean> baseConfigBeans = new ArrayList<>();

    /**
     * Static, so it holds the web view of the most recently constructed module, whichever instance
     * reads it.
     */
    private static UZWebView webView;

    /**
     * Kept in a field because the camera close callback runs after jsmethod_closeCamera has
     * returned and still needs a context to answer.
     */
    public UZModuleContext close_context;

    /**
     * Kept in a field for the same reason: the video callback registered in jsmethod_stopRecord
     * answers after the method has returned.
     */
    public UZModuleContext stopRecordContext;


    private JalnorioTabBarView jalnorioTabBarView;
    /**
     * Static, so hide, show, select and close calls made through any module instance reach the bar
     * created by the last openTabbar call.
     */
    private static TabBar tabBar;

    private TabMain fragment;

    /**
     * Full-screen overlay view inflated at most once by initReplace and removed in onClean. Null
     * means it is not currently inserted.
     */
    private View inflate;

    private String start_id;
    private String end_id;
    /**
     * Set by jsmethod_startTimer and read by jsmethod_endTimer. It stays 0 until startTimer has
     * run once.
     */
    private long sys_startTime;
    private long sys_endTime;
    /**
     * Form view inserted by jsmethod_openForm. Non-null means one is in the window, so openForm
     * reuses it instead of inserting another.
     */
    private JalnorioFormView jalnorioFormView;

    /**
     * Stored by jsmethod_setWinResultData and sent out when the window is closed. It stays null if
     * that method was never called.
     */
    private String winResultData;
    private ArrayList<BasicConfigBean> basicConfigBeans;
    /**
     * Fingerprint prompt created by jsmethod_verifyTouchID. The FingerListener callbacks below
     * write to it directly, so they depend on verifyTouchID having run first.
     */
    private AlertDialog dialog;
    private JsFingerUtils jsFingerUtils;
    /**
     * Counts normal fingerprint failures in the current verification. It is reset to 0 at the
     * start of each verifyTouchID call.
     */
    private int error_num = 0;
    /**
     * Request codes that onActivityResult uses to tell a scanner result (111) from an audio
     * recording result (222).
     */
    private int REQUEST_CODE_SCAN = 111;
    private int AUDIO_RECORD = 222;
    UZModuleContext startRecordContext;

    /**
     * Registers this module as the Tools listener only when none is set. The first module created
     * therefore keeps receiving onController codes until initializeConfiguration or openTabbar
     * registers a newer instance.
     */
    public ApiMainModule(UZWebView webView) {
        super(webView);
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        ApiMainModule.webView = webView;
    }

    /**
     * Loads the process-wide UI handles and the saved login and theme state. It returns the
     * caller's "value" parameter unchanged. openTabbar and openMainFrameKit call it before pushing
     * any screen.
     */
    public String initParams(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        // Both constant holders receive the same boot flag, fragment manager and inflater, all
        // taken from the main activity. Updating only one of them would leave the two out of step.
        ConstantConfig.isFirstBoot = true;
        ConstantConfig.fragmentManager = BaseConstants.mainActivity.getFragmentManager();
        ConstantConfig.INFLATER = BaseConstants.mainActivity.getLayoutInflater();

        BaseConstants.isFirstBoot = true;
        BaseConstants.fragmentManager = BaseConstants.mainActivity.getFragmentManager();
        BaseConstants.INFLATER = BaseConstants.mainActivity.getLayoutInflater();

        // The package name is filled in only once, the first time it is empty. Later calls keep
        // the value already set.
        if (TextUtils.isEmpty(ConstantConfig.packageName)) {
            ConstantConfig.packageName = moduleContext.getContext().getApplicationContext().getPackageName();
            LogUtil.i("========appId====2===", moduleContext.getContext().getApplicationContext().getPackageName());
        }

        // The string saved under "login_id" is parsed as JSON into LoginInfoMainodel. When parsing
        // yields null, both login ids keep their current values.
        String info = SharedPreferencesUtil.getStringData(mContext, "login_id", "");
        LoginInfoMainodel infoMainodel = DataFactory.getInstanceByJson(LoginInfoMainodel.class, info);
        if (infoMainodel != null) {
            ConstantConfig.LoginId = infoMainodel.getLoginID();
            BaseConstants.LoginId = ConstantConfig.LoginId;
        }

        // The saved theme color wins over the library default. The default applies only when
        // nothing has been saved under "THEMECOLOR".
        ConstantConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", BaseConstants.THEMECOLOR_STRING_Default);

        return moduleContext.optString("value");
    }

    /**
     * 初始化配置参数
     */
    public void jsmethod_initializeConfiguration(UZModuleContext moduleContext) {

        // Always re-registers this instance as the Tools listener, unlike the constructor. The
        // newest configured module then receives onController codes.
        Tools.getInstance().setUZModuleListener(this);
        String data = "";
        String appCode = "";
        // All reads share one try block. A failure partway keeps the assignments already made, and
        // initReplace and the upgrade check below still run afterwards.
        try {
            String themeColor = moduleContext.optString("themeColor");
            data = moduleContext.optString("data");
            appCode = moduleContext.optString("appCode");
            BaseConstants.STATUSBAR_STYLE_STRING = moduleContext.optString("statusBarStyle");
            BaseConstants.NAVBARTINTCOLOR_STRING = moduleContext.optString("navBarTintColor");
            BaseConstants.NAVATTRIBUTE_COLOR_STRING = moduleContext.optString("navAttributeClolor");

            ConstantConfig.THEMECOLOR_STRING = themeColor;

            ConstantConfig.PROJECT_NAME = appCode;

            // The app code is formatted into the downloadUrl template. The result becomes the
            // update download address that CheckedUpgrade works with.
            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, appCode);
            BaseConstants.LoginId =  moduleContext.optString("loginId");
            BaseConstants.learnspaceAddress =  moduleContext.optString("learnspaceAddress");
            SharedPreferencesUtil.saveStringData(mContext, "CONFIG", data);
            SharedPreferencesUtil.saveStringData(mContext, "THEMECOLOR", themeColor);
            // The raw value of the "UC00OOIIll11" parameter is stored under the preference key
            // "cookie". jsmethod_saveUserInfo later overwrites that same key.
            SharedPreferencesUtil.saveStringData(mContext, "cookie", moduleContext.optString("UC00OOIIll11"));

            // "data" must be a JSON array of BasicConfigBean objects. If conversion throws, the
            // catch below keeps the previous list.
            basicConfigBeans = DataFactory.jsonToArrayList(data, BasicConfigBean.class);
            ConstantConfig.isSystemNavBar = moduleContext.optString("isSystemNavBar");
            ConstantConfig.isSystemRefresh = moduleContext.optString("isSystemRefresh");
            ConstantConfig.isWebElasticity = moduleContext.optString("isWebElasticity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initReplace();
        // UPDATA_V makes the upgrade check run at most once per process.
        // openDetectingVersionUpdatesKit and setAppAttr honour the same flag. An empty appCode
        // skips the check and leaves the flag false, so a later call can still start it.
        if (!ConstantConfig.UPDATA_V && !TextUtils.isEmpty(appCode)) {
            CheckedUpgrade.getInstance(mContext);
            ConstantConfig.UPDATA_V = true;
        }
    }


    /**
     * 检测版本更新
     */
    public void jsmethod_openDetectingVersionUpdatesKit(UZModuleContext moduleContext) {
        // Takes its own appCode only while no upgrade check has started. Once UPDATA_V is true,
        // the whole call does nothing.
        if (!ConstantConfig.UPDATA_V) {
            String appCode = moduleContext.optString("appCode");
            ConstantConfig.PROJECT_NAME = appCode;

            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, appCode);


            CheckedUpgrade.getInstance(mContext);
            ConstantConfig.UPDATA_V = true;
        }
    }


    public void jsmethod_keyBack(UZModuleContext moduleContext) {

    }

    /**
     * 是否支持指纹识别
     */
    public void jsmethod_isSupportTouchID(UZModuleContext moduleContext) {
        // Creates a fresh helper on every call. When the status string contains the fixed marker
        // text checked below, the device is reported as unsupported.
        jsFingerUtils = new JsFingerUtils(mContext);

        String info = jsFingerUtils.isFinger();
        JSONObject object = new JSONObject();
        try {
            boolean status = true;
            // A null status string counts as supported. Only the supported path saves "openFinger"
            // as true, and verifyTouchID needs that saved flag to do anything at all.
            if (info != null && info.contains("没有")) {
                status = false;
            } else {
                SharedPreferencesUtil.saveBooleanData(mContext, "openFinger", true);
            }
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object, false);
    }

    /**
     * 指纹识别
     */
    public void jsmethod_verifyTouchID(final UZModuleContext moduleContext) {
        // Resetting the counter gives each verification three attempts, counted in onFail.
        error_num = 0;
        this.moduleContext = moduleContext;
        // Without the saved "openFinger" flag, the method returns without ever answering the
        // caller.
        if (SharedPreferencesUtil.getBooleanData(mContext, "openFinger", false)) {
            // The dialog cannot be cancelled. Its only button, "暂不识别", dismisses it and answers
            // status false with code 1.
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle("指纹识别")
                    .setMessage("\n   开始识别指纹")
                    .setIcon(R.mipmap.finger_blue)
                    .setCancelable(false)
                    .setPositiveButton("暂不识别", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("status", false);
                                object.put("code", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.success(object, false);
                        }
                    })
                    .create();
            dialog.show();
            // Reuses the helper from isSupportTouchID when there is one. This instance then
            // receives the start, success and failure callbacks.
            if (jsFingerUtils == null) jsFingerUtils = new JsFingerUtils(mContext);
            jsFingerUtils.startListening(this);
        }
    }

    public void jsmethod_cancelTouchID(UZModuleContext moduleContext) {

    }

    public void jsmethod_showRecordView(final UZModuleContext context) {
        // maxRecordTime is passed to the recorder as a string. The recorded file path comes back
        // in onActivityResult under AUDIO_RECORD and is answered through moduleContext.
        moduleContext = context;
        String maxRecordTime = moduleContext.optString("maxRecordTime");

        Intent intent = new Intent(mContext, AudioRecordActivity.class);
        intent.putExtra("maxRecordTime", maxRecordTime);
        startActivityForResult(intent, AUDIO_RECORD);
    }

    /**
     * 打开底部导航栏
     */
    public void jsmethod_openTabbar(final UZModuleContext context) {
        // Answers the caller right away with the default index, before the bar exists. The same
        // context then reports every later tab change. Passing false to success leaves the
        // callback registered, so it can fire again.
        initReplace();
        Tools.getInstance().setUZModuleListener(this);

        moduleContext = context;
        String defaultSelect = context.optString("defaultSelect");
        JSONObject object_ = new JSONObject();
        try {
            object_.put("index", context.optInt("defaultSelect"));
            object_.put("name", "group1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object_, false);
        // "data" must be an array. optJSONArray returns null when it is missing or of another
        // type, and the loop below needs a real array.
        JSONArray array = context.optJSONArray("data");
        baseConfigBeans = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                BasicConfigBean basicConfigBean = new BasicConfigBean();
                JSONObject object = array.getJSONObject(i);
                basicConfigBean.setTabName(object.optString("tabName"));
                basicConfigBean.setTabIcon(object.optString("tabIcon"));
                basicConfigBean.setSelectIcon(object.optString("tabSelectIcon"));
                basicConfigBean.setImageUrl(makeRealPath("widget://image/" + object.optString("tabIcon")) + ".png");
                basicConfigBean.setSelectIamgeUrl(makeRealPath("widget://image/" + object.optString("tabSelectIcon")) + ".png");
                baseConfigBeans.add(basicConfigBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the tab list is built, so the fragment manager and inflater are current
        // before the TabBar screen is pushed.
        initParams(moduleContext);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("info", baseConfigBeans);
        tabBar = TabBar.getInstance(bundle);
        tabBar.setDefaultSelect(defaultSelect);
        // Tapping the tab that is already selected sends nothing. Only a change of index is
        // reported, with the name "group1".
        tabBar.setSelectInterface(new TabBar.SelectInterFace() {
            @Override
            public void select(int lastIndex, int index) {
                JSONObject object = new JSONObject();
                try {
                    object.put("index", index);
                    object.put("name", "group1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (lastIndex != index) {
                    context.success(object, false);
                }

            }
        });
        // The screen is pushed by class together with the same bundle. The instance from
        // getInstance is used here to set the default selection and the listener.
        ScreenManager.pushScreen(tabBar.getClass(), bundle);
    }

    /**
     * Hides whichever tab bar kind exists. The TabBar fragment's view is null until it has been
     * created, hence the extra check.
     */
    public void jsmethod_hideTabbar(UZModuleContext context) {
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.setVisibility(View.GONE);
        }
        if (tabBar != null) {
            if (tabBar.getView() != null) {
                tabBar.getView().setVisibility(View.GONE);
            }
        }
    }

    public void jsmethod_showTabbar(UZModuleContext context) {
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.setVisibility(View.VISIBLE);
        }

        if (tabBar != null) {
            if (tabBar.getView() != null) {
                tabBar.getView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The index is passed on as a string. The two bar kinds use different setter names for it.
     */
    public void jsmethod_selectTabbarMenu(UZModuleContext context) {
        moduleContext = context;
        String index = context.optString("index");
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.setDefaultSelect(index);
        }
        if (tabBar != null) {
            tabBar.setDefaultSelect_(index);
        }

    }

    /**
     * The native bar view is emptied and dropped. The TabBar screen is popped only if its view was
     * created. The static tabBar reference itself is kept.
     */
    public void jsmethod_closeTabbar(UZModuleContext context) {
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.removeAllViews();
            jalnorioTabBarView = null;
        }
        if (tabBar != null) {
            if (tabBar.getView() != null) {
                ScreenManager.pullScreenLast();
            }
        }
    }


    /**
     * "rect" is parsed into the dialog's rectangle. DialogManager shows one custom dialog that
     * loads webURL; closeWin hides it.
     */
    public void jsmethod_openWin(UZModuleContext moduleContext) {
        CustomDialogBean customDialogBean = new CustomDialogBean();

        CustomDialogBean.RectBean rectBean = DataFactory.getInstanceByJson(CustomDialogBean.RectBean.class, moduleContext.optString("rect"));
        customDialogBean.setRectBean(rectBean);
        customDialogBean.setWebURL(moduleContext.optString("webURL"));

        DialogManager dialogManager = DialogManager.getInstance(mContext);
        dialogManager.showCustomDialog(customDialogBean);
    }

    public void jsmethod_setWinResultData(UZModuleContext moduleContext) {
        winResultData = moduleContext.optString("info");
    }

    /**
     * Sends the "addEventCloseWin" event before hiding the dialog. With org.json, putting a null
     * info removes the key, so the page receives only status when no result data was set.
     */
    public void jsmethod_closeWin(UZModuleContext moduleContext) {
        JSONObject object_ = new JSONObject();
        try {
            object_.put("status", true);
            object_.put("info", winResultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventToHtml5("addEventCloseWin", object_);
        DialogManager dialogManager = DialogManager.getInstance(mContext);
        dialogManager.hideCustomDialog();
    }

    /**
     * Starts the QbSdk X5 environment on the main activity. The callback only logs whether the
     * view core finished.
     */
    public void initTbs() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                LogUtil.e("QWER", "jsmethod_downloadFile--->" + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
//      x5内核初始化接口
        QbSdk.initX5Environment(BaseConstants.mainActivity, cb);
    }

    /**
     * 下载文件
     */
    public void jsmethod_downloadFile(UZModuleContext moduleContext)
    {
        // Both cache flags are set before anything is parsed, so they change even when the request
        // later fails.
        BaseConstants.watchFromCache = false;
        BaseConstants.isCache = true;
        initTbs();
        // 先添加header参数到头文件
        JalnorioIsHeader.header_key_list = new ArrayList<>();
        JalnorioIsHeader.header_value_list = new ArrayList<>();
        String header = moduleContext.optString("headers");

        if (!TextUtils.isEmpty(header)) {
            try {
                JSONObject jsonObject = new JSONObject(header);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JalnorioIsHeader.header_key_list.add(key);
                    JalnorioIsHeader.header_value_list.add(jsonObject.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            JalnorioIsHeader.header_key_list = null;
            JalnorioIsHeader.header_value_list = null;
        }

        ResDownloadBean downloadBean = new ResDownloadBean();
        downloadBean.setTitle(moduleContext.optString("title"));
        // Type "courseware" is stored as "threeVideo". Every other type is stored unchanged.
        if (moduleContext.optString("type").equals("courseware")) {
            downloadBean.setType("threeVideo");
        } else {
            downloadBean.setType(moduleContext.optString("type"));
        }
        downloadBean.setImageURL(moduleContext.optString("imageURL"));

        List<ResDownloadBean.ResourceAddressBean> resourceAddressBeanList = new ArrayList<>();

        // A non-empty "resourceAddress" array selects the multi-part download and sets
        // isSFP_Download. An empty one falls back to the single resourceURL.
        JSONArray jsonArray = new JSONArray(moduleContext.optArray("resourceAddress"));

        if (jsonArray.length() > 0) {
            BaseConstants.isSFP_Download = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ResDownloadBean.ResourceAddressBean resourceAddressBean = new ResDownloadBean.ResourceAddressBean();
                    resourceAddressBean.setId(object.optString("id"));
                    resourceAddressBean.setSubtitleURL(object.optString("subtitleURL"));
                    resourceAddressBean.setTitle(object.optString("title"));
                    resourceAddressBean.setType(object.optString("type"));
                    resourceAddressBean.setOrigin(object.optString("origin"));

                    ResDownloadBean.ResourceAddressBean.CouldAddressBean couldAddressBean = new ResDownloadBean.ResourceAddressBean.CouldAddressBean();

                    // "couldAddress" arrives as a JSON string and is parsed on its own. If one
                    // entry fails to parse, that entry is skipped and the rest are still added.
                    JSONObject jsonObject = new JSONObject(object.optString("couldAddress"));
                    couldAddressBean.setCloudPath(jsonObject.optString("cloudPath"));
                    couldAddressBean.setCloudSiteCode(jsonObject.optString("cloudSiteCode"));
                    couldAddressBean.setCloudUserName(jsonObject.optString("cloudUserName"));
                    couldAddressBean.setDirId(jsonObject.optString("dirId"));
                    couldAddressBean.setMetaId(jsonObject.optString("metaId"));

                    resourceAddressBean.setCouldAddress(couldAddressBean);

                    resourceAddressBeanList.add(resourceAddressBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            downloadBean.setResourceAddress(resourceAddressBeanList);
        } else {
            BaseConstants.isSFP_Download = false;
            if (moduleContext.optString("resourceURL").startsWith("http://yunpan")) {
                String url = moduleContext.optString("resourceURL").replace("http://", "https://");
                downloadBean.setResourceURL(url);
            } else {
                downloadBean.setResourceURL(moduleContext.optString("resourceURL"));
            }
        }
        downloadBean.setId(moduleContext.optString("id"));
        downloadBean.setCourseID(moduleContext.optString("courseID"));

        try {
            // The whole bean is serialized to JSON. If the manager already has it, the downloaded
            // copy is opened through offlineOfCheck. Otherwise DownloadDetailActivity starts with
            // that JSON.
            String value = com.jalnorio.webkit.baselib.utils.DataFactory.objToJson(downloadBean);
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(value, downloadBean.getId())) {
                offlineOfCheck(value, downloadBean.getId());
            } else {
                actionStatus(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询本地已下载文件的信息
     */
    public void jsmethod_getLocalFileInfo(UZModuleContext context) {
        // Looks up one download record and answers with its status, size, name and local path.
        moduleContext = context;
        String downloadPath = DataFactory.toURLDecoded(moduleContext.optString("downloadPath"));
        String sectionId = moduleContext.optString("itemID");
        ResDownloadBean downloadBean = new ResDownloadBean();
        downloadBean.setResourceURL(downloadPath);

        Cursor cursor = null;
        int download_status = 0;
        String fileSize = "";
        String fileName = "";
        String filePath = "";
        try {
            // A non-empty itemID takes priority and is matched against sectionId. Without it, the
            // decoded downloadPath is matched against downloadUrl.
            if (!TextUtils.isEmpty(sectionId)) {
                cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                        DBCommon.DownloadColumns.projects, "sectionId=?", new String[]{sectionId}, null);
            } else {
                cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                        DBCommon.DownloadColumns.projects, "downloadUrl=?", new String[]{downloadPath}, null);
            }
            // When several rows match, the last row read wins. If the query throws, the catch
            // keeps the empty defaults, which leads to the not-found reply below.
            while (cursor.moveToNext()) {
                download_status = cursor.getInt(cursor.getColumnIndex("download_status"));
                fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));
                fileName = cursor.getString(cursor.getColumnIndex("filename"));
                filePath = cursor.getString(cursor.getColumnIndex("localPath"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A size of "0" or "" counts as no local file. Such a reply has an empty status and path,
        // size "0" and the fixed not-found message as the file name.
        if (fileSize.equals("0") || fileSize.equals("")) {
            JSONObject object = new JSONObject();
            try {
                object.put("downloadStatus", "");
                object.put("fileSize", "0");
                object.put("fileName", "本地没有此文件");
                object.put("filePath", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(object, false);
            return;
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("downloadStatus", download_status);
                object.put("fileSize", fileSize);
                object.put("fileName", fileName);
                object.put("filePath", filePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(object, false);
        }
    }

    public void jsmethod_openLocalFileLib(UZModuleContext moduleContext)
    {
        context().startActivity(new Intent(context(), DownLoadCenterActivity.class));
    }

    public void jsmethod_openSetting(UZModuleContext moduleContext)
    {
        context().startActivity(new Intent(context(), SettingActivity.class));
    }


    /**
     * The same theme color goes into three holders and is saved as a preference. An upgrade check
     * also starts here when none has run yet and an appCode is given.
     */
    public void jsmethod_setAppAttr(UZModuleContext context) {
        ConstantConfig.Setting_color = context.optString("settingColor");
        ConstantConfig.THEMECOLOR_STRING = context.optString("themeColor");
        ConstantConfig.NAVATTRIBUTE_COLOR_STRING = context.optString("textColor");
        ConstantConfig.APPCODE_STRING = context.optString("appCode");

        BaseConstants.THEMECOLOR_STRING = context.optString("themeColor");
        BaseConstants.NAVATTRIBUTE_COLOR_STRING = context.optString("textColor");

        VideoConfig.THEMECOLOR_STRING = context.optString("themeColor");
        SharedPreferencesUtil.saveStringData(mContext, "THEMECOLOR", ConstantConfig.THEMECOLOR_STRING);
        if (!ConstantConfig.UPDATA_V && !TextUtils.isEmpty(ConstantConfig.APPCODE_STRING)) {
            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, ConstantConfig.APPCODE_STRING);


            CheckedUpgrade.getInstance(mContext);
            ConstantConfig.UPDATA_V = true;
        }
    }

    public void jsmethod_changeWifiStatus(UZModuleContext context) {
        // true stores continue mode 2 and turns the Wi-Fi switch on. false stores 0 and turns it
        // off. Each branch sends the module broadcast so that its listeners can re-read the
        // settings.
        boolean status = context.optBoolean("status");
        if (status) {
            SharedPreferencesUtil.saveIntData(mContext, ConstantConfig.CONTINUE_SWITCH, 2);
            SharedPreferencesUtil.saveBooleanData(mContext, ConstantConfig.WIFISWITCH, true);
            Intent intent = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
            intent.putExtra("ACTION_STATUS", ConstantConfig.WIFISWITCH);
            intent.putExtra("ACTION_STATUS", ConstantConfig.CONTINUE_SWITCH);
            context().sendBroadcast(intent);
        } else {
            SharedPreferencesUtil.saveIntData(mContext, ConstantConfig.CONTINUE_SWITCH, 0);
            SharedPreferencesUtil.saveBooleanData(mContext, ConstantConfig.WIFISWITCH, false);
            Intent intent = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
            intent.putExtra("ACTION_STATUS", ConstantConfig.WIFISWITCH);
            context().sendBroadcast(intent);
        }
    }

    /**
     * Writes a base64 image to imgPath and, optionally, to the gallery. It answers status true
     * only if a file with that name exists afterwards.
     */
    public void jsmethod_saveImage(UZModuleContext context) {
        moduleContext = context;
        String imgPath = context.optString("imgPath");
        boolean album = context.optBoolean("album");
        String base64Str = context.optString("base64Str");
        String imgName = context.optString("imgName");

        // Names containing a separator, or equal to "..", are refused before any decoding or
        // writing happens.
        if (!isPlainFileName(imgName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("status", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(object, false);
            return;
        }

        // bitmap is null when the base64 text or the image bytes cannot be decoded. In that case
        // neither save writes anything.
        Bitmap bitmap = stringtoBitmap(base64Str);
        String path_image = makeRealPath(imgPath);

        if (album && bitmap != null) {
            saveBmp2Gallery(bitmap, imgName);
        }

        saveBitmap(path_image, imgName, bitmap);

        // Success is judged only by whether the file exists. A file that was already there under
        // the same name also yields true.
        if (!new File(path_image, imgName).exists()) {
            JSONObject object = new JSONObject();
            try {
                object.put("status", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(object, false);
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(object, false);
        }
    }

    /**
     * A null name is accepted. A name is refused if it contains '/' or '\\' or is exactly "..".
     * For example, "a/b.jpg" and ".." fail, while "..jpg" passes.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null) {
            return true;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !"..".equals(name);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into DCIM/Camera, replacing any file of that name.
     * It then adds a copy to MediaStore and broadcasts a media scan for the file.
     */
    public static void saveBmp2Gallery(Bitmap bmp, String picName) {

        String fileName = null;
        //系统相册目录
        String galleryPath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;


        // 声明文件对象
        File file = null;
        // 声明输出流
        FileOutputStream outStream = null;

        try {
            file = new File(galleryPath, picName);

            // 获取文件路径
            fileName = file.toString();

            // 获得输出流，覆盖已有内容
            outStream = new FileOutputStream(fileName);
            if (null != outStream) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            }

        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // insertImage stores a second copy through the content resolver, titled with the full file
        // path. It runs after the stream is closed, whether or not the write succeeded.
        MediaStore.Images.Media.insertImage(ConstantConfig.mContext.getContentResolver(), bmp,
                fileName, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        ConstantConfig.mContext.sendBroadcast(intent);


    }

    /**
     * Decodes base64 with the default flags and then decodes the bytes as an image. It returns
     * null when the text is not valid base64 or the bytes are not a readable image.
     */
    public Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存方法
     */
    public void saveBitmap(String path, String name, Bitmap bm) {
        // The target directory is created if missing. A null bitmap writes nothing, and the file
        // is saved as a JPEG at quality 80.
        Log.d("Save Bitmap", "Ready to save picture");
        if (!fileIsExist(path)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
        } else if (bm != null) {
            // 假设TargetPath是存在,新建文件
            File saveFile = new File(path, name);
            try {
                FileOutputStream saveImgOut = new FileOutputStream(saveFile);
                // 保存的格式为JPEG，质量80
                bm.compress(Bitmap.CompressFormat.JPEG, 80, saveImgOut);
                saveImgOut.flush();
                saveImgOut.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true for any existing path, file or directory. Otherwise it tries to create the
     * whole directory chain and returns whether that worked.
     */
    public boolean fileIsExist(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        } else {
            return file.mkdirs(); // 新建文件夹
        }
    }

    public void jsmethod_openForm(UZModuleContext context) {
        // A view is created only on the first call. Later calls skip creation and only update the
        // hide setting of the existing form.
        moduleContext = context;
        String webURL = context.optString("webURL");
        boolean isHide = context.optBoolean("hide");
        String webData = context.optString("data");
        CustomDialogBean.RectBean rectBean = DataFactory.getInstanceByJson(CustomDialogBean.RectBean.class, context.optString("rect"));
        if (jalnorioFormView == null) {
            jalnorioFormView = new JalnorioFormView(mContext);
            // An empty webURL makes the form show the "data" content. Otherwise the URL is shown.
            // "rect" supplies the width and height.
            if (TextUtils.isEmpty(webURL)) {
                jalnorioFormView.setDataAndShow(rectBean.getW(), rectBean.getH(), webData);
            } else {
                jalnorioFormView.setDataAndShow(rectBean.getW(), rectBean.getH(), webURL);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            insertViewToCurWindow(jalnorioFormView, layoutParams);
        }
        jalnorioFormView.setGlobalLayoutListener(isHide);

    }

    /**
     * Removes the form from the window and clears the field, so the next openForm builds a new
     * one.
     */
    public void jsmethod_closeForm(UZModuleContext context) {
        if (jalnorioFormView != null) {
            removeViewFromCurWindow(jalnorioFormView);
            jalnorioFormView.removeAllViews();
            jalnorioFormView = null;
        }
    }

    public void jsmethod_showForm(UZModuleContext context) {
        if (jalnorioFormView != null) {
            jalnorioFormView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hideForm(UZModuleContext context) {
        if (jalnorioFormView != null) {
            jalnorioFormView.setVisibility(View.GONE);
        }
    }

    public void jsmethod_setStatusBarStyle(UZModuleContext moduleContext) {
        // The style "dark" passes true to setStatusBarLightMode. Any other value, including none,
        // passes false.
        if (TextUtils.equals(moduleContext.optString("style"), "dark")) {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);
        } else {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
        }
    }

    public void jsmethod_openQRCode(UZModuleContext _moduleContext) {
        // The scan result comes back in onActivityResult with request code 111 and is answered
        // through moduleContext.
        moduleContext = _moduleContext;
        Intent intent = new Intent(context(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }


    public void jsmethod_openMainFrameKit(UZModuleContext moduleContext) {
        // The main screen is pushed first. Below API 21 a dialog then appears, and its only
        // visible button finishes the activity and ends the process.
        initParams(moduleContext);
        ScreenManager.pushScreen(TabMain.class, new Bundle());

        // 系统版本低于 5.0 时提示并退出应用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CommonBaseDialog commonBaseDialog = new CommonBaseDialog(mContext);
            commonBaseDialog.setViewLocation(Gravity.CENTER);
            View titleView = commonBaseDialog.addTitleView(R.layout.mo_wtybaselibkit_dialog_title);
            View footView = commonBaseDialog.addBottomView(R.layout.mo_wtybaselibkit_dialog_foot);
            TextView title = (TextView) titleView.findViewById(R.id.dialog_titile);
            TextView cancel = (TextView) footView.findViewById(R.id.cancel);
            TextView submit = (TextView) footView.findViewById(R.id.submit);
            commonBaseDialog.seteEcursion(0, 0);
            commonBaseDialog.setCanceledOnTouchOutside(false);
            commonBaseDialog.show();
            title.setText("当前系统版本过低，不支持运行该应用");
            cancel.setVisibility(View.GONE);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonBaseDialog.dismiss();
                    mContext.finish();
                    System.exit(0);
                }
            });
        }

    }

    public void jsmethod_openNativeWebPageKit(UZModuleContext moduleContext) {
        // A non-empty "value" is read as JSON, and its "param" string is forwarded as is. If
        // parsing fails, WEB_INFO is null.
        String videoParam = moduleContext.optString("value");
        if (!TextUtils.isEmpty(videoParam)){
            String value = null;
            try {
                JSONObject jsonObject = new JSONObject(videoParam);
                value = jsonObject.getString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("WEB_INFO", value);

            SecondBrowserFragment tabWeb = SecondBrowserFragment.getInstance(bundle);

            ScreenManager.pushScreen(tabWeb.getClass(), bundle);

            // Both branches push the browser screen and then ask, by broadcast, for the
            // "hidePlayerKit" module method.
            sendModeuleMethod("hidePlayerKit");
        }else{
            // Without "value", the page settings are gathered from separate parameters into a
            // NativeWebPageBean. The bean is serialized as WEB_INFO.
            NativeWebPageBean nativeWebPageBean = new NativeWebPageBean();
            nativeWebPageBean.setWebURL(moduleContext.optString("webURL"));
            nativeWebPageBean.setIsSystemNavBar(moduleContext.optString("isSystemNavBar"));
            nativeWebPageBean.setIsRightSlideBack(moduleContext.optString("isRightSlideBack"));
            nativeWebPageBean.setIsSystemRefresh(moduleContext.optString("isSystemRefresh"));
            nativeWebPageBean.setIsWebElasticity(moduleContext.optString("isWebElasticity"));
            nativeWebPageBean.setIsHorizontalScreen(moduleContext.optString("isHorizontalScreen"));

            String value_json = com.jalnorio.webkit.baselib.utils.DataFactory.objToJson(nativeWebPageBean);

            Bundle bundle = new Bundle();
            bundle.putString("WEB_INFO", value_json);

            SecondBrowserFragment tabWeb = SecondBrowserFragment.getInstance(bundle);

            ScreenManager.pushScreen(tabWeb.getClass(), bundle);

            sendModeuleMethod("hidePlayerKit");
        }


    }

    public void jsmethod_loginSuccessfulKit(UZModuleContext moduleContext) {

        // The login id is saved under "login_id" as given. initParams later reads that key back as
        // JSON.
        SharedPreferencesUtil.saveStringData(mContext, "login_id", moduleContext.optString("loginID"));
        // The Handler is tied to the calling thread's looper. "login_broadcast" is sent one second
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("login_broadcast");
                mContext.sendBroadcast(intent);
            }
        }, 1000);

    }

    public void jsmethod_logoutSuccessfulKit(UZModuleContext moduleContext) {
        // Cookies and the SonicEngine cache are cleared before either branch runs.
        CookieUtil.removeCookie(mContext);
        SonicEngine.getInstance().cleanCache();
        // Type "1" pops every back stack entry on the UI thread, for example three pops for three
        // entries. Any other type sends "login_broadcast" after 500 ms instead.
        if (TextUtils.equals("1", moduleContext.optString("type"))) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = BaseConstants.fragmentManager;
                    for (int i = fragmentManager.getBackStackEntryCount(); i >= 1; i--) {
                        fragmentManager.popBackStack();
                    }
                }
            };
            ThreadManager.postTaskToUIHandler(r);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("login_broadcast");
                    mContext.sendBroadcast(intent);
                }
            };
            ThreadManager.postDelayedTaskToUIHandler(r, 500);

        }
    }

    /**
     * Works like downloadFile but with fewer fields. sectionId_info serves both as the bean id and
     * as the section id for the downloaded check.
     */
    public void jsmethod_downloadResourcesKit(UZModuleContext moduleContext) {
        String sectionIdInfo = moduleContext.optString("sectionId_info");
        String title = moduleContext.optString("title");
        String type = moduleContext.optString("type");
        String resourceURL = moduleContext.optString("resourceURL");
        ResDownloadBean downloadBean = new ResDownloadBean();
        downloadBean.setTitle(title);
        downloadBean.setType(type);
        downloadBean.setImageURL("");
        downloadBean.setResourceURL(resourceURL);
        downloadBean.setId(sectionIdInfo);
        try {
            String value = com.jalnorio.webkit.baselib.utils.DataFactory.objToJson(downloadBean);
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(value, sectionIdInfo)) {
                offlineOfCheck(value, sectionIdInfo);
            } else {
                actionStatus(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void jsmethod_startTimer(UZModuleContext context) {
        moduleContext = context;
        start_id = context.optString("id");
        // The start time is simply overwritten. Only the most recent startTimer call counts,
        // whatever its id.
        sys_startTime = System.currentTimeMillis();
    }

    public void jsmethod_endTimer(UZModuleContext context) {
        moduleContext = context;
        // The reply uses the id given here, not the one from startTimer. For example, a start at
        // 1000 and an end at 4500 answer startTimerStamp 1000 and endTimerStamp 4500, and the page
        // subtracts them. Without a prior startTimer, the start stamp is 0.
        end_id = context.optString("id");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", end_id);
            jsonObject.put("startTimerStamp", sys_startTime);
            jsonObject.put("endTimerStamp", System.currentTimeMillis());
        } catch (Exception e) {

        }
        moduleContext.success(jsonObject, false);
    }

    public void jsmethod_saveUserInfo(UZModuleContext context) {
        moduleContext = context;
        ConstantConfig.LoginId = context.optString("loginID");
        BaseConstants.LoginId = ConstantConfig.LoginId;
        // The cookie for the web view's current URL replaces the value initializeConfiguration
        // stored under "cookie".
        String cookie = com.jalnorio.webkit.baselib.utils.CookieUtil.getCookie(mContext, mWebView.getUrl());

        SharedPreferencesUtil.saveStringData(mContext, "cookie", cookie);
    }

    public void jsmethod_closeCurrentPage(UZModuleContext context) {
        ScreenManager.pullScreen();
    }

    /**
     * Clears both in-memory ids. The saved "login_id" preference is left as is.
     */
    public void jsmethod_clearUserInfo(UZModuleContext context) {
        ConstantConfig.LoginId = "";
        BaseConstants.LoginId = "";
    }

    public void jsmethod_refreshWebKit(final UZModuleContext context) {
        // The URL is taken from the "key" parameter. It is broadcast as "web_url" with the refresh
        // action one second later.
        String url = context.optString("key");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("web_url", url);
                intent.setAction("refresh_web_broadcast");
                mContext.sendBroadcast(intent);
            }
        }, 1000);

    }


    /**
     * Opens the download detail screen with the serialized bean JSON under "download_info".
     */
    private void actionStatus(String videoParam) {
        Intent intent = new Intent(mContext, DownloadDetailActivity.class);
        intent.putExtra("download_info", videoParam);
        startActivity(intent);
    }

    private void offlineOfCheck(String videoParam, String sectionID) {
        // Asks the manager again before opening. The toast appears only when the item is not
        // downloaded.
        if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(videoParam, sectionID)) {
            MCDownloadVideoNode taskNode = ResDownloadManager.getInstanceManager(mContext).getTaskNode(videoParam, "");
            if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE))//普通视频
            {
                DownloadTask downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(taskNode.getTaskId());
                // Builds a script that loads the video player module and hands it the task,
                // course, section and title. JSONObject.quote turns each value into an escaped
                // JSON string literal.
                String msg = "(function (p){var o=api.require(\"WTYVideoPlayerKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":" + JSONObject.quote(taskNode.getTaskId()) + ",\"courseId_info\":" + JSONObject.quote(taskNode.getCourseId()) + ",\"sectionId_info\":" + JSONObject.quote(taskNode.getSectionId()) + ",\"title_info\":" + JSONObject.quote(taskNode.getCourseName()) + "});";
                Bundle bundle = new Bundle();
                bundle.putString("param", msg);
                // The task is put in BaseConstants before dispatch. Code 10100 then reaches
                // onController of the registered listener, which runs the script.
                BaseConstants.downloadTask = downloadTask;
                Tools.getInstance().listener.onController(10100, bundle);
            } else if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE))//三分屏
            {
                // The three-screen player gets only the section id. Task, course and title are
                // sent as empty strings.
                String msg = "(function (p){var o=api.require(\"WTYThreeVideoKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":'" + "" + "',\"courseId_info\":'" + "" + "',\"sectionId_info\":" + JSONObject.quote(taskNode.getSectionId()) + ",\"title_info\":'" + "" + "'});";
                Bundle bundle = new Bundle();
                bundle.putString("param", msg);
                Tools.getInstance().listener.onController(10100, bundle);
            } else if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_AUDIO_TYPE))//音频
            {
                // Audio and every other node type are previewed through FileUtil, with the task id
                // used as the URI.
                String uri = taskNode.getTaskId();
                FileUtil.resPreview(mContext, uri);
            } else {
                String uri = taskNode.getTaskId();
                FileUtil.resPreview(mContext, uri);
            }
        } else {
            Toast.makeText(mContext, "已添加下载，请在离线中心查看", Toast.LENGTH_SHORT).show();
        }
    }

    public void jsmethod_openOfflineCenterKit(UZModuleContext moduleContext) {
        mContext.startActivity(new Intent(mContext, DownLoadCenterActivity.class));
    }

    /**
     * Applies the status bar style and window flags on every call. The full-screen overlay,
     * however, is inserted only once.
     */
    private void initReplace() {

        // Style "0" selects light mode, meaning true. Any other value, including empty, selects
        // false.
        if (TextUtils.equals("0", BaseConstants.STATUSBAR_STYLE_STRING)) {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);
        } else {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
        }
        if (mContext != null) {
            // ADJUST_RESIZE lets the window shrink when the keyboard opens. A translucent status
            // bar is added on KitKat and later.
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        if (inflate == null) {
            int w = RelativeLayout.LayoutParams.MATCH_PARENT;
            int h = RelativeLayout.LayoutParams.MATCH_PARENT;
            inflate = getContext().getLayoutInflater().inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            insertViewToCurWindow(inflate, layoutParams);
        }
    }

    // 根据其他模块传来的指令码转发事件给 H5
    @Override
    public void onController(int keyCode, Bundle bundle) {
        // Codes 10002 and 10007 are accepted without action. Unknown codes are ignored.
        if (keyCode == 10001) {
            setEventCallPlay(bundle);
        } else if (keyCode == 10003) {
            setEventCallOffineCenter();
        } else if (keyCode == 10004) {
            setEventCallDownload(bundle);
        } else if (keyCode == 10002) {
            // 不做处理
        } else if (keyCode == 10005) {
            setEventCallPlayCourse(bundle);
        } else if (keyCode == 10006) {
            setEventCallPlayAudio(bundle);
        } else if (keyCode == 101) {
            setEventCallGp(bundle);
        } else if (keyCode == 100011) {
            setEventCallMothed("audioPlayerListKit", bundle);
        } else if (keyCode == 100012) {
            setEventCallMothed("audioPlayerMinimizeKit", bundle);
        } else if (keyCode == 100013) {
            setEventCallMothed("audioPlayerDestroyKit", bundle);
        } else if (keyCode == 10007) {
            // 不做处理
        } else if (keyCode == 10008) {
            setEventCallAPICloud(bundle);
        } else if (keyCode == 10009) {
            setEventCallMothed("openLiveKit", bundle);
        } else if (keyCode == 10010) {
            setEventCallMothed("openLiveWebKit", bundle);
        } else if (keyCode == 10011) {
            setEventCallMothed("openLiveWatch", bundle);
        } else if (keyCode == 10015) {
            setEventCallMothed("openThreeVideoKit", bundle);
        } else if (keyCode == 10016) {
            setEventCallMothed("openSmThreeVideoKit", bundle);
        } else if (keyCode == 10019) {
            setEventCallMothed("openPlayerKit", bundle);
        } else if (keyCode == 10020) {
            setEventCallMothed("setPathKit", bundle);
        } else if (keyCode == 10021) {
            setEventCallMothed("startPlayerKit", bundle);
        } else if (keyCode == 10022) {
            setEventCallMothed("pausePlayerKit", bundle);
        } else if (keyCode == 10023) {
            setEventCallMothed("stopPlayerKit", bundle);
        } else if (keyCode == 10024) {
            setEventCallMothed("closePlayerKit", bundle);
        } else if (keyCode == 10025) {
            setEventCallMothed("showPlayerKit", bundle);
        } else if (keyCode == 10026) {
            setEventCallMothed("hidePlayerKit", bundle);
        } else if (keyCode == 10027) {
            setEventCallMothed("seekToKit", bundle);
        } else if (keyCode == 10017) {
            setEventCallMothed("getOrderInfo", bundle);
        } else if (keyCode == 111) {
            setEventCallMothed("saveUserClass", bundle);
        } else if (keyCode == 10018) {
            setEventCallMothed("selectPay", bundle);
        } else if (keyCode == 10100) {
            // Code 10100 runs the bundle's "param" as script in this module's web view.
            // offlineOfCheck uses it to start players.
            execScript(null, null, bundle.getString("param"));
        } else if (keyCode == 10101) {
            apiSendEvent();
        } else if (keyCode == 10102) {
            // Removes the form from the window but keeps the field, so closeForm can still clear
            // it later.
            if (jalnorioFormView != null) {
                removeViewFromCurWindow(jalnorioFormView);
            }
        } else if (keyCode == 10103) {
            setKeyBoardEventCallMothed("addEventKeyboardshow", bundle);
        } else if (keyCode == 10104) {
            setKeyBoardEventCallMothed("addEventKeyboardhide", bundle);
        }
    }

    /**
     * Sends an event with the given name and the body {"param": value}. When the bundle has no
     * "param", the body is empty.
     */
    private void setEventCallMothed(String mothed, Bundle bundle) {
        String ret = bundle.getString("param");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5(mothed, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a script that makes the page receive the "addEventSignOut" event.
     */
    public void apiSendEvent(){
        //js 监听 addEventSignOut
        String at = "javascript: api.sendEvent({name: 'addEventSignOut'});";
        execScript(null,null,at);
    }

    private void setKeyBoardEventCallMothed(String mothed, Bundle bundle) {
        // Bundle.getDouble returns 0.0 when "h" is missing, so the event then reports a height of
        // 0.
        double ret = bundle.getDouble("h");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("h", ret);
            sendEventToHtml5(mothed, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallAPICloud(Bundle bundle) {
        String ret = bundle.getString("param");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("invokeAPICloud", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallGp(Bundle bundle) {
        // "TAG" becomes "param". teamId, courseId and classInfo are added only when non-empty, and
        // the result is sent as "go_gp".
        String ret = bundle.getString("TAG");
        String classinfo = bundle.getString("classInfo");
        String teamId = bundle.getString("teamId");
        String courseId = bundle.getString("courseId");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            if(!TextUtils.isEmpty(teamId))
                jsonObject.put("teamId", teamId);
            if(!TextUtils.isEmpty(courseId))
                jsonObject.put("courseId", courseId);
            if(!TextUtils.isEmpty(classinfo))
                jsonObject.put("classInfo", classinfo);
            sendEventToHtml5("go_gp", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_destroy(UZModuleContext moduleContext) {
        destroy();
    }

    private void setEventCallPlay(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("openVideoPlayerKit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallPlayCourse(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("openCourseSpaceKit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallPlayAudio(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("openAudioPlayerKit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallDownload(Bundle bundle) {
        // Treats "play_url" as serialized download JSON and checks it with an empty section id. It
        // opens the local copy or the detail screen; no page event is sent.
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);

            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(ret, "")) {
                offlineOfCheck(ret, "");
            } else {
                actionStatus(ret);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallOffineCenter() {

        JSONObject jsonObject = new JSONObject();

        sendEventToHtml5("openOfflineCenterKit", jsonObject);

    }

    /**
     * Forwards a method name by broadcast with the action "module_method_broadcast". A listening
     * component decides what to do with it.
     */
    private void sendModeuleMethod(String moduleMethod) {
        Intent intent = new Intent();
        intent.putExtra("MODULE_METHOD", moduleMethod);
        intent.setAction("module_method_broadcast");
        mContext.sendBroadcast(intent);
    }

    /**
     * Back at the root finishes every activity that ActivityCollector tracks, then the
     * application.
     */
    @Override
    public void onKeyback() {
        ActivityCollector.finishAll();
        finishApplication();
    }

    /**
     * Recording is stopped only while a real recording is in progress. The camera is always
     * released, and both recording flags are reset afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onClean() {
        super.onClean();
        if (jalnorioTabBarView != null) {
            removeViewFromCurWindow(jalnorioTabBarView);
        }

        if (cameraView != null) {
            cameraView.releaseTimer();
            if (BaseConstants.isRealyRecord) {
                cameraView.stopRecoder();
            }
            cameraView.releaseCamera();
            BaseConstants.isRecord = false;
            BaseConstants.isRealyRecord = false;
            cameraView = null;
        }

        // The tab bar is cleaned, then the overlay is removed and its field cleared, so a later
        // initReplace inserts a fresh one. destroy runs last.
        if (tabBar != null) {
            tabBar.onClean();
        }
        if (inflate != null) {
            removeViewFromCurWindow(inflate);
            inflate = null;
        }
        destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data is answered. A cancelled scan or recording answers
        // nothing.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                JSONObject jsonObject = new JSONObject();
                String content = data.getStringExtra("codedContent");
                try {
                    // An empty result, or one containing the fixed failure text, answers status
                    // false. The text is still passed as info in both cases.
                    if (TextUtils.isEmpty(content) || content.contains("失败")) {
                        jsonObject.put("status", false);
                        jsonObject.put("info", content);
                    } else {
                        jsonObject.put("status", true);
                        jsonObject.put("info", content);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                moduleContext.success(jsonObject, false);
            }
        } else if (requestCode == AUDIO_RECORD && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                JSONObject jsonObject = new JSONObject();
                // The recorder returns the file path under StringUtil.AUDIO_CONTENT, and it is
                // answered as "path".
                String content = data.getStringExtra(StringUtil.AUDIO_CONTENT);
                try {
                    jsonObject.put("path", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(jsonObject, false);
            }
        }

    }

    @Override
    public void onStartListening() {
        dialog.setMessage("\n   识别中...");
    }

    @Override
    public void onStopListening() {

    }

    /**
     * Answers status true with code 1 straight away. The dialog stays visible for one more second
     * before it is dismissed.
     */
    @Override
    public void onSuccess(FingerprintManager.AuthenticationResult result) {
        dialog.setMessage("\n   指纹识别成功");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
        JSONObject object = new JSONObject();
        try {
            object.put("status", true);
            object.put("code", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object, false);

    }

    /**
     * Normal failures count up. For example, the first sets error_num to 1 and shows "2"
     * remaining, and the second sets it to 2 and shows "1". The third finds 2, dismisses the
     * dialog, stops listening and answers status false with code 2. Other failures only show their
     * message.
     */
    @Override
    public void onFail(boolean isNormal, String info) {
        if (isNormal) {
            if (error_num == 2) {
                dialog.setMessage("\n   指纹识别失败三次，请使用密码退出");
                dialog.dismiss();
                jsFingerUtils.cancelListening();
                JSONObject object = new JSONObject();
                try {
                    object.put("status", false);
                    object.put("code", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(object, false);

            } else {
                error_num++;
                dialog.setMessage("\n   指纹识别失败,还有" + (3 - error_num) + "次");
            }

        } else {
            dialog.setMessage("\n   " + info);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }

    /**
     * Static camera state, shared by all module instances. Only one camera view exists at a time.
     */
    private static int devicePosition;

    private static CameraView cameraView;

    /**
     * Unset sizes fall back to full width and a height of 210. X and Y arrive as strings and must
     * be plain integers for Integer.parseInt. For example, w 300, h 400, x "10" and y "20" give a
     * 300×400 view with left and top margins of 10 and 20.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void insertCameraView(CameraItemModel model, double raduis) {
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (model.getRect() != null && model.getRect().getW() > 0) {
            w = model.getRect().getW();
        }
        int h = 210;
        if (model.getRect() != null && model.getRect().getH() > 0) {
            h = (int) model.getRect().getH();
        }

        int topInfo = 0;
        if (model.getRect() != null && model.getRect().getY() != null) {
            topInfo = Integer.parseInt(model.getRect().getY());
        }

        int leftInfo = 0;
        if (model.getRect() != null && model.getRect().getX() != null) {
            leftInfo = Integer.parseInt(model.getRect().getX());
        }


        // While a camera view exists, later calls change nothing, including its size and position.
        if (cameraView == null) {
            BaseConstants.width = w;
            BaseConstants.height = h;
            cameraView = new CameraView(context(), raduis, 700);
            // Both camera callbacks answer through moduleContext as it is when they fire, not as
            // it was at creation.
            cameraView.setCallScannerResultBack(new CameraView.Call_Scanner4_ResultBack() {
                @Override
                public void call_result_back(String data, int status) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("base64Data", data);
                        object.put("status", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    moduleContext.success(object, false);
                }
            });
            cameraView.setCameraStatus(new CameraView.CameraStatus() {
                @Override
                public void camera_status(int status) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    moduleContext.success(object, false);
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams marginParams = null;
            // RelativeLayout.LayoutParams is itself a MarginLayoutParams, so the first branch
            // applies. The margins are therefore set on the same object that is passed to
            // insertViewToCurWindow.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            marginParams.setMargins(leftInfo, topInfo, 0, 0);

            insertViewToCurWindow(cameraView, layoutParams);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void jsmethod_creatCamera(UZModuleContext context) {
        // isRecord is set before parsing. A rect that fails to parse leaves the model's rect null,
        // so the default size is used.
        BaseConstants.isRecord = true;
        moduleContext = context;
        devicePosition = context.optInt("devicePosition");
        CameraItemModel cameraItemModel = new CameraItemModel();
        try {
            CameraItemModel.RectBean rectBean = com.jalnorio.webkit.baselib.utils.DataFactory.getInstanceByJson(CameraItemModel.RectBean.class, moduleContext.optString("rect"));
            cameraItemModel.setRect(rectBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cameraItemModel.getRect() != null) {
            BaseConstants.width = cameraItemModel.getRect().getW();
            BaseConstants.height = (int) cameraItemModel.getRect().getH();
        }
        insertCameraView(cameraItemModel, context.optDouble("fillet"));
    }

    public void jsmethod_closeCamera(UZModuleContext context) {
        // The close callback is registered before releaseCamera runs. Any status the helper
        // reports during the release then reaches close_context.
        close_context = context;
        if (cameraView != null) {
            if (cameraView.getCameraHelper() != null) {
                cameraView.getCameraHelper().setCloseCamera(new Camera2Helper.CloseCamera() {
                    @Override
                    public void close_camera(int status) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        close_context.success(object, false);
                    }
                });
            }
        }


        if (cameraView != null) {
            cameraView.releaseCamera();
            removeViewFromCurWindow(cameraView);
            cameraView = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void jsmethod_startRecord(UZModuleContext context) {
        // If no camera exists yet, one is created from this same context. Later camera status
        // replies then go to the caller that started recording.
        BaseConstants.isRealyRecord = true;
        startRecordContext = context;
        if (cameraView == null) {
            jsmethod_creatCamera(context);
        }
        BaseConstants.mSchedule = false;
        cameraView.initRecord();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void jsmethod_stopRecord(UZModuleContext context) {
        // Both recording flags are cleared first, so onClean will not stop the recorder a second
        // time.
        BaseConstants.isRecord = false;
        BaseConstants.isRealyRecord = false;
        stopRecordContext = context;

        if (cameraView != null) {
            if (cameraView.getCameraHelper() != null) {
                // The callback answers the video path under the key "base64Data". It is registered
                // before stopRecoder runs, so the finished video reaches stopRecordContext.
                cameraView.getCameraHelper().setBlockVideo(new Camera2Helper.BlockVideo() {
                    @Override
                    public void blockVideo(String path) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("base64Data", path);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopRecordContext.success(object, false);

                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/1234.mp4");
                        File file_a = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2345.mp4");
                    }
                });
            }
        }

        if (cameraView != null) {
            if (cameraView.getCameraHelper() != null) {
                cameraView.stopRecoder();
            }
        }
    }

}
