/*
 * Opens a course element when its file is already on local storage, and otherwise starts or
 * toggles its download. HTML elements skip the storage check and go straight to FileOpeningHelper.
 * Other types either open, toggle an unfinished task, or start a new DownloadManager task. Both
 * the open and the new-task paths use the handler from setHandler, so set it before opening.
 */
package com.belterix.cloudclassroom.system;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

public class FileDownloadUtil {

	private LauncherActivity base_act;
	private BaseFragment basefrag;
	private Handler downHandler;
	public FileDownloadUtil(LauncherActivity base_act, BaseFragment basefragment) {
		this.base_act = base_act;
		this.basefrag = basefragment; 
	}
	
	/**
	 * Returns this so it can be chained onto the constructor.
	 */
	public FileDownloadUtil setHandler(Handler downHandler){
		
		this.downHandler = downHandler;
		return this;
	}
	
	public void openFileOrDownload(View btnView, CourseElement element){
		
		openFileOrDownload(btnView,element,null);
		
	}
	
	/**
	 * btnView must contain a pb_fileprogress ProgressBar. When no file exists yet, its tag must be
	 * an Integer, which becomes the task flag.
	 */
	public void openFileOrDownload(View btnView, CourseElement element, Subject subject){
		
		if(element.getType().equals("html")){
			FileOpeningHelper.getInstance(base_act).openFileActionAccordingType(element,basefrag);
			return ;
		}
		
		String fileName = element.getName()+ "." + element.getType();
		String dir = "cloudclassroom/courseelement/stu";
		ProgressBar download_pb= (ProgressBar) btnView.findViewById(R.id.pb_fileprogress);

		FileUtils fu = null ;
		try {
			fu = new FileUtils();
		} catch (FileUtils.NoSdcardException e) {
			e.printStackTrace();
			return ;
		}
		// A file counts as present under either the replaceChars form of name.type or the raw
		// name.type.
		if(fu.isFileExist(FileUtils.replaceChars(fileName), dir)||fu.isFileExist(fileName, dir)){ //判断文件是否存在
			DownloadManager.DownloadTask downing = DownloadManager.exist(element);
			// A present file is still treated as partial while a task for the element exists and
			// the file length differs from the element size. The click then flips that task
			// between paused and running instead of opening it.
			if(downing!=null&&(element.getSize()!=fu.getFile(FileUtils.replaceChars(fileName), dir).length())){
				download_pb.setVisibility(View.VISIBLE);
				download_pb.setProgress(downing.getProgress());
				if(downing.isPaused()){
					downing.continueDownload();
				}else{
					downing.setPaused();
				}
			} else {
				FileOpeningHelper.getInstance(base_act).openFileActionAccordingType(element,basefrag);
				
				downHandler.sendEmptyMessage(1);
			}
		}else{
			download_pb.setVisibility(View.VISIBLE);
			String url = DownloadUtil.buildDownloadUrl(element.getId());
			DownloadManager.DownloadTask task = DownloadManager.obtainTask();
			task.setCourseElement(element).setFlag((Integer)btnView.getTag()).setHandler(downHandler)
			.setParams(null).setUrl(url).setSubject(subject)
			.setSavingDir("cloudclassroom/courseelement/stu")
			.execute();
		}
	}

}
