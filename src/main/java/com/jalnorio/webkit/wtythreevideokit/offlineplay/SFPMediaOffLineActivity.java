/*
 * Plays the downloaded files of one offline course section. onCreate passes the section id from
 * the "INFO" bundle to getTaskIdFromDB, which reads every matching row of the sfpdownloadinfo
 * table into lists filled in step, so one index names the same row in each list and in the file
 * list view. The last row read sets sfp_type. That type shows either the dual-video view or the
 * video-plus-image view and hides the other, and later handlers act only on whichever view is
 * visible. Tapping a list entry rebuilds the shared SFPItemModel from that row and reloads the
 * view. Sensor angles request landscape or portrait, and onConfigurationChanged resizes the
 * player.
 */
package com.jalnorio.webkit.wtythreevideokit.offlineplay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.ContextUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBOpenHelper;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeImagePlayerViewCache;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoPlayViewCache;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.OrientationHelper;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.srtnew.SubtitlesCoding;
import com.jalnorio.wtyvideoplayerkit.widget.StrokeTextView;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.model.SFPFileNameItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SFPMediaOffLineActivity extends Activity implements View.OnClickListener, JalnorioMediaPlayerCommonFragment.FullScreenHandler, JalnorioMediaPlayerCommonFragment.SeekToHandler, JalnorioMediaPlayerCommonFragment.PlayNextHandler, AdapterView.OnItemClickListener, OrientationHelper.OnOrientationChangeListener {

    /**
     * Both fields are static, so the first instance opens the database with
     * BaseConstants.mainActivity as its context and every later instance reuses the same helper
     * and connection.
     */
    static DBOpenHelper openHelper;
    private static SQLiteDatabase db;
    SFPMediaOffLineActivity activity;
    private OrientationHelper mOr;
    private SmThreeVideoPlayViewCache smThreeVideoPlayView;
    private SmThreeImagePlayerViewCache smThreeImagePlayerView;
    private SFPItemModel itemModel;
    private StrokeTextView tv_course_name;
    private String subtitleTaskId;
    private String xmlPathId;
    /**
     * This list and the other per-row lists below get exactly one entry per cursor row, in cursor
     * order, so position i in the ListView maps to index i in each of them.
     */
    private List<String> cloudPathList = new ArrayList<>();
    private List<String> cloudSiteCodeList = new ArrayList<>();
    private List<String> cloudUserNameList = new ArrayList<>();
    private List<SFPFileNameItem> fileNameList = new ArrayList<>();
    private List<String> xmlPathList = new ArrayList<>();
    private String xmlPath;
    /**
     * courseName and courseId are overwritten on every row, so the title and course id shown for
     * every position come from the last row read.
     */
    private String courseName;
    private String cloudPath;
    private String cloudUserName;
    private String cloudSiteCode;
    /**
     * Row count from getTaskIdFromDB. 0 makes onCreate finish at once, and a value above 1 turns
     * on the file list and the 211 dp player height.
     */
    private int itemCount;
    private ListView section_list;
    private RelativeLayout rl_mulu;
    private QuickAdapter adapter;
    private List<String> sectionIdList = new ArrayList<>();
    private String courseId;
    private RelativeLayout rl_root;
    private RelativeLayout rl_titleview;
    private String parentid;
    private RelativeLayout player_layout;
    private TimerTask taskRecord;
    private Timer timerRecord;
    private ImageView iv_back;
    /**
     * Index of the row now playing. The adapter paints that entry in themeColor. It starts at 0,
     * matching the row onCreate loads first.
     */
    private int selectPosition;
    /**
     * "video_video" when the last row read had a screenTaskId, otherwise "video_image".
     */
    private String sfp_type;
    private List<String> subtitlePath = new ArrayList<>();
    private Activity mActivity;
    /**
     * Updated by the visible player view's sm_lock callback. While it is true,
     * onOrientationPortrait requests nothing.
     */
    private boolean screenIsLock;
    /**
     * Last bucketed angle acted on (0, 90 or 270), or ORIENTATION_UNKNOWN after the device lay
     * flat.
     */
    private int mOrientation = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sfp_offline_player_activity);
        parentid = this.getIntent().getBundleExtra("INFO").getString("sectionId_info");
        mActivity = this;
        // The orientation listener starts before any data is loaded. Its callback returns early
        // once the activity is finishing, which covers the finish() below.
        mOr = new OrientationHelper(ContextUtils.getContext(mActivity));
        mOr.enable();
        mOr.setOnOrientationChangeListener(this);
        // Must run before everything below, because setItemModel, initView and initAdapter all
        // index the lists it fills.
        getTaskIdFromDB(parentid);
        // A section with no stored rows has nothing to play.
        if (itemCount == 0) {
            finish();
            return;
        }
        // Copies the detected type into the static BaseConstants flags so that exactly one of
        // Cache_Image and Cache_Double is true.
        if (!TextUtils.isEmpty(sfp_type)) {
            if (sfp_type.equals("video_video")) {//双视频
                BaseConstants.Cache_Image = false;
                BaseConstants.Cache_Double = true;
            } else {
                BaseConstants.Cache_Image = true;
                BaseConstants.Cache_Double = false;
            }
        }
        // Loads the subtitle of row 0, the row played first; onItemClick repeats this for
        // whichever row is tapped.
        if (subtitlePath != null && subtitlePath.size() > 0) {
            SubtitlesCoding.code_srt(subtitlePath.get(0));
        }
        // Both branches load row 0 and build the views. Only the multi-row branch creates the
        // adapter, and it must follow initView because initView looks up section_list.
        if (itemCount > 1) {
            itemModel = new SFPItemModel();
            setItemModel(itemModel, 0);
            initView();
            //设置adapter
            initAdapter();
            VideoConfig.videoShow = true;
        } else {
            itemModel = new SFPItemModel();
            setItemModel(itemModel, 0);
            initView();
            VideoConfig.videoShow = true;
        }
        // Runs after initView because it reads rl_titleview's layout params.
        initLiuHaiAdapter();
    }

    /**
     * On notch-screen devices, moves the title bar by the current orientation. In portrait its top
     * margin equals the notch height, so the bar sits below the cutout.
     */
    private void initLiuHaiAdapter() {
        if (AndroidLiuHaiUtils.hasNotchScreen(this)) {
            //处理刘海屏问题
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_titleview.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                layoutParams.topMargin = 17;
            } else {
                //竖屏
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = AndroidLiuHaiUtils.getNotchScreenHeight(this);
                LogUtil.e("DFCV", "topMargin---" + layoutParams.topMargin);
            }
            rl_titleview.setLayoutParams(layoutParams);
        }
    }

    private void initAdapter() {
        // Each entry is numbered from 1: position 2 with file name "intro" shows "3. intro".
        adapter = new QuickAdapter<SFPFileNameItem>(this, R.layout.many_sfp_item_layout) {
            @Override
            protected void convert(BaseAdapterHelper helper, SFPFileNameItem item) {
                TextView tv_node_name = helper.getView(R.id.tv_node_name);
                tv_node_name.setText(helper.getPosition() + 1 + ". " + item.getFile_name());
                if (selectPosition == helper.getPosition()) {
                    tv_node_name.setTextColor(getResources().getColor(R.color.themeColor));
                } else {
                    tv_node_name.setTextColor(getResources().getColor(R.color.black));
                }
            }
        };
        section_list.setAdapter(adapter);
        section_list.setOnItemClickListener(this);
        // Clearing before addAll keeps the adapter's order identical to fileNameList and so to the
        // other per-row lists.
        adapter.clear();
        adapter.addAll(fileNameList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same fields as the two-argument form with position 0, so it throws if the cloud lists are
     * empty.
     */
    private void setItemModel(SFPItemModel itemModel) {
        itemModel.setId(parentid);
        itemModel.setSubtitle("");
        itemModel.setTitle(courseName);
        itemModel.setCourseID(courseId);
        if (sfp_type.equals("video_video")) {
            itemModel.setType("video_video");
        } else {
            itemModel.setType("video_image");
        }
        itemModel.setVideoURL("");
        itemModel.setScreenURL("");
        itemModel.setSeekTime("0");
        itemModel.setAutoplay(true);
        itemModel.setServers(new String[0]);
        itemModel.setTranscodeType("1");
        itemModel.setCloudPath(cloudPathList.get(0));
        itemModel.setCloudUserName(cloudUserNameList.get(0));
        itemModel.setCloudSiteCode(cloudSiteCodeList.get(0));
    }

    /**
     * Fills the shared model from the scalar fields and from row position of the three cloud
     * lists. position must be below the list sizes, or List.get throws IndexOutOfBoundsException.
     * URLs stay empty, seek starts at "0" and autoplay is on.
     */
    private void setItemModel(SFPItemModel itemModel, int position) {
        itemModel.setId(parentid);
        itemModel.setSubtitle("");
        itemModel.setTitle(courseName);
        itemModel.setCourseID(courseId);
        if (sfp_type.equals("video_video")) {
            itemModel.setType("video_video");
        } else {
            itemModel.setType("video_image");
        }
        itemModel.setVideoURL("");
        itemModel.setScreenURL("");
        itemModel.setSeekTime("0");
        itemModel.setAutoplay(true);
        itemModel.setServers(new String[0]);
        itemModel.setTranscodeType("1");
        itemModel.setCloudPath(cloudPathList.get(position));
        itemModel.setCloudUserName(cloudUserNameList.get(position));
        itemModel.setCloudSiteCode(cloudSiteCodeList.get(position));
    }

    /**
     * Appends one entry per row to each list and overwrites the scalar fields, so after the loop
     * they hold the last row's values. If any step throws, the method returns with the rows
     * already read still in place, and finally closes the cursor on both paths.
     */
    public void getTaskIdFromDB(String id) {
        if (openHelper == null) {
            openHelper = new DBOpenHelper(BaseConstants.mainActivity);
        }
        if (db == null) {
            db = openHelper.getWritableDatabase();
        }
        // The parentid is bound through the ? placeholder rather than concatenated into the SQL
        // text.
        String sql = "select " + "videoTaskId,screenTaskId,subtitleTaskId,xmlTaskId,cloudPath,cloudSiteCode,cloudUserName,courseName,courseId,filename,sectionId "
                + " from sfpdownloadinfo" + " where parentid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        try {
            // itemCount is incremented before the row's columns are read, so it counts every row
            // the loop entered.
            while (cursor.moveToNext()) {
                itemCount++;
                SFPFileNameItem fileNameItem = new SFPFileNameItem();
                cloudPath = cursor.getString(cursor.getColumnIndex("cloudPath"));
                cloudSiteCode = cursor.getString(cursor.getColumnIndex("cloudSiteCode"));
                cloudUserName = cursor.getString(cursor.getColumnIndex("cloudUserName"));
                courseName = cursor.getString(cursor.getColumnIndex("courseName"));
                subtitleTaskId = cursor.getString(cursor.getColumnIndex("subtitleTaskId"));
                // A row without a subtitle task adds an empty path, so subtitlePath stays aligned
                // with the other lists.
                subtitlePath.add(TextUtils.isEmpty(subtitleTaskId) ? "" : MCDownloadHelper.getInstance().getHttpFilePath(MCDownloadHelper.getInstance().getDownloadTaskById(subtitleTaskId)));
                fileNameItem.setFile_name(cursor.getString(cursor.getColumnIndex("filename")));
                sectionIdList.add(cursor.getString(cursor.getColumnIndex("sectionId")));
                fileNameList.add(fileNameItem);
                cloudPathList.add(cloudPath);
                cloudSiteCodeList.add(cloudSiteCode);
                cloudUserNameList.add(cloudUserName);
                courseId = cursor.getString(cursor.getColumnIndex("courseId"));
                cursor.getString(cursor.getColumnIndex("videoTaskId"));
                // A non-empty screenTaskId marks a dual-video row. Because this runs for every
                // row, the last row decides the type for the whole activity.
                String screenTaskId = cursor.getString(cursor.getColumnIndex("screenTaskId"));
                if (!TextUtils.isEmpty(screenTaskId)) {
                    sfp_type = "video_video";
                } else {
                    sfp_type = "video_image";
                }
                xmlPathId = cursor.getString(cursor.getColumnIndex("xmlTaskId"));
                if (MCDownloadHelper.getInstance() == null) {

                }
                // Resolves the xml file path from the row's xmlTaskId through MCDownloadHelper and
                // strips single quotes, so a path "a'b.xml" is stored as "ab.xml".
                xmlPath = MCDownloadHelper.getInstance().getHttpFilePath(MCDownloadHelper.getInstance().getDownloadTaskById(xmlPathId));
                if (xmlPath.contains("'")) {
                    xmlPath = xmlPath.replace("'", "");
                }
                xmlPathList.add(xmlPath);
            }
        } catch (Exception e) {
            return;
        } finally {
            cursor.close();
        }
    }

    /**
     * Binds the views and raises the title bar above the player. The view matching sfp_type is
     * made visible and the other gone, and every later handler tests exactly that visibility to
     * pick its target.
     */
    public void initView() {
        player_layout = (RelativeLayout) findViewById(R.id.player_layout);
        rl_mulu = (RelativeLayout) findViewById(R.id.rl_mulu);
        smThreeVideoPlayView = (SmThreeVideoPlayViewCache) findViewById(R.id.video_fragment_double);
        smThreeImagePlayerView = (SmThreeImagePlayerViewCache) findViewById(R.id.video_fragment_image);
        section_list = (ListView) findViewById(R.id.section_list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_course_name = (StrokeTextView) findViewById(R.id.tv_course_name);
        tv_course_name.setText(courseName);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        rl_titleview = (RelativeLayout) findViewById(R.id.rl_titleview);
        rl_titleview.setVisibility(View.VISIBLE);
        rl_titleview.bringToFront();
        // With more than one row, the player is pinned to the top at 211 dp and the file list
        // below it is shown; with one row, the list and its header are hidden.
        if (sfp_type.equals("video_video")) {
            if (itemCount > 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dp2px(this, 211));
                params.setMargins(0, 0, 0, 0);
                player_layout.setLayoutParams(params);
                section_list.setVisibility(View.VISIBLE);
                rl_mulu.setVisibility(View.VISIBLE);
            } else {
                section_list.setVisibility(View.GONE);
                rl_mulu.setVisibility(View.GONE);
            }
            smThreeVideoPlayView.setVisibility(View.VISIBLE);
            smThreeImagePlayerView.setVisibility(View.GONE);
            // Loads row 0's section into the dual-video view. Only this branch checks that
            // sectionIdList is non-empty first.
            if (sectionIdList.size() > 0) {
                smThreeVideoPlayView.setData(true, itemModel, sectionIdList.get(0));
            }
        } else {
            if (itemCount > 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dp2px(this, 211));
                params.setMargins(0, 0, 0, 0);
                player_layout.setLayoutParams(params);
                section_list.setVisibility(View.VISIBLE);
                rl_mulu.setVisibility(View.VISIBLE);
            } else {
                section_list.setVisibility(View.GONE);
                rl_mulu.setVisibility(View.GONE);
            }
            smThreeVideoPlayView.setVisibility(View.GONE);
            smThreeImagePlayerView.setVisibility(View.VISIBLE);
            smThreeImagePlayerView.setData(true, itemModel, sectionIdList.get(0));
        }
        // The lock callback is registered only on the visible view, so screenIsLock always follows
        // the view the user is touching.
        if (smThreeVideoPlayView != null && smThreeVideoPlayView.getVisibility() == View.VISIBLE) {
            smThreeVideoPlayView.setsm_lock(new SmThreeVideoPlayViewCache.sm_lock() {
                @Override
                public void sm_lock(boolean islock) {
                    screenIsLock = islock;
                }
            });
        }
        if (smThreeImagePlayerView != null && smThreeImagePlayerView.getVisibility() == View.VISIBLE) {
            smThreeImagePlayerView.setsm_lock(new SmThreeImagePlayerViewCache.sm_lock() {
                @Override
                public void sm_lock(boolean islock) {
                    screenIsLock = islock;
                }
            });
        }
    }


    /**
     * Cancels any earlier timer, then runs the commit task at once and again every 300000 ms (five
     * minutes).
     */
    private void startTaskRecord() {
        if (timerRecord != null) {
            timerRecord.cancel();
        }
        // The TimerTask runs on the Timer's own background thread, not on the main thread.
        taskRecord = new TimerTask() {
            @Override
            public void run() {
                if (smThreeVideoPlayView != null && smThreeVideoPlayView.getVisibility() == View.VISIBLE) {
                    smThreeVideoPlayView.commitLearnRecords("default");
                }
                if (smThreeImagePlayerView != null && smThreeImagePlayerView.getVisibility() == View.VISIBLE) {
                    smThreeImagePlayerView.commitLearnRecords("default");
                }
            }
        };
        if (timerRecord == null) {
            timerRecord = new Timer();
        }
        timerRecord.schedule(taskRecord, 0, 300000);
    }

    /**
     * Landscape counts as full screen, so the title bar is hidden there and shown in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFullScreen()) {
            rl_titleview.setVisibility(View.GONE);
        } else {
            rl_titleview.setVisibility(View.VISIBLE);
        }

        // With several rows the player fills the screen in landscape and returns to 211 dp at the
        // top in portrait.
        if (isFullScreen() && itemCount > 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            player_layout.setLayoutParams(params);
        } else if (itemCount > 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(this, 211));
            params.setMargins(0, 0, 0, 0);
            player_layout.setLayoutParams(params);
        } else if (itemCount == 1) {
            if (isFullScreen()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                player_layout.setLayoutParams(params);
            } else {
                // A single row in portrait centres the 211 dp player vertically. For example, with
                // h = 1920 px and 211 dp = 633 px at density 3, the top margin is (1920 - 633) / 2
                // = 643 px.
                int h = DisplayUtils.getDpiH(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dp2px(this, 211));
                params.setMargins(0, (h - DisplayUtils.dp2px(this, 211)) / 2, 0, 0);
                player_layout.setLayoutParams(params);
            }
        }
        // Forwards the new configuration only to the visible player view, after the container is
        // resized.
        if (smThreeVideoPlayView != null && smThreeVideoPlayView.getVisibility() == View.VISIBLE) {
            smThreeVideoPlayView.onConfigurationChanged(newConfig);
        }
        if (smThreeImagePlayerView != null && smThreeImagePlayerView.getVisibility() == View.VISIBLE) {
            smThreeImagePlayerView.onConfigurationChanged(newConfig);
        }
    }


    /**
     * In landscape the back button only requests portrait. In portrait it destroys the dual-video
     * view, clears the field and finishes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                smThreeVideoPlayView.onDestroy();
                smThreeVideoPlayView = null;
                finish();
            }
        }
    }

    @Override
    public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {


    }


    @Override
    public void afterSeekTo(int position) {


    }

    @Override
    public void playNext() {


    }


    /**
     * Learning records of the visible view are committed whenever the activity leaves the
     * foreground, before super.onPause runs.
     */
    @Override
    protected void onPause() {
        if (smThreeVideoPlayView != null && smThreeVideoPlayView.getVisibility() == View.VISIBLE) {
            smThreeVideoPlayView.commitLearnRecords("default");
        }
        if (smThreeImagePlayerView != null && smThreeImagePlayerView.getVisibility() == View.VISIBLE) {
            smThreeImagePlayerView.commitLearnRecords("default");
        }
        super.onPause();
    }

    /**
     * Clears the static BaseConstants.isCache flag, stops the orientation sensor and releases only
     * the visible player view. The timer fields are nulled after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        BaseConstants.isCache = false;
        if (mOr != null) {
            mOr.disable();
        }
        if (smThreeVideoPlayView != null && smThreeVideoPlayView.getVisibility() == View.VISIBLE) {
            smThreeVideoPlayView.release();
        }
        if (smThreeImagePlayerView != null && smThreeImagePlayerView.getVisibility() == View.VISIBLE) {
            smThreeImagePlayerView.release();
        }
        super.onDestroy();
        if (taskRecord != null) {
            taskRecord = null;
        }
        if (timerRecord != null) {
            timerRecord = null;
        }
    }

    /**
     * "Full screen" means landscape here; reverse landscape also reports ORIENTATION_LANDSCAPE, so
     * both count.
     */
    public boolean isFullScreen() {
        return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectPosition is set first so the notifyDataSetChanged at the end repaints the tapped
        // entry in themeColor.
        selectPosition = position;
        // Loads the tapped row's subtitle only when that index exists in subtitlePath.
        if (subtitlePath != null && subtitlePath.size() > 0) {
            if (position <= subtitlePath.size() - 1) {
                SubtitlesCoding.code_srt(subtitlePath.get(position));
            }
        }
        SFPFileNameItem item = (SFPFileNameItem) adapter.getItem(position);
        if (smThreeVideoPlayView != null && smThreeVideoPlayView.getVisibility() == View.VISIBLE) {
            // Rebuilds the shared model from the tapped row and reloads the visible view with that
            // row's section id. The hidden view is left untouched.
            setItemModel(itemModel, position);
            smThreeVideoPlayView.setData(true, itemModel, sectionIdList.get(position));
        }
        if (smThreeImagePlayerView != null && smThreeImagePlayerView.getVisibility() == View.VISIBLE) {
            setItemModel(itemModel, position);
            smThreeImagePlayerView.setData(true, itemModel, sectionIdList.get(position));
        }
        adapter.notifyDataSetChanged();
    }

    protected void onOrientationLandscape(Activity activity) {
        //横屏
        //设置切换横竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void onOrientationReverseLandscape(Activity activity) {
        //反向横屏
        //设置切换横竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Only the portrait request is gated by screenIsLock; the landscape helpers above always
     * request their orientation.
     */
    protected void onOrientationPortrait(Activity activity) {
        //竖屏
        //设置切换横竖屏
        if (!screenIsLock) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Turns sensor angles into orientation requests. It does nothing while the activity is
     * finishing or system auto-rotate is off. If the setting cannot be read, the exception is
     * printed and handling continues.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        //检测屏幕是否旋转 没有开启旋转
        try {
            int screenRotation = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (screenRotation == 0) {
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // lastOrientation keeps the value from before this call, because the branches below
        // overwrite mOrientation.
        int lastOrientation = mOrientation;
        // A device lying flat reports ORIENTATION_UNKNOWN. Storing it means the next valid bucket
        // always differs from mOrientation and is acted on.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            //手机平放时，检测不到有效的角度
            mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
            return;
        }
        //只检测0、90、270度的改变
        if (orientation > 350 || orientation < 10) {
            //0度
            orientation = 0;
            int o = mActivity.getRequestedOrientation();
            // && binds tighter than ||, so this skips when portrait is already current, or when
            // landscape was requested while the last bucket was 0. Angles outside the three ±10
            // degree windows, such as 180 or 45, fall through all branches and change nothing.
            if (o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && lastOrientation == 0 || mOrientation == orientation) {
                return;
            }
            mOrientation = orientation;
            onOrientationPortrait(mActivity);
        } else if (orientation > 80 && orientation < 100) {
            //90度
            orientation = 90;
            int o = mActivity.getRequestedOrientation();
            // A sensor angle of 85 buckets to 90 and requests reverse landscape, unless
            // mOrientation is already 90.
            if (o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lastOrientation == orientation || mOrientation == orientation) {
                return;
            }
            mOrientation = orientation;
            onOrientationReverseLandscape(mActivity);
        } else if (orientation > 260 && orientation < 280) {
            //270度
            orientation = 270;
            int o = mActivity.getRequestedOrientation();
            // A sensor angle of 272 buckets to 270 and requests normal landscape, unless
            // mOrientation is already 270.
            if (o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lastOrientation == orientation || mOrientation == orientation) {
                return;
            }
            mOrientation = orientation;
            onOrientationLandscape(mActivity);
        }
    }

    /**
     * The constructor stores the given instance in the outer activity field.
     */
    class TouchListener implements View.OnTouchListener {
        TouchListener(SFPMediaOffLineActivity activity) {
            SFPMediaOffLineActivity.this.activity = activity;
        }

        /**
         * Consumes every touch. On ACTION_DOWN it flips each non-null view's media controls,
         * hiding shown controls and showing hidden ones. It checks only for null, not visibility,
         * so both views are toggled.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (smThreeVideoPlayView == null || smThreeVideoPlayView == null) {
                return true;
            }
            // Every action other than ACTION_DOWN is ignored but still consumed by the return true
            // below.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (smThreeVideoPlayView != null && smThreeVideoPlayView.MediaControlisShow() == false) {
                        smThreeVideoPlayView.showMediaControl();
                    } else if (smThreeVideoPlayView != null) {
                        smThreeVideoPlayView.hideMediaControl();
                    }
                    if (smThreeImagePlayerView != null && smThreeImagePlayerView.MediaControlisShow() == false) {
                        smThreeImagePlayerView.showMediaControl();
                    } else if (smThreeImagePlayerView != null) {
                        smThreeImagePlayerView.hideMediaControl();
                    }
                    break;
            }
            return true;
        }
    }
}
