/*
 * Keeps per-user playback segments (start, end and total time) in a local SQLite table named
 * learnrecord, reads them back by user, course or item, and posts them to a server. One instance,
 * created through getInstance, holds the app context and a writable database opened in its
 * constructor, so every method works on that same handle. commitLearnRecords reads all rows of a
 * user's course, groups their segments per item, converts the second values to HH:MM:SS strings
 * and posts them as JSON. When the reply carries errorCode "1", it deletes exactly the rows it
 * sent through deleteLearnRecordByRecordId. checkAndCommitLearnRecords repeats that upload for
 * each distinct course of a user, while commitLearnTime separately posts a single playback
 * position.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.CommitLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCItemLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogToFile;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 学习记录管理类(使用时统一使用单例模式调用)
 */
public class LearnRecordUtils {

    public static final String TAG = "LearnRecordUtils";
    /**
     * Created once in the constructor; db comes from it and is kept open for the lifetime of the
     * instance.
     */
    private LearnRecordOpenHelper mOpenHelper;
    private SQLiteDatabase db;
    private Context context;
    /**
     * Created lazily by getInstance; later calls return this first instance and ignore their
     * context argument.
     */
    private static LearnRecordUtils instance;
    /**
     * Shared by stringForTime and secondForTime but only assigned in the constructor, so those
     * static helpers need getInstance to have run at least once, or they hit a
     * NullPointerException.
     */
    private static StringBuilder mFormatBuilder;
    private static Formatter mFormatter;

    /**
     * The context passed on the first call is the one the instance keeps for reading shared
     * preferences.
     */
    public static LearnRecordUtils getInstance(Context context){
        if (instance==null){
            instance=new LearnRecordUtils(context);
        }
        return instance;
    }

