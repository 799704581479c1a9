/*
 * Routes a course element to a viewer chosen from the type code FileTypeFilter gives it, and holds
 * static helpers for the local files those viewers read. Local files sit under the FileUtils SD
 * root in "cloudclassroom/courseelement/stu" and are named by element id, not by name. The
 * extension comes from either the raw type or getTransFileType, which maps non-standard video to
 * mp4 and WMA to mp3 once a transPath is set. The other helpers check whether files exist, fall
 * back to a WPS download, and pick annex icons.
 */
package com.belterix.cloudclassroom.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Annex;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.dialog.AudioDialog;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.fragment.FlashFragment;
import com.belterix.cloudclassroom.fragment.FragmentNavController;
import com.belterix.cloudclassroom.fragment.PDFNewFragment;
import com.belterix.cloudclassroom.fragment.SimplePhotoshowFragment;
import com.belterix.cloudclassroom.system.version.VersionInfo;
import com.belterix.cloudclassroom.system.version.VersionManager;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.MIMEDictionary;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class FileOpeningHelper {

	private static Activity context;
	/**
	 * Held weakly, so get() returns null once the activity has been collected;
	 * openFileActionAccordingTypeCode reads it on every call.
	 */
	private static WeakReference<Activity> contextRef;
	private FileOpeningHelper(){
		
	}
	
	private static FileOpeningHelper singleton;
	/**
	 * A single shared instance. Each call replaces the weakly held activity with the given one, so
	 * cases 2, 5 and the default branch use the activity from the most recent getInstance call.
	 */
	public static FileOpeningHelper getInstance(Activity activity){
		
		if(singleton == null){
			singleton = new FileOpeningHelper();
		}
		contextRef = new WeakReference<Activity>(activity);
		return singleton;
	}
	
	public void openFileActionAccordingType(CourseElement file,BaseFragment baseFrag) {

		openFileActionAccordingTypeCode(FileTypeFilter.typeFilter(file.getType()), null, file,baseFrag);
	}

	/**
	 * The given type only picks the type code; null is still passed on, so paths and the document
	 * check use file.getType().
	 */
	public void openFileActionAccordingType(String type, CourseElement file,BaseFragment baseFrag) {

		openFileActionAccordingTypeCode(FileTypeFilter.typeFilter(type), null, file,baseFrag);
	}

	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_OFFICE = "office";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_FILE = "file";

	/**
	 * Handles code 0 as PDF, 1 as picture, 2 as video activity, 5 as audio dialog and 9 as flash;
	 * any other code goes to an external app. The type argument is read only in the default
	 * branch.
	 */
	public void openFileActionAccordingTypeCode(int typeCode,String type, CourseElement file, BaseFragment baseFrag) {
		
		String dirpath = null;
		Activity context = contextRef != null ? contextRef.get() : null;
		
		// A detached host fragment makes the call a no-op, before any storage lookup.
		if(baseFrag.getActivity() == null)return ;
		
		try {
			// The path ends with a separator, so an element with id 42 and type "pdf" resolves to
			// dirpath + "42.pdf". Without an SD card nothing opens.
			dirpath = new FileUtils().getSDCardRoot() + "cloudclassroom/courseelement/stu" + File.separator;
		} catch (FileUtils.NoSdcardException e) {
			e.printStackTrace();
			return ;
		}
		
		switch (typeCode) {

		case 0:
			PDFNewFragment PDFRead = new PDFNewFragment();

			Bundle args = new Bundle();
			// The PDF path always uses ".pdf", whatever file.getType() returns.
			args.putString("url", dirpath + file.getId() + ".pdf");
			args.putString("attach_id", file.getId()+"");
			args.putInt("mode", 1);
			args.putSerializable("element", file);
			PDFRead.setArguments(args);

			baseFrag.isSynchronized = true;

			FragmentNavController fh1 = new FragmentNavController("courseElement");
			fh1.addChildFragment(baseFrag, PDFRead, R.id.fragment_container);

			((LauncherActivity) baseFrag.getActivity()).setCurrentFragment(PDFRead);

			break;
		case 1:
			// Pictures use the raw type as extension, not getTransFileType.
			String filepath = dirpath + file.getId() + "." + file.getType();
			SimplePhotoshowFragment fragment = new SimplePhotoshowFragment();

			Bundle argument = new Bundle();
			argument.putString("filepath", filepath);
			argument.putString("type", file.getType());
			fragment.setArguments(argument);

			FragmentNavController fh2 = new FragmentNavController("courseElement");
			fh2.addChildFragment(baseFrag, fragment, R.id.fragment_container);

			break;
		case 2:

			Intent intent = new Intent();
			Bundle b = new Bundle();
			
			String realPlayUrl = file.getPlayUrl();
			String localVideoFilepath = "file://"+dirpath+file.getId()+"."+ (isFileTransDownload(file)?"mp4":file.getType());
			// The element is serialized into the extras while its play URL points at the local
			// file; the remote URL is put back only after startActivity returns.
			file.setPlayUrl(localVideoFilepath);
			b.putSerializable("CourseElement", file);
			intent.putExtras(b);
			intent.setClass(context, ContainFragment.class);
			context.startActivity(intent);
			
			file.setPlayUrl(realPlayUrl);//避免CourseElement传递到其他地方还用本地地址

			break;
		case 5:
			// With a transPath, a "wma" element resolves to the MP3 type, so the dialog plays the
			// transcoded copy.
			String type2 = getTransFileType(file);
			AudioDialog dialog = new AudioDialog(context, R.style.Updatedialog, dirpath+file.getId()+"."+type2);
			dialog.show();
			break;
		case 9:
			String flashFilepath = "file://" + dirpath+file.getId()+"."+ file.getType();
			FlashFragment flashFragment = new FlashFragment();
			Bundle flashArgument = new Bundle();
			flashArgument.putString("url", flashFilepath);
			flashFragment.setArguments(flashArgument);
			
			baseFrag.isSynchronized = true;

			FragmentNavController fh3 = new FragmentNavController("courseElement");
			fh3.addChildFragment(baseFrag, flashFragment, R.id.fragment_container);
			
			break;
		default:
			// s takes the explicit type when given, otherwise the element's type, lowercased. It
			// only decides whether a missing viewer app triggers the WPS prompt.
			String s = type != null ? type.toLowerCase()
					: file.getType().toLowerCase();
			String typeStr = getTransFileType(file);
			// Uses the transcoded extension, matching the name isCourseExist checks.
			String fileName = dirpath+file.getId() + "." + typeStr;
			
			try {
				FileUtils.openFile(fileName, context);
				
				// Cleared only when FileUtils.openFile returns without throwing.
				Const.isLauncherActivityOnReSume = false;
				
			} catch (FileNotFoundException e) {
				CToast.showWarning(context, R.string.ex_file_not_found); 
			} catch (ActivityNotFoundException e) {
				// Only document types lead to a WPS install. A missing file shows the not-found
				// warning instead and never reaches this check.
				if (isDocument(s)) {
					CToast.showToast(context, R.string.title_install_wps);
					installWPS(baseFrag.getActivity());
				} else {
					CToast.showToast(context, R.string.ex_file_not_open);
				}
			}
			break;
		}

	}

	/**
	 * Checks "<external storage>/cloudclassroom/jc/<id>.pdf"; a null id gives the name "null.pdf".
	 */
	public static boolean isJcExist(Long resourceId) {
		return new File(getJCPath(), resourceId + ".pdf").exists();
	}

	/**
	 * Built from Environment's external storage directory rather than FileUtils, with a trailing
	 * separator.
	 */
	public static String getJCPath() {
		String dirpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "cloudclassroom/jc"
				+ File.separator;
		return dirpath;
	}

	/**
	 * Only when no package with that name is installed does this build a fixed VersionInfo and
	 * start downloading wps.apk from Const.SERVER. If the package is found it does nothing.
	 */
	private void installWPS(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(
					"cn.wps.moffice_eng", 0);
		} catch (PackageManager.NameNotFoundException e) {
			VersionManager vm = new VersionManager(activity,
					HttpUtil.getInstance());
			VersionInfo info = new VersionInfo();
			info.setInfo("1.0.0");
			info.setDownloadname("wps");
			info.setTime(StringUtil.getCurrentTimeStamp());
			info.setVersion("1.0.0");
			info.setUrl(Const.SERVER + "/download/wps.apk");
			vm.downloadWps(info);
		}
	}

	/**
	 * Type codes 3, 4 and 8 count as documents; typeFilter runs up to three times on the same
	 * string.
	 */
	private boolean isDocument(String type) {
		return FileTypeFilter.typeFilter(type) == 3
				|| FileTypeFilter.typeFilter(type) == 4
				|| FileTypeFilter.typeFilter(type) == 8;
	}

	
	/**
	 * Sends a VIEW intent with a file Uri and the MIME type looked up for filetype. NEW_TASK lets
	 * a non-activity context start it. Any exception ends in the cannot-open toast.
	 */
	public static void OpenLocalFile(String filePath, String filetype, Context context) {
		try {
			Intent intentG = new Intent("android.intent.action.VIEW");
			intentG.addCategory("android.intent.category.DEFAULT");
			intentG.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uriG = Uri.fromFile(new File(filePath));
			intentG.setDataAndType(uriG,
					MIMEDictionary.getInstance().getMIMEType(filetype));
			context.startActivity(intentG);
		} catch (Exception e) {
			CToast.showToast(context, R.string.ex_file_not_open);
			e.printStackTrace();
		}
	}



	/**
	 * Looks for "<external storage>/cloudclassroom/courseelement/stu/<id>.<trans type>". Any
	 * exception, such as a null type, yields false.
	 */
	public static boolean isCourseExist(CourseElement element) {
		boolean exists = false;
		try {
			String dirpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "cloudclassroom/courseelement/stu"
					+ File.separator;
			String type = getTransFileType(element);
			String filename = element.getId() + "." + type;
			File f = new File(dirpath + filename);
			exists = f.exists();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return exists;
	}
	
	/**
	 * 获取文件真实类型(例各种视频格式本地文件全映射为mp4后缀)
	 */
	public static String getTransFileType(CourseElement element){
		String type = element.getType();
		String transPath = element.getTransPath();
		return getTransFileType(type, transPath);
	}
	
	/**
	 * 获取文件真实类型(例各种视频格式本地文件全映射为mp4后缀)
	 */
	public static String getTransFileType(String type, String transPath){
		
		// Only the text after the last dot is kept, so "lesson.avi" becomes "avi" and "a.b.wmv"
		// becomes "wmv".
		if(type.indexOf(".")>-1){
			type = type.substring(type.lastIndexOf(".") + 1);
		}
		// Remapping needs a non-empty transPath: ("flv", "/t") gives the MP4 type, ("flv", "")
		// stays "flv", and ("wma", "/t") gives the MP3 type.
		if(!StringUtil.isEmpty(transPath)){
			if(isOtherVideo(type)){
				type = FileTypeFilter.FileType.MP4.getType();
			} else if(isOtherAudio(type)){
				type = FileTypeFilter.FileType.MP3.getType();
			}
		}
		
		return type;
	}
	
	
	public static boolean isFileTransDownload(String type, String transPath){
		
		if(type.indexOf(".")>-1){
			type = type.substring(type.lastIndexOf(".") + 1);
		}
		
		// Follows the same rule as getTransFileType's remapping, so true here means the local file
		// carries the mapped extension.
		return (isOtherVideo(type) || isOtherAudio(type))  && !StringUtil.isEmpty(transPath);
	}
	
	public static boolean isFileTransDownload(CourseElement element){
		String type = element.getType();
		String transPath = element.getTransPath();
		return isFileTransDownload(type, transPath);
	}
	
	/**
	 * 判断文件转码失败
	 */
	public static boolean isFileTransFail(CourseElement element){
		String type = element.getType();
		String transPath = element.getTransPath();
		return isFileTransFail(type,transPath);
	}
	
	/**
	 * 判断文件转码失败
	 */
	public static boolean isFileTransFail(String type, String transPath){
		
		if(type.indexOf(".")>-1){
			type = type.substring(type.lastIndexOf(".") + 1);
		}
		// For a non-standard type exactly one of this and isFileTransDownload is true, depending
		// on transPath; for other types both are false.
		return (isOtherAudio(type) || isOtherVideo(type)) && StringUtil.isEmpty(transPath);
	}
	/**
	 * 非标准音频格式校验
	 */
	private static boolean isOtherAudio(String type) {
		// WMA is the only audio format counted as non-standard.
		return FileTypeFilter.FileType.WMA.check(type);
	}
	/**
	 * 非标准视频格式校验
	 */
	private static boolean isOtherVideo(String type) {
		return FileTypeFilter.FileType.WMV.check(type) || FileTypeFilter.FileType.AVI.check(type) || FileTypeFilter.FileType.FLV.check(type)
				|| FileTypeFilter.FileType.RMVB.check(type) || FileTypeFilter.FileType.F4V.check(type);
	}
	
	public static boolean isVideo(String type) {
		// Unlike the checks above, the type is not cut at a dot first.
		return isOtherVideo(type) || FileTypeFilter.FileType.MP4.check(type) || FileTypeFilter.FileType.MOV.check(type);
	}
	
	/**
	 * Starts from the generic file icon and keeps it for null, unknown or differently cased file
	 * types. Office annexes pick an icon by suffix, ignoring case; an unlisted suffix such as
	 * "txt" keeps the generic icon.
	 */
	public static int getFileTypeResource(Annex annex) {
		int i = R.drawable.elements_file;
		if (TYPE_IMAGE.equals(annex.getFileType())) {
			i = R.drawable.elements_pic;
		} else if (TYPE_AUDIO.equals(annex.getFileType())) {
			i = R.drawable.elements_audio;
		} else if (TYPE_OFFICE.equals(annex.getFileType())) {
			if ("pptx".equalsIgnoreCase(annex.getSuffix()) || "ppt".equalsIgnoreCase(annex.getSuffix())) {
				i = R.drawable.elements_ppt;
			} else if ("xls".equalsIgnoreCase(annex.getSuffix()) || "xlsx".equalsIgnoreCase(annex.getSuffix())) {
				i = R.drawable.elements_xls;
			} else if ("pdf".equalsIgnoreCase(annex.getSuffix())) {
				i = R.drawable.elements_pdf;
			} else if ("doc".equalsIgnoreCase(annex.getSuffix()) || "docx".equalsIgnoreCase(annex.getSuffix())) {
				i = R.drawable.elements_doc;
			}
		} else if (TYPE_VIDEO.equals(annex.getFileType())) {
			i = R.drawable.elements_video;
		} else if (TYPE_FILE.equals(annex.getFileType())) {
			i = R.drawable.elements_file;
		}

		return i;
	}
	
}
