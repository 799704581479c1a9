/*
 * Defines the app's storage locations and creates directories on demand. Most constants are paths
 * relative to FileUtils.getRoot(), but HOME_WORK_LIST_DIRECTORY already includes the root, because
 * it is computed when the class loads. Each build method joins the root to its path, creates any
 * missing directories with mkdirs, and returns the path with a trailing separator so callers can
 * append a file name.
 */
package com.belterix.cloudclassroom.utils;

import com.belterix.cloudclassroom.AppClassClient;

import java.io.File;

/**
 * 文件根目录管理前缀
 */
public class DirManager {
	/** 教学端投屏插件（旧） **/
	public static final String JC_FILE_PATH = "cloudclassroom/jc";

    /** 学生端缓存目录 **/
    public static final String STU_APK_DIR_PATH = "cloudclassroom/stuApk";
	/** 拍摄目录 **/
	public static final String CAMERA = "camera";
	/** 图片文件路径 **/
	public static final String IMAGES = "images";
	/** 联系人头像目录 **/
	public static final String PHOTOS = "photos";
	/** 作业查看附件目录 */
	public static final String HOME_WORK_LIST_DIRECTORY =FileUtils.getRoot() + "cloudclassroom/homeworkstu/";
	/** 文档word，excel转成这里的html显示 **/
	public static final String FILE_OFFICE_HTML = "cloudclassroom/temp/temp_html";
	/** 课堂拍摄 **/
	public static final String CAPTURE = "cloudclassroom/courseelement/stu" + File.separator
			+ "capture" + File.separator;

	/** 电子白板临时文件上传缓存、存储目录 **/
	public static final String BOARD_SAVE = "cloudclassroom/save";

	/** 白板文档存储路径 **/
	public static final String BLANKBOARD_DOCUMENT_SAVE = "cloudclassroom/blankboard/save";
	/** 白板文档缓存路径 **/
	public static final String BLANKBOARD_TEMP_UPLOAD = "cloudclassroom/blankboard/temp";
	/** 缓存根目录 **/
	public static final String TEMP = "cloudclassroom";
	/** 临时评测录音文件路径 **/
	public static final String COURSEELEMENT_TEMP_AUTH_STU = "cloudclassroom/courseelement/stu";
	/** 推送消息语音评测临时文件目录 **/
	public static final String AUDIOS = "audios";
	/** 电子白板截屏 **/
	public static final String CANVAS_SNAP = "cloudclassroom/canvassnap/";


	/** 拍照图片专用 */
	public static String buildImagePath() {
		// The result is the root followed by cloudclassroom/camera/. The directory is checked
		// first, so mkdirs runs only when the directory is missing.
		String user_docpath = FileUtils.getRoot() + TEMP + "/" + CAMERA + "/";
		File docpath = new File(user_docpath);
		if (!docpath.exists()) {
			docpath.mkdirs();
		}
		return user_docpath;
	}

	/** 联系人图片缓存目录 */
	public static String buildContactPhotoPath() {
		// The photo folder sits under images, so it is the root followed by
		// cloudclassroom/images/photos/.
		String filePath = FileUtils.getRoot() + TEMP + "/" + IMAGES
				+ "/" + PHOTOS + "/";
		File docpath = new File(filePath);
		if (!docpath.exists()) {
			docpath.mkdirs();
		}
		return filePath;
	}

	/** 视频录制文件 */
	public static String buildVideoRecordPath() {
		// Each user gets a subdirectory named by user id under CAPTURE, which keeps different
		// users' recordings apart.
		String userId = AppClassClient.getInstance().getUserInfo().getUserId();
		String user_docpath = FileUtils.getRoot() + CAPTURE + File.separator
				+ userId + File.separator;
		File docpath = new File(user_docpath);
		if (!docpath.exists()) {
			docpath.mkdirs();
		}
		return user_docpath;
	}

}
