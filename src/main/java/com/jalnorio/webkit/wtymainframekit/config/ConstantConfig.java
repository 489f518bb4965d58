/*
 * Keeps process-wide static settings: fixed key names and broadcast action strings, plus mutable
 * static fields that other code fills at run time, such as theme colors, the app code and the
 * current screen. The storage paths are built once, when the class is first loaded, from the
 * UZApplication instance's package name and from FileUtil's download directory. That instance must
 * therefore exist before any field here is first touched.
 */
package com.jalnorio.webkit.wtymainframekit.config;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.os.Environment;
import android.view.LayoutInflater;

import com.uzmap.pkg.uzapp.UZApplication;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.wtymainframekit.utils.FileUtil;

public class ConstantConfig {
	public static final String WTYMAINFRAMEKIT = "WTYMainFrameKit.json";
	public static final String WTYMAINFRAMEKIT_PATH = "widget/WTYMainFrameKit.json";

	/**
	 * Compile-time constant, so the compiler copies its value into the classes that use it;
	 * changing it takes effect there only after they are recompiled.
	 */
	public final static boolean WEBVIEW_DEBUG = true;		// 是否开启webview调试
	/**
	 * isFirstBoot starts false by default, like the two flags set explicitly below.
	 */
	public static boolean isFirstBoot;
	public static boolean isPause = false;
	public static boolean isStop = false;
	public static final String MY_BROADCAST = "com.jalnorio.wtyvideoplayerkit.MY_BROADCAST";
	public static final String GET_DOWNLOADSTATUS_BROADCAST = "com.jalnorio.wtyvideoplayerkit.DOWNLOADSTATUS_BroadcastReceiver";
	public static boolean UPDATA_V = false;
	public static final String ACTION_STATUS = "ACTION_STATUS";
	public static final String UPDATA_DOWNLOADSTATUS_BROADCAST = "updata_downloadstatus_broadcast";
	public static final String REFRESH_WEB_BROADCAST = "refresh_web_broadcast";
	public static final String SFP_SUFFIX = "SFP";
	public static String PROJECT_NAME = null;
	/**
	 * Has one %s placeholder, which String.format fills with a single argument.
	 */
	public static String downloadUrl = "http://software.example/cms/%sAndroid/index.htm";
	public static String DOWNURL = null;
	public static final String THEMECOLOR = "themeColor";//输入颜色值
	/**
	 * Each *_STRING field below holds the run-time value for its matching key constant and starts
	 * as an empty string rather than null.
	 */
	public static String THEMECOLOR_STRING="";

	public static final String APPCODE = "appCode";
	public static final String APPNAME = "appName";
	public static String APPCODE_STRING="";

	public static final String STATUSBAR_STYLE = "statusBarStyle";
	public static String STATUSBAR_STYLE_STRING="";

	public static final String NAVBARTINTCOLOR = "navBarTintColor";
	public static String NAVBARTINTCOLOR_STRING="";

	public static final String NAVATTRIBUTE_COLOR = "navAttributeClolor";
	public static String NAVATTRIBUTE_COLOR_STRING="";

	public static final String CONFIGURATION_KEY = "data";
	public static final String URL_KEY = "url_key";
	public static final String LOGIN_INFO = "login_id";
	public static final String LOGIN_COOKIE = "cookie";
	public static final String LOGIN_BROADCAST = "login_broadcast";
	/**
	 * Starts with the text of LOGIN_INFO but is not final, so other code can replace it.
	 */
	public static String LoginId = LOGIN_INFO;

	/**
	 * These three flags are strings rather than booleans and stay null until they are assigned.
	 */
	public static String isSystemRefresh;
	public static String isSystemNavBar;
	public static String isWebElasticity;

	/**
	 * Shared references to the running activity, fragment manager, inflater and displayed
	 * fragment, all null until other code sets them.
	 */
	public static Activity mainActivity;
	/**
	 * Read once at class load, so it holds whatever UZApplication.instance() returned at that
	 * moment.
	 */
	public static Application mContext = UZApplication.instance();

	public static FragmentManager fragmentManager ;
	public static LayoutInflater INFLATER = null;
	public static BaseFragment currentScreen;
	public static String CurrentRootScreenName = "";
	public static String Setting_color = "";
	/**
	 * Fixed class-name string; unlike currentScreen, it never changes.
	 */
	public final static String currentScreen_Name = "com.jalnorio.wtyvideoplayerkit.fragment.MediaSimpleFragment";

	public static boolean packageName_Fliter;
	public static String packageName;








	// --------------------------------------------------文件路径

	public static String WIFISWITCH = "wifiswitch";
	/**
	 * These switch key names are not final, so any code can reassign them.
	 */
	public static String CONTINUE_SWITCH = "continue_switch";
	public static String ALLOWSWITCH = "allowswitch";
	public static String ALLOW_CONTINUE_SWITCH = "allow_continue_switch";
	/**
	 * 获取下载的文件的路径
	 */
	public static String BASE_FOLDER_PATH = "/Android/data/"
			+ UZApplication.instance().getPackageName();
	/**
	 * Depends on BASE_FOLDER_PATH being set above, because static fields initialize in textual
	 * order. For example, download root R and package p give R/Android/data/p/files.
	 */
	public static String BASE_DOWNLOAD_PATH = FileUtil
			.getDownloadSDcardPath(UZApplication.instance())
			+ BASE_FOLDER_PATH + "/files";

	/**
	 * 缓存数据路径
	 */
	public static String BASE_CACHE_PATH = "/data/data/" + UZApplication.instance().getPackageName()
			+ "/cache";

	/**
	 * 学习空间地址
	 */
	public static String LEARNSPACEADRESS = null;
	/**
	 * 学习空间跳转开关
	 */
	public static String SPACENOP = "";

	/**
	 * 文件工作存储基础路径
	 */
	public static String BASE_PATH = Environment
			.getExternalStorageDirectory() + BASE_FOLDER_PATH;

	/**
	 * Stays null until some other code assigns it.
	 */
	public static String AUDIO_CONTENT;

}
