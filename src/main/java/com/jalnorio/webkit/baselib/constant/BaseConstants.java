package com.jalnorio.webkit.baselib.constant;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.view.LayoutInflater;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;

/**
 * Process-wide state held in mutable statics. Values reset when the process restarts, and no
 * access is synchronized.
 */
public class BaseConstants {
	public static Application mContext;

	public static int width;
	public static int height;
	/**
	 * As a final false constant, blocks guarded by if (WEBVIEW_DEBUG) are dropped at compile time.
	 */
	public static final boolean WEBVIEW_DEBUG = false;
	
	public static final String REFRESH_WEB_BROADCAST = "refresh_web_broadcast";
	public static Activity mainActivity;
	public static BaseFragment currentScreen;
	public static boolean isFirstStart;//是否是第一次进入所在fragment
	/**
	 * Empty until assigned. The default is a "#RRGGBB" string, the form Color.parseColor accepts.
	 */
	public static String THEMECOLOR_STRING = "";
	public static String THEMECOLOR_STRING_Default = "#45c01a";//颜色默认颜色
	public static String APPCODE_STRING = "";

	/**
	 * Style is kept as a string, so readers compare text, not numbers.
	 */
	public static String STATUSBAR_STYLE_STRING = "1";
	public static String NAVBARTINTCOLOR_STRING = "";
	public static String NAVATTRIBUTE_COLOR_STRING = "";
	public static FragmentManager fragmentManager;

	public static boolean isStop;
	public static boolean isPause;
	public static boolean isUserClick = false; // 是否是有用户点击
	public static boolean isRealyRecord = false;
	public static boolean isCache = false; // 是否是缓存视频
	public static boolean isFirstBoot = false; // 是否第一次启动视频

	public static boolean isSFP_Download = false; // 直播下载课程 加载

	public static boolean isDownloadScreen = false; // 是否是下载模块是否显示
	public static boolean isRecord = false; // 是否点击 record按钮
    public static boolean isSubtitleAttached;
	public static long currentTime;

	public static long liveStartTimeMills;
	public static String liveCount;
	public static String liveStartTime;

	public static boolean is_sfp=false;
	public static boolean is_imgsfp=false;

	public static  String packageName;


	//学生
	public static String LoginId ="";
	public static  String learnspaceAddress = "";
	// 下载管理
	public static DownloadTask downloadTask;

	public static boolean isPrepard;
	public static String DOWNURL = "http://software.vendor.example/cms//APICloudAndroid/index.htm";
	
	/**
	 * Null until some caller assigns an inflater.
	 */
	public static LayoutInflater INFLATER=null;

	public static String CurrentRootScreenName = "";//当前bridgeScreen名称
	public static boolean audioFragmentIsHidden = true;
	public static String sub;

	public static boolean isBackgroundPlay  = false;;
	/**
	 * Key under which the login cookie is stored.
	 */
	public final static String LOGIN_COOKIE = "cookie";
	/**
	 * Broadcast action name for module method calls. Senders and receivers must share it exactly.
	 */
	public final static String MODULE_METHOD="module_method_broadcast";

	public static boolean ThreeVideoIsShow = false;
	public static int ThreeVideo_UpFragment_Number = 0;
	public static boolean Animation = true;
	/**
	 * 切换同时上课还是分屏上课
	 */
	public static boolean isHorizontalScreen;
	public static String role = "1";

	public static boolean mSchedule = true;

    public static boolean isZHKT = false;
	public static boolean isZHKS = false;

	public static boolean isinit=false;
	public static boolean tbs_isinit=false;

	public static boolean Cache_Double;
	public static boolean Cache_Image;
	public static boolean IS_Start;
	public static boolean watchFromCache;

}