    /**
     * Opens the writable database right away, so the first getInstance call does the database open
     * or create work on the calling thread.
     */
    private LearnRecordUtils(Context context){
        this.context=context;
        if (mOpenHelper == null) {
            mOpenHelper = new LearnRecordOpenHelper(context,5);
        }
        if (db==null){
            //创建或打开数据库
            db = mOpenHelper.getWritableDatabase();
        }
        // mFormatter writes into mFormatBuilder, so clearing the builder resets what the formatter
        // returns next.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**添加播放记录
     * @param learnRecordModel
     */
    public void addLearnRecord(MCLearnRecordModel learnRecordModel){
        String sql="";
        if (BaseConstants.watchFromCache){
            sql ="insert into learnrecord (loginid, courseid, itemid,recordid, starttime, endtime, totaltime, saveStudyTimeFlag) values(?,?,?,?,?,?,?,?)";
        }else {
            sql ="insert into learnrecord (loginid, courseid, itemid,recordid, starttime, endtime, totaltime, saveStudyTimeFlag) values(?,?,?,?,?,?,?,?)";
        }

        // Rows whose start is not before their end are dropped without notice; for example, start
        // 30 and end 30 stores nothing.
        if (learnRecordModel.getStartTime()<learnRecordModel.getEndTime()){
            if (BaseConstants.watchFromCache) {
                // saveStudyTimeFlag is stored as "1" while BaseConstants.watchFromCache is set,
                // and as "0" otherwise.
                db.execSQL(sql,new Object[]{
                        learnRecordModel.getLoginId(),
                        learnRecordModel.getCourseId(),
                        learnRecordModel.getItemId(),
                        learnRecordModel.getRecordId(),
                        learnRecordModel.getStartTime(),
                        learnRecordModel.getEndTime(),
                        learnRecordModel.getTotalTime(),"1"});
            }else {
                db.execSQL(sql,new Object[]{
                        learnRecordModel.getLoginId(),
                        learnRecordModel.getCourseId(),
                        learnRecordModel.getItemId(),
                        learnRecordModel.getRecordId(),
                        learnRecordModel.getStartTime(),
                        learnRecordModel.getEndTime(),
                        learnRecordModel.getTotalTime(),"0"});
            }
        }
    }

    /**更新播放记录
     * @param learnRecordModel 根据courseid更新开始和结束时间
     */
    public void updataLearnRecord(MCLearnRecordModel learnRecordModel){
        // Only starttime and endtime are replaced; itemid, totaltime and saveStudyTimeFlag keep
        // their stored values.
        ContentValues values=new ContentValues();
        values.put("starttime",learnRecordModel.getStartTime());
        values.put("endtime",learnRecordModel.getEndTime());
        // Only the given record of this login and course is changed. The shared handle stays open.
        db.update("learnrecord",values,"loginid=? and courseid=? and recordid=?",new String[]{learnRecordModel.getLoginId(),learnRecordModel.getCourseId(),String.valueOf(learnRecordModel.getRecordId())});
    }

    /**删除播放记录
     * @param courseId 删除该课程的所有记录
     */
    public void deleteLearnRecord(String loginId,String courseId){
        // Removes every row of that login and course, whatever its item.
        String sql="delete from learnrecord where loginid=? and courseid=?";
        db.execSQL(sql,new Object[]{loginId,courseId});
    }

    /**删除播放记录
     * @param object 第一个元素为loginid，其余为要删除的recordid
     */
    public void deleteLearnRecordByRecordId(Object[] object){
        // object[0] binds to loginid and each later element gets one placeholder. For example,
        // {"u1", 5, 9} gives "... recordid in(?,?)". The array must hold loginid plus at least one
        // record id for the list to close with "?)".
        StringBuffer sql=new StringBuffer();
        sql.append("delete from learnrecord where loginid=? and recordid in(");
        for (int i=1;i<object.length;i++){
            if (i==object.length-1){
                sql.append("?)");
            }else {
                sql.append("?,");
            }

        }
        String SQL=sql.toString();
        Log.e(TAG, "删除记录sql语句=="+SQL);
        // Arguments bind in array order, so the array length must equal the placeholder count.
        db.execSQL(SQL,object);
    }

    /**查询item的播放记录
     * @param loginId 用户id
     * @param courseId 课程ID
     * @param itemID   节点ID
     * @return MCLearnRecordModel的list
     */
    public List<MCLearnRecordModel> getAllLearnRecordByItemId(String loginId,String courseId,String itemID){
        List<MCLearnRecordModel> learnRecordList=new ArrayList<>();
        String sql="select recordid,starttime,endtime,totaltime from learnrecord where loginid=? and courseid=? and itemid=?";
        // loginid, courseid and itemid are copied from the arguments rather than read from the
        // rows, and saveStudyTimeFlag is not read, so it keeps the model's default.
        Cursor cursor=db.rawQuery(sql,new String[]{loginId,courseId,itemID});
        while (cursor.moveToNext()){
            MCLearnRecordModel learnRecordModel=new MCLearnRecordModel();
            learnRecordModel.setLoginId(loginId);
            learnRecordModel.setCourseId(courseId);
            learnRecordModel.setItemId(itemID);
            learnRecordModel.setRecordId(cursor.getInt(cursor.getColumnIndex("recordid")));
            learnRecordModel.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
            learnRecordModel.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
            learnRecordModel.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
            learnRecordList.add(learnRecordModel);
        }
        cursor.close();
        return learnRecordList;
    }

    /**查询课程的播放记录
     * @param loginId 用户ID
     * @param courseId 课程id
     * @return MCLearnRecordModel 的 list
     */
    public List<MCLearnRecordModel> getAllLearnRecordByCourseId(String loginId, String courseId){
        List<MCLearnRecordModel> learnRecordList=new ArrayList<>();
        // Unlike the other readers, this one also reads saveStudyTimeFlag; commitLearnRecords
        // relies on it to build its upload.
        String sql="select itemid,recordid,starttime,endtime,totaltime,saveStudyTimeFlag from learnrecord where loginid=? and courseid=?";
        Cursor cursor=null;
        try {
            cursor=db.rawQuery(sql,new String[]{loginId,courseId});
            while (cursor.moveToNext()){
                MCLearnRecordModel learnRecordModel=new MCLearnRecordModel();
                learnRecordModel.setLoginId(loginId);
                learnRecordModel.setCourseId(courseId);
                learnRecordModel.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
                learnRecordModel.setRecordId(cursor.getInt(cursor.getColumnIndex("recordid")));
                learnRecordModel.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
                learnRecordModel.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
                learnRecordModel.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
                learnRecordModel.setSaveStudyTimeFlag(cursor.getString(cursor.getColumnIndex("saveStudyTimeFlag")));
                learnRecordList.add(learnRecordModel);
            }
        }catch (IllegalArgumentException e){
                LogToFile.e(TAG,e.toString());
        }finally {
            // The cursor is closed whether reading finished or failed; it stays null if rawQuery
            // itself threw.
            if (cursor!=null){
                cursor.close();
            }
        }

        return learnRecordList;
    }

    /**查询用户所有的courseId
     * @return courseId的list
     */
    public List<String> getAllCourseIdByUserId(String userId){
        List<String> learnRecordList=new ArrayList<>();
        // Each courseid is returned once, however many rows it has.
        String sql="select distinct courseid from learnrecord where loginid=?";
        Cursor cursor=db.rawQuery(sql,new String[]{userId});
        while (cursor.moveToNext()){
            learnRecordList.add(cursor.getString(cursor.getColumnIndex("courseid")));
        }
        cursor.close();
        return learnRecordList;
    }

    /**查询所有播放记录
     * @return list
     */
    public List<MCLearnRecordModel> getAllLearnRecord(){
        List<MCLearnRecordModel> learnRecordList=new ArrayList<>();
        // Returns the rows of every user. saveStudyTimeFlag is not mapped, so each model keeps its
        // default for that field.
        String sql="select * from learnrecord ";
        Cursor cursor=db.rawQuery(sql,new String[]{});
        while (cursor.moveToNext()){
            MCLearnRecordModel learnRecordModel=new MCLearnRecordModel();
            learnRecordModel.setLoginId(cursor.getString(cursor.getColumnIndex("loginid")));
            learnRecordModel.setCourseId(cursor.getString(cursor.getColumnIndex("courseid")));
            learnRecordModel.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
            learnRecordModel.setRecordId(cursor.getInt(cursor.getColumnIndex("recordid")));
            learnRecordModel.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
            learnRecordModel.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
            learnRecordModel.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));
            learnRecordList.add(learnRecordModel);
        }
        cursor.close();
        return learnRecordList;
    }


    /**更新播放记录里的结束时间字段
     * @param recordID  播放记录ID
     * @param endTime   要更新的结束时间
     */
    public void setEndTimeByRecordId(int recordID,long endTime){
          // Matches on recordid alone, not on loginid, so every row with that id is updated.
          String sql="update learnrecord set endtime=? where recordid=?";
          db.execSQL(sql,new Object[]{endTime,recordID});
    }

    /**更新播放记录里的开始时间和结束时间字段
     * @param recordID  播放记录ID
     * @param startTime  要更新的开始时间
     * @param endTime   要更新的结束时间
     */
    public void setStartTimeAndEndTimeByRecordId(int recordID,long startTime, long endTime){
        // Like setEndTimeByRecordId, this matches on recordid only and replaces both times
        // together.
        String sql="update learnrecord set starttime=?, endtime=? where recordid=?";
        db.execSQL(sql,new Object[]{startTime,endTime,recordID});
    }

    /**通过recordid查询一条记录
     * @param recordID  播放记录ID
     * @return 返回是recordid的记录对象
     */
    public MCLearnRecordModel getLearnRecordByRecoreId(int recordID){
        // If no row matches, this empty model is returned with default fields, and even recordId
        // is left unset. If several rows match, the last one read overwrites the earlier ones.
        MCLearnRecordModel learnRecordModel=new MCLearnRecordModel();
        String sql="select loginid,courseid,itemid,starttime,endtime,totaltime from learnrecord where recordid=? ";
        // rawQuery takes string arguments, so the int id is turned into text here.
        Cursor cursor=db.rawQuery(sql,new String[]{recordID+""});
        while (cursor.moveToNext()){
            learnRecordModel.setLoginId(cursor.getString(cursor.getColumnIndex("loginid")));
            learnRecordModel.setCourseId(cursor.getString(cursor.getColumnIndex("courseid")));
            learnRecordModel.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
            learnRecordModel.setRecordId(recordID);
            learnRecordModel.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
            learnRecordModel.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
            learnRecordModel.setTotalTime(cursor.getLong(cursor.getColumnIndex("totaltime")));

        }
        cursor.close();
        return learnRecordModel;
    }

    /**提交当前播放进度(断点)
     * @param courseId  课程ID
     * @param time  截至时间秒数
     */
    public void commitLearnTime(String  itemId,String courseId,String time){
        // When no URL is configured, it falls back to the "saveBreakpointUrlNew" preference and
        // caches that value in VideoConfig for later calls. If the preference is empty too,
        // nothing is sent.
        if (TextUtils.isEmpty(VideoConfig.saveBreakpointUrl)){
            if (SharedPreferencesUtil.getStringData(context,"saveBreakpointUrlNew","").equals("")){
                return;
            }else {
                VideoConfig.saveBreakpointUrl =SharedPreferencesUtil.getStringData(context,"saveBreakpointUrlNew","");
            }
        }
        // The position goes as form parameters named entity.itemId, entity.courseId and
        // entity.videoTime, with time already given in seconds.
        Map<String,String> params=new HashMap<>();
        params.put("entity.itemId",itemId);
        params.put("entity.courseId",courseId);
        params.put("entity.videoTime",time);
        // Both callbacks are empty, so the outcome of the post is ignored and nothing is saved
        // locally for a retry.
        StringCallback callback=new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {

            }
        };
        if (!TextUtils.isEmpty(VideoConfig.saveBreakpointUrl)){
            HttpUtil.OkPost(VideoConfig.saveBreakpointUrl,params,callback);

        }else {
            HttpUtil.OkPost(VideoConfig.saveBreakpointUrl,params,callback);
        }
    }

    /**上传播放记录的方法(时间以秒数提交，需要提前转化好)
     * @param loginId 用户id
     *  @param courseId 课程ID
     */
    public void commitLearnRecords(final String loginId,final String courseId){
        // A RequestUrl value starting with "http" overrides VideoConfig.learnRecordUrl each time
        // this runs.
        if (!TextUtils.isEmpty(RequestUrl.POST_VIDEO_LEARNRECORD_URL)&&RequestUrl.POST_VIDEO_LEARNRECORD_URL.startsWith("http")){
            VideoConfig.learnRecordUrl=RequestUrl.POST_VIDEO_LEARNRECORD_URL;
        }
        // Otherwise, an empty VideoConfig URL falls back to the "learnRecordUrl" preference, which
        // is cached on success. The method returns before reading any rows when that preference is
        // empty as well.
        if (TextUtils.isEmpty(VideoConfig.learnRecordUrl)&&!RequestUrl.POST_VIDEO_LEARNRECORD_URL.startsWith("http")){
            if (SharedPreferencesUtil.getStringData(context,"learnRecordUrl","").equals("")){
                return;
            }else {
                VideoConfig.learnRecordUrl=SharedPreferencesUtil.getStringData(context,"learnRecordUrl","");
            }
        }
        // Reads every stored row of this login and course; an empty result sends no request.
        List<MCLearnRecordModel> learnRecordVoList=getAllLearnRecordByCourseId(loginId,courseId);
        if (learnRecordVoList==null){
            return;
        }else if (learnRecordVoList.size()==0){
            return;
        }else {
            // Collects the distinct item ids in the order they first appear among the rows.
            List<String>  itemIdList=new ArrayList<>();
            for (int i=0;i<learnRecordVoList.size();i++){
                if (!itemIdList.contains(learnRecordVoList.get(i).getItemId())){
                    itemIdList.add(learnRecordVoList.get(i).getItemId());
                }
            }
            List<MCItemLearnRecordModel>  itemLearnRecordList=new ArrayList<>();
            for (int i=0;i<itemIdList.size();i++){
                MCItemLearnRecordModel itemLearnRecordVo=new MCItemLearnRecordModel();
                itemLearnRecordVo.setItemId(itemIdList.get(i));
                // For each item, rows with endtime 0 are skipped entirely. Each matching row adds
                // one segment whose seconds are formatted by secondForTime, so start 65 and end
                // 3725 become "00:01:05" and "01:02:05". Each segment also carries the row's flag,
                // taken from the current watchFromCache value rather than from the stored column.
                for (int j = 0; j < learnRecordVoList.size(); j++) {
                    if (learnRecordVoList.get(j).getEndTime()!=0){
                        if (learnRecordVoList.get(j).getItemId().equals(itemIdList.get(i))) {
                            //如果不为0再上传时长
                            if (BaseConstants.watchFromCache){
                                itemLearnRecordVo.getStudyRecords().add(new MCItemLearnRecordModel.StudyRecordsBean(secondForTime(learnRecordVoList.get(j).getStartTime()), secondForTime(learnRecordVoList.get(j).getEndTime()),"1"));
                            }else {
                                itemLearnRecordVo.getStudyRecords().add(new MCItemLearnRecordModel.StudyRecordsBean(secondForTime(learnRecordVoList.get(j).getStartTime()), secondForTime(learnRecordVoList.get(j).getEndTime()),"0"));
                            }

                        }
                        // If several rows of an item have a non-zero total, the last one read sets
                        // resourceTotalTime.
                        if (learnRecordVoList.get(j).getTotalTime()!=0 && learnRecordVoList.get(j).getItemId().equals(itemIdList.get(i))){
                            itemLearnRecordVo.setResourceTotalTime(secondForTime(learnRecordVoList.get(j).getTotalTime()));
                        }
                    }
                }
                //节点ID为空的记录不上传
                if (!TextUtils.isEmpty(itemLearnRecordVo.getItemId())){
                    itemLearnRecordList.add(itemLearnRecordVo);
                }
            }

            // An empty course id stops the upload after grouping, before any request is built.
            if (TextUtils.isEmpty(courseId)){
                return;
            }

            String itemRecords=DataFactory.objToJson(itemLearnRecordList);
            LogUtil.e(TAG, "commitLearnRecord: "+itemRecords );
            Map<String,String> params=new HashMap<>();
            params.put("entity.courseId",courseId);
            params.put("entity.itemRecords", itemRecords);
            // sentIds follows the layout deleteLearnRecordByRecordId expects: loginid, then the
            // recordid of every row read. That includes rows left out of the upload for endtime 0
            // or an empty item id, so a success deletes them too.
            final Object[] sentIds=new Object[learnRecordVoList.size()+1];
            sentIds[0]=loginId;
            for (int i=0;i<learnRecordVoList.size();i++){
                sentIds[i+1]=learnRecordVoList.get(i).getRecordId();
            }
            StringCallback callback= new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failures are only logged; no row is deleted, so the same rows go out again
                    // on the next commit.
                    LogUtil.d(TAG, String.valueOf(id));
                }

                @Override
                public void onResponse(String response, int id) {
                    // Rows are deleted only when the reply parses and its errorCode equals "1";
                    // any other reply keeps them stored.
                    if (!TextUtils.isEmpty(response)) {
                        CommitLearnRecordModel commitLearnRecordVo = DataFactory.getInstanceByJson(CommitLearnRecordModel.class,response);
                        if (commitLearnRecordVo!=null){
                            if (TextUtils.equals(commitLearnRecordVo.getErrorCode(), "1")) {
                                LogUtil.d(TAG, commitLearnRecordVo.getErrorMessage());
                                // Only the rows read for this request are removed. Rows added
                                // while it was in flight stay for the next commit.
                                deleteLearnRecordByRecordId(sentIds);
                            }
                        }
                    }
                }
            };
            if (!TextUtils.isEmpty(VideoConfig.learnRecordUrl)){
                HttpUtil.OkPost(VideoConfig.learnRecordUrl, params, callback);
            }else {
                HttpUtil.OkPost(VideoConfig.learnRecordUrl, params, callback);
            }
        }
    }

    //查找未提交记录的课程，然后提交
    public void checkAndCommitLearnRecords(String userId){
        // Starts one independent asynchronous upload per course of this user; each upload deletes
        // its own rows when its reply arrives.
        Log.e(TAG, "checkAndCommitLearnRecords: " );
        // Courses come from the distinct courseid values still stored for this user, so only
        // courses with pending rows are sent.
        List<String> courseList=getAllCourseIdByUserId(userId);
        if (courseList==null || courseList.size()==0){
            Log.e(TAG, "checkAndCommitLearnRecords: 无未提交记录");
            return;
        }
        for (int i=0;i<courseList.size();i++){
            commitLearnRecords(userId,courseList.get(i));
        }
    }

    /**将毫秒转换为时:分:秒
     */
    public static String stringForTime(long timeMs) {
        // The int cast applies to timeMs before the division, so the millisecond value is narrowed
        // to int first. Example: 125000 ms gives 125 seconds, then 2 minutes and 5 seconds, and
        // "00:02:05".
        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Clears the shared builder so the formatter's output holds only this call's text;
        // toString copies it before any later call reuses the builder.
        mFormatBuilder.setLength(0);
        // Only a negative input can give negative hours; those are shown as 00, while minutes and
        // seconds keep their sign.
        if (hours <= 0) {
            hours = 0;
        }
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**将秒转换为时:分:秒
     */
    public static String secondForTime(long timeSeconds) {
        // The value is already in seconds. Example: 3725 gives 3725/3600 = 1 hour, (3725/60)%60 =
        // 2 minutes and 3725%60 = 5 seconds, so "01:02:05".
        int totalSeconds = (int) timeSeconds ;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Uses the same shared builder and formatter as stringForTime, so it also needs an
        // instance to exist first.
        mFormatBuilder.setLength(0);
        if (hours <= 0) {
            hours = 0;
        }
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
