/*
 * Reports and clears cached files for a settings screen. initData lists five cache directories and
 * sums the sizes of their top-level files on the app executor, then posts the formatted total to
 * the main thread. The clear button opens a confirmation dialog; on confirm, top-level files in
 * each directory are deleted on the executor and the shown size is set at once. Subdirectories are
 * neither counted nor deleted.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述：系统设置
 * </p>
 * 
 */
public class SysSettingFragment extends BaseFragment {

	private TextView tvCacheSize;
	private TextView tvClear;
	
	private View view;
	
	/**
	 * Filled by initData and read by both the size count and the clear action.
	 */
	private List<String> cachePaths = new ArrayList<String>();
	
	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_sys_setting, null, false);
		tvCacheSize = (TextView) view.findViewById(R.id.tv_cache_size);
		tvClear = (TextView) view.findViewById(R.id.tv_clear);
		
		initData();
		setListeners();
		
		return view;
	}
	
	private void initData(){
		cachePaths.add(DirManager.buildImagePath());
		cachePaths.add(FileUtils.getRoot() + "cloudclassroom/courseelement/stu");
		cachePaths.add(FileUtils.getRoot() + "cloudclassroom/jc");
		cachePaths.add(FileUtils.getRoot() + "cloudclassroom/stuApk");
		cachePaths.add(DirManager.buildContactPhotoPath());
		
		AppClassClient.getInstance().getExecutor()
				.execute(new Runnable(){

			@Override
			public void run() {
				long fileSize = 0;
				
				//统计目录缓存大小
				for(String path : cachePaths){
					File directory = new File(path);
					// If one file in a directory fails to read, that directory's whole sum is
					// dropped and counting moves on to the next path.
					try {
						fileSize += getDirSize(directory);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				final String size = formatFileSize(fileSize);
				
				// TextView updates must happen on the UI thread, so the result is posted to the
				// main looper.
				new Handler(Looper.getMainLooper())
						.post(new Runnable(){

							@Override
							public void run() {
								tvCacheSize.setText(size);
							}
							
						});
			}
			
		});
	}
	
	private void setListeners(){
		tvClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
				dialog.setTitle(R.string.notice_msg);
				dialog.setMessage(R.string.delete_cache_tips);
				dialog.setPositiveButton(R.string.sure)
						.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View view) {
								//清除缓存
								AppClassClient.getInstance().getExecutor()
											.execute(new Runnable(){

										@Override
										public void run() {
											//清除文件夹下缓存文件
											for(String path : cachePaths){
												File directory = new File(path);
												// Missing paths and plain files are skipped; only
												// files directly inside each directory are deleted.
												if(directory.exists() && directory.isDirectory()){
													for(File file : directory.listFiles()){
														if(file.isFile())
															deleteFile(file);
													}
												}
											}
										}
										
									});
								
								// Set right away on the UI thread, without waiting for the
								// background deletion to finish.
								tvCacheSize.setText("0 B");
								dialog.dismiss();
							}
						});
				dialog.setNegativeButton(R.string.cancel)
						.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
							
						});
				
				dialog.show();
			}
			
		});
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	//计算文件夹大小
	private long getDirSize(File dir) throws IOException{
		long size = 0;
		File flist[] = dir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; that counts
		// as zero bytes.
		if (flist == null) {
			size = 0;
		} else {  
	        for (int i = 0; i < flist.length; i++) {  
	            //跳过子文件夹
	            if (!flist[i].isDirectory()) 
	                size = size + getFileSize(flist[i]);
	        }  
		}
			
		return size;
	}
	
	//计算文件大小
	private long getFileSize(File file) throws IOException
    {
        long size = 0;
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file);
            // On a freshly opened stream, available() gives the bytes readable from the start,
            // used here as the file size.
            size = fis.available();
            fis.close();
        }
        
        return size;
    }
	
	private void deleteFile(File file){
		if(file != null && file.exists()){
			file.delete();
		}
	}
	
	//格式化文件大小
	private String formatFileSize(long fileSize){
		// Example: 512 gives "512 B", 1536 gives 1536/1024.0 = 1.5 and "1.5 KB", and 3221225472
		// gives "3.00 GB"; KB and MB use one decimal, GB two.
		String size = "0 B";
		DecimalFormat df;
		if(fileSize == 0){
			size = "0 B";
		}
		else if(fileSize < 1024){
			size = fileSize + " B";
		}else if(fileSize < 1024*1024){
			df = new DecimalFormat("#.0");
			size = df.format(fileSize/1024.0) + " KB";
		}else if(fileSize < 1024*1024*1024){
			df = new DecimalFormat("#.0");
			size = df.format(fileSize/(1024.0*1024.0)) + " MB";
		}else{
			df = new DecimalFormat("#.00");
			size = df.format(fileSize/(1024.0*1024.0*1024.0)) + " GB";
		}
		
		return size;
	}

}
