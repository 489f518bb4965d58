/*
 * Represents one downloadable course item and keeps its row in a content-provider download table
 * in step with files on disk. Every query and update matches rows by the sectionId inherited from
 * the base class. saveInitVideoNodeToDB writes the first row, the update methods change columns of
 * that row, and the delete methods remove the row and the file. SFP nodes also own child rows in a
 * second table linked by parentid. These are written by saveInitSFPChildVideoNodeToDB and removed
 * in deleteFileFromLocal, and every database call goes through the Context given to the
 * constructor.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCDownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.utils.FileUtil;
import com.jalnorio.webkit.wtymainframekit.utils.LogUtil;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MCDownloadVideoNode extends MCDownloadNode implements Serializable {

	private static String TAG = MCDownloadVideoNode.class.getSimpleName();
	/**
	 * Static, so one list is shared by every node, unlike the per-instance downloadTasks list
	 * below.
	 */
	public static List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
	/**
	 * 1024 * 80 = 81920 bytes.
	 */
	private static final int BUFFER_SIZE = 1024 * 80;
	private String wareXmlPath;
	public String filePicName;
	public String thumbName;
	private String sfpInfo;// 存储树状结构的节点信息
	private String itemId;
	private String localPath;
	private int download_status;
	/**
	 * Every ContentResolver call in this class is reached through this Context, so a node built
	 * with null fails on its first database or delete call.
	 */
	private Context mContext;
	public List<String> taskIdList = new ArrayList<String>();
	public String task_id;
	private boolean isChecked = false;
	public List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

	private String courseId;
	private String courseName;
	private String courseImageUrl;
	private int chapter_seq;
	private int section_seq;
	private String resourceSection;

	public String taskId;
	private MCDownloadTask task;
	/**
	 * Kept per node; saveInitSFPChildVideoNodeToDB reads the index from the bean it is given, not
	 * from this field.
	 */
	private int currentCheck;

	public MCDownloadVideoNode(Context cx) {
		super();
		mContext = cx;
	}

	public int getDownload_status() {
		return download_status;
	}

	public void setDownload_status(int status) {
		this.download_status = status;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getWareXmlPath() {
		return wareXmlPath;
	}

	public void setWareXmlPath(String wareXmlPath) {
		this.wareXmlPath = wareXmlPath;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}



	/**
	 * Returns 0 without transferring anything.
	 */
	@Override
	public long download(MCDownloadTask task) throws Exception {// 视屏下载



		return 0;
	}

	/**
	 * 删除文件
	 */
	@Override
	public void deleteFileFromLocal() {
		// 当前结点为SFP视屏结点时
		if (nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE) {
			// The id is copied into a final local so the anonymous callback below can read it.
			final MCDownloadService service = new MCDownloadService();
			final String sectionId = getSectionId();

			// 获取sfp视屏中添加的文件信息
			service.getSFPFilenameBySectionId(sectionId, new MCAnalyzeBackBlock() {

				@Override
				public void OnAnalyzeBackBlock(MCServiceResult serviceResult, @SuppressWarnings("rawtypes") List list) {
					// The clean-up runs only when the service invokes this callback; the result
					// and list it passes are not read. SFP media live in a directory named after
					// the section rather than in a single file.
					File mediaFile = new File(VideoConfig.BASE_DOWNLOAD_PATH + "/video/" + sectionId);

					FileUtil.deleteAll(mediaFile);// 删除视屏文件
					// Removes the directory itself; File.delete just returns false if it is
					// already gone.
					mediaFile.delete();// 删除视屏文件

					Uri url = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
					// The main row is matched by sectionId. Child rows are matched by parentid, so
					// they are found only if they were saved with a parentid equal to this node's
					// sectionId.
					mContext.getContentResolver().delete(url, "sectionId=?", new String[] { String.valueOf(sectionId) });
					url = DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO;
					mContext.getContentResolver().delete(url, "parentid=?", new String[] { String.valueOf(sectionId) });

				}
			}, mContext);

		} else { // doc 和mc视屏文件删除
			// Non-SFP items are a single file directly under the base download path, named by the
			// filename field rather than localPath as in deleteFile.
			Uri downloadInfoUrl = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;

			mContext.getContentResolver().delete(downloadInfoUrl, "sectionId=?", new String[] { String.valueOf(getSectionId()) });

			deleteFileByPathAndName(VideoConfig.BASE_DOWNLOAD_PATH, getFilename());// 删除文件
		}
	}

	/**
	 * The database row is removed before the file. A null localPath throws inside the try and is
	 * only printed, and a missing file is only logged, so the row is gone either way.
	 */
	public void deleteFile() {
		Uri downloadInfoUrl = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
		mContext.getContentResolver().delete(downloadInfoUrl, "sectionId=?", new String[] { String.valueOf(getSectionId()) });
		try {
			File file = new File(localPath);
			if (!file.exists()) {
				LogUtil.d(TAG, " 删除文件：" + file.getAbsolutePath() + ", 不存在该文件！！！");
			} else {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据路径和文件名删除文件
	 * @param path
	 * @param filename
	 */
	private void deleteFileByPathAndName(String path, String filename) {
		try {
			// A null filename makes this constructor throw, which the catch absorbs. A missing
			// file is only logged, and File.delete's boolean result is not checked.
			File file = new File(path, filename);
			if (!file.exists()) {
				LogUtil.d(TAG, " 删除文件：" + file.getAbsolutePath() + ", 不存在该文件！！！");
			} else {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SQLLIte 中初始化
	 * @param pi
	 * @param sfpBeanList
	 */
	public void saveInitVideoNodeToDB(ResDownloadBean pi, List<MCXmlSectionModel> sfpBeanList) {

		Uri url = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
		ContentResolver resolver = mContext.getContentResolver();

		// Copies the node's fields into one row. Every new row starts with download_status 1,
		// whatever the download_status field holds.
		ContentValues values = new ContentValues();
		values.put("courseId", getCourseId());
		values.put("courseName", getCourseName());
		values.put("courseImageUrl", getCourseImageUrl());
		values.put("chapter_seq", getChapter_seq());
		values.put("section_seq", getSection_seq());

		values.put("downloadUrl", getDownloadUrl());
		values.put("sectionName", getSectionName());
		values.put("sectionId", getSectionId());
		values.put("resourceSection", getResourceSection());

		values.put("type", getNodeType().value());
		values.put("fileSize",getFileSize());
		values.put("xmlPath",getWareXmlPath());
		values.put("itemId", getItemId());
		values.put("file_pic", filePicName);
		values.put("thumb", thumbName);
		values.put("localPath",localPath);
		values.put("filename", filename);
		values.put("download_status", 1);

		// Deleting any existing row for this sectionId before inserting keeps one row per section
		// when an item is set up again.
		resolver.delete(url, "sectionId=?", new String[] { String.valueOf(getSectionId()) });
		resolver.insert(url, values);
	}

	/**
	 * SFP视屏子结点信息存入数据库
	 * @param pi
	 * @param sfpBeanList
	 */
	public void saveInitSFPChildVideoNodeToDB(ResDownloadBean pi, List<MCXmlSectionModel> sfpBeanList) {

		// A null or empty list writes nothing. Only the first element's video and screen URLs are
		// stored, and task-id, thumb and picture columns start empty.
		if (sfpBeanList != null && sfpBeanList.size() > 0) {
			Uri sfpDownloadInfoUrl = DBCommon.DownloadColumns.CONTENT_URI_SFPDOWNLOADINFO;
			ContentResolver resolver_sfp = mContext.getContentResolver();

			ContentValues values = new ContentValues();
			values.put("parentid", pi.getId());
			values.put("videourl", sfpBeanList.get(0).getVideoUrl());
			values.put("screenurl", sfpBeanList.get(0).getScreenUrl());
			values.put("xmlTaskId", "");
			values.put("courseId", pi.getCourseID());
			// The bean's currentCheck picks the resource address entry; an index outside the list
			// throws. The same entry supplies the cloud fields, filename, origin and the child's
			// sectionId.
			values.put("cloudPath", pi.getResourceAddress().get(pi.getCurrentCheck()).getCouldAddress().getCloudPath());
			values.put("cloudSiteCode", pi.getResourceAddress().get(pi.getCurrentCheck()).getCouldAddress().getCloudSiteCode());
			values.put("cloudUserName", pi.getResourceAddress().get(pi.getCurrentCheck()).getCouldAddress().getCloudUserName());
			values.put("courseName", pi.getTitle());
			values.put("subtitleTaskId", "");
			values.put("videoTaskId", "");
			values.put("screenTaskId", "");
			values.put("filename", pi.getResourceAddress().get(pi.getCurrentCheck()).getTitle());
			values.put("thumb", "");
			values.put("origin", pi.getResourceAddress().get(pi.getCurrentCheck()).getOrigin());
			values.put("file_pic", "");
			values.put("sectionId", pi.getResourceAddress().get(pi.getCurrentCheck()).getId());
			// Unlike the main table, no delete runs first, so calling this twice for the same
			// parent leaves two child rows.
			resolver_sfp.insert(sfpDownloadInfoUrl, values);
		}
	}

	/**
	 * 更改下载状态
	 * @param status
	 */
	public void updateStatusInDB(int status) {
		Uri url = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
		ContentResolver resolver = mContext.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("download_status", status);
		// Rewrites only download_status on rows matching this sectionId; if no row exists nothing
		// changes and no row is created.
		resolver.update(url, values, "sectionId=?", new String[] { String.valueOf(getSectionId()) });
	}

	/**
	 * 更改已下载大小和文件大小
	 */
	@Override
	public void updateDownloadSizeInDB() {
		Uri url = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
		ContentResolver resolver = mContext.getContentResolver();

		ContentValues values = new ContentValues();
		// Stores the current progress next to the total so stored rows can show a progress ratio.
		values.put("downloadSize", getDownloadSize());
		values.put("fileSize", fileSize);

		resolver.update(url, values, "sectionId=?", new String[] { String.valueOf(getSectionId()) });
	}

	/**
	 * Marks the row as fully downloaded by writing fileSize into both columns; with fileSize
	 * 5000000, downloadSize becomes 5000000 and the ratio reads 100%.
	 */
	public void updateDownloadSizeToFileSizeInDB() {
		Uri url = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
		ContentResolver resolver = mContext.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("downloadSize", fileSize);
		values.put("fileSize", fileSize);

		resolver.update(url, values, "sectionId=?", new String[] { String.valueOf(getSectionId()) });
	}

	/**
	 * 更新结点的文件信息
	 */
	public void updateVideoNodeInDB() {
		Uri url = DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO;
		ContentResolver resolver = mContext.getContentResolver();

		ContentValues values = new ContentValues();
		// SFP rows get the section name in the filename column; every other type gets the filename
		// field.
		if(getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE)){
			values.put("filename", getSectionName());
		}else{
			values.put("filename", filename);
		}
		// download_status is left untouched, so status changes still go through updateStatusInDB.
		values.put("localPath", localPath);
		values.put("type", getNodeType().value());
		values.put("fileSize", getFileSize());
		values.put("downloadSize", getDownloadSize());
		resolver.update(url, values, "sectionId=?", new String[] { String.valueOf(getSectionId()) });
	}

	@Override
	public void cancel() {

	}

	public void release() {
		// isDownloading is cleared only when a task is held; with no task the flag keeps its
		// value.
		if ( task != null ) {
			task.cancel(true);
			isDownloading = false;
		}
	}

	public void setChapter_seq(int chapter_seq) {
		this.chapter_seq = chapter_seq;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setCourseImageUrl(String courseImageUrl) {
		this.courseImageUrl = courseImageUrl;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setSection_seq(int section_seq) {
		this.section_seq = section_seq;
	}

	public int getChapter_seq() {
		return chapter_seq;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getResourceSection() {
		return resourceSection;
	}

	public void setResourceSection(String resourceSection) {
		this.resourceSection = resourceSection;
	}

	public int getSection_seq() {
		return section_seq;
	}

	public String getSfpInfo() {
		return sfpInfo;
	}

	public void setSfpInfo(String sfpInfo) {
		this.sfpInfo = sfpInfo;
	}

	public int getCurrentCheck() {
		return currentCheck;
	}

	public void setCurrentCheck(int currentCheck) {
		this.currentCheck = currentCheck;
	}
}
