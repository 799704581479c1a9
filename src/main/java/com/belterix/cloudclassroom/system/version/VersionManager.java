/*
 * Checks the server for a newer app version and drives the download of an APK with progress and
 * result handling. checkLastestVersion compares the installed versionName with the server's JSON
 * on a worker thread and, if the server is newer, messages VersionHandler, which shows a confirm
 * dialog. Its positive button opens a VersionUpdateDialog and starts the download through the
 * singleton VersionDownloadManager. Download callbacks arrive on pool threads, so they only update
 * byte counters and send messages; the handler then refreshes the percentage, opens the finished
 * APK or reports failure. dto must be set, by the check or a download* method, before startUpdate
 * runs.
 */
package com.belterix.cloudclassroom.system.version;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class VersionManager {
	/**
	 * Last version info parsed from the server or passed to a download* method; read by the
	 * dialogs and by startDownload.
	 */
	private VersionInfo dto;
	private Context context;
	private final static int ThreadSleep=20;
	private HttpUtil httpUtils;
	private VersionUpdateDialog vudialog;
	private final static int HAS_NEW_VERSION_APK =1;
	private final static int VIEW_STATE_DOWNLOADING =2;
	private final static int VIEW_STATE_DOWNLOAD_SUCCESS =3;
	private final static int VIEW_STATE_DOWNLOAD_FAIL =4;
	private VersionHandler versionHandler;
	private VersionDownloadInfo updateAPK;
	/**
	 * Byte total from the length probe: 0 until reported, negative if the server sent none.
	 */
	private long totalFileLength;
	/**
	 * Bytes written so far, summed from save callbacks on a pool thread and reset to 0 by each
	 * terminal download callback.
	 */
	private long downloadFileLength;
	private VersionDownloadManager mediaDownloadManager;
	private Thread thread;

	public VersionManager(Context context,HttpUtil httpUtils){
		this.context = context;
		this.httpUtils = httpUtils;
		versionHandler = new VersionHandler(this);
		mediaDownloadManager = VersionDownloadManager.getInstance(context);
	}

	/**
	 * Returns the installed versionName, or "" if the package lookup fails, in which case the
	 * check skips the server call.
	 */
	public String getLocalVersion(){
		String versionCode = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionCode = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * showIsLastToast decides whether the user sees a toast for "already latest" or for a network
	 * error; a found update always shows the confirm dialog.
	 */
	public void checkLastestVersion(final boolean showIsLastToast){
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String versionId = getLocalVersion();
					Thread.sleep(ThreadSleep);
					if(!TextUtils.isEmpty(versionId)) {
						if(isExistNewVersion(versionId)) {
							versionHandler.sendEmptyMessage(HAS_NEW_VERSION_APK);
							return;
						}
					}
				} catch (HttpException e) {
					e.printStackTrace();
					showCheckFailed(showIsLastToast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					showCheckFailed(showIsLastToast);
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(showIsLastToast){
					// Posted to versionHandler because this runnable executes on the worker
					// thread.
					versionHandler.post(new Runnable() {
						@Override
						public void run() {
							CToast.showException(context, R.string.islastversion);
						}
					});
				}
			}
		});
		thread.start();
	}

	public void interruptCheckVersion(){
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
	}

	private void showCheckFailed(boolean show){
		if(show){
			versionHandler.post(new Runnable() {
				@Override
				public void run() {
					CToast.showException(context, R.string.network_error);
				}
			});
		}
	}

	/**
	 * Compares dot-separated versions part by part, as Long where both parts parse, otherwise as
	 * strings; missing parts count as "0". E.g. "1.2" vs "1.10": 2 < 10 gives a negative result;
	 * "1.2" vs "1.2.0" gives 0; "1.2a" vs "1.2b" falls back to string order and is negative.
	 */
	private static int compareVersion(String a, String b){
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for(int i=0;i<Math.max(pa.length,pb.length);i++){
			String x = i<pa.length?pa[i].trim():"0", y = i<pb.length?pb[i].trim():"0";
			int c;
			try {
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if(c!=0) return c;
		}
		return 0;
	}
	
	
	/**
	 * True only when the JSON parses and the server version is greater than versionId; an empty
	 * response, a null parse or a syntax error give false, while HttpException and IOException
	 * pass to the caller. dto is replaced on every non-null parse, even when not newer.
	 */
	private boolean isExistNewVersion(String versionId) throws HttpException, IOException {
		String url = Const.SERVER+Const.UPDATE_URL;
		String json = httpUtils.httpGetForString(context,url);
		if(!TextUtils.isEmpty(json)){
			try {
	 			dto = new Gson().fromJson(json, VersionInfo.class);
	 			if(dto == null) return false;
	 			// A URL without an http or https scheme is treated as relative to Const.SERVER and
	 			// prefixed with it.
	 			if(dto.getUrl() != null && dto.getUrl().indexOf("http://") < 0 && dto.getUrl().indexOf("https://") < 0) dto.setUrl(Const.SERVER + dto.getUrl());
	 			// This fixed name becomes the local file stem, joined with the version in
	 			// startDownload.
	 			dto.setDownloadname("CloudClassRoomStudent");
	 			if(compareVersion(versionId, dto.getVersion())<0) return true;
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}	
		}
		return false;
	}
	

	/**
	 * Non-cancelable prompt; only the positive button goes on to the download.
	 */
	private void showIsloadDialog(){
		final CommonSubmitDialog dialog = new CommonSubmitDialog(this.context);
		dialog.setTitle(R.string.notice_msg);
		dialog.setMessage(context.getString(R.string.isdownload_lastestAPK)+"V"+dto.getVersion());
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startUpdate(R.string.downloading_lastestAPK);
			}
		});

		dialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void startUpdate(int resid){
		startUpdate(context.getString(resid));
	}
	private void startUpdate(String title){
		vudialog = new VersionUpdateDialog(context,title);
		vudialog.setInfoCode(dto.getVersion());
		vudialog.setIntroduce(dto.getInfo()+"\n\n"+dto.getTime());
		// Runs on every dismissal, including those from onDownloadSuccess and onDownloadFail,
		// passing the APK's URI to deleteTmpFile.
		vudialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(updateAPK!=null)
					FileUtils.deleteTmpFile(updateAPK.getUri());
			}
		});
		vudialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 1 is what VersionUpdateDialog sends from its cancel button: destroying the
				// manager stops outcome callbacks from the running task, and both the partial and
				// the finished file are removed.
				if(which == 1){
					if(mediaDownloadManager != null){
						mediaDownloadManager.destroy();
					}
					FileUtils.deleteFile(getUpdateAPKPath()+File.separator+dto.getDownloadname()+dto.getVersion()+ ".apk.tmp");
					FileUtils.deleteFile(getUpdateAPKPath()+File.separator+dto.getDownloadname()+dto.getVersion()+ ".apk");
				}
				
			}
		});
		vudialog.show();
		// vudialog is assigned before the download begins because the handler methods for
		// progress, success and failure use it.
		startDownload();
	}

	/**
	 * Skips the version check and the confirm prompt; the caller supplies the VersionInfo.
	 */
	public void downloadWps(VersionInfo dto){
		this.dto = dto;
		startUpdate(R.string.downloading_wps_office);
	}
	
	public void downloadUC(VersionInfo dto){
		this.dto = dto;
		startUpdate(R.string.downloading_uc);
	}

	public void downloadApks(VersionInfo dto){
		this.dto = dto;
		startUpdate(dto.getDownloadname());
	}
	
	/**
	 * Listeners are reassigned on each call because the manager's listener fields are shared by
	 * all its tasks. Id and file name are the download name plus version, e.g.
	 * "CloudClassRoomStudent2.1", to which the manager appends ".apk".
	 */
	private void startDownload(){
		totalFileLength = 0;
		updateAPK = new VersionDownloadInfo();
		updateAPK.setId(dto.getDownloadname()+dto.getVersion());
		updateAPK.setDownloadState(0);
		updateAPK.setFileName(dto.getDownloadname() + dto.getVersion());
		updateAPK.setSuffix("apk");
		updateAPK.setFilePath(getUpdateAPKPath());
		updateAPK.setUrl(StringUtil.getRightUrl(dto.getUrl()));
		mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {					
			@Override
			public void onFileDownloading(long fileTotalLength) {
				totalFileLength = fileTotalLength;
				
			}
		}).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {			
			@Override
			public boolean onFileSaving(long fileLength) {
				downloadFileLength += fileLength;
				versionHandler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
				return false;
			}
		}).setOnMediaDownloadListener(new VersionDownloadManager.OnMediaDownloadListener() {

			@Override
			public void onMediaDownloaded(VersionDownloadInfo vmInfo) {
				downloadFileLength = 0;
				versionHandler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
				
			}

			@Override
			public void onMediaAlreadyExist(VersionDownloadInfo vmInfo) {
				downloadFileLength = 0;
				versionHandler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
				
			}

			@Override
			public void onMediaDownloadFailed(VersionDownloadInfo vmInfo) {
				downloadFileLength = 0;
				versionHandler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_FAIL);				
			}			
		});
		mediaDownloadManager.download(updateAPK);
	}

	/**
	 * Percent is downloaded*100/total in integer division, e.g. 512000 of 2048000 bytes gives 25;
	 * multiplying first keeps the precision, and the guard avoids dividing by zero or by a
	 * negative unknown length.
	 */
	private void flushUpdateValue(){
		if(totalFileLength <= 0) return;
		long fileValue = downloadFileLength*100;
		int downloadValue = (int) (fileValue/totalFileLength);
		vudialog.updatePercent(downloadValue);
	}
	
	/**
	 * Dismissing first triggers the dismiss listener; then the file at updateAPK's URI is handed
	 * to FileOpeningHelper as an "apk".
	 */
	private void onDownloadSuccess(){
		vudialog.dismiss();
		CToast.showToast(context, R.string.downloadSuccess);
		FileOpeningHelper.OpenLocalFile(updateAPK.getUri(),"apk", context);
	}
	
	private void onDownloadFail(){
		vudialog.dismiss();
		CToast.showException(context, R.string.network_error);
		FileUtils.deleteTmpFile(updateAPK.getUri());
	}
	
	/**
	 * Returns a "/"-terminated directory under the SD card root, creating it when needed, or "" if
	 * FileUtils reports no SD card. Both branches give the same path; the first only skips mkdirs.
	 */
	private String getUpdateAPKPath(){
		String APKPath = "";
		try {
			FileUtils fileUtils = new FileUtils();
			File fileDir = new File(fileUtils.getSDCardRoot()+"cloudclassroom/stuApk");
			if (!FileUtils.isCardExist() && fileDir.exists()) {
				APKPath = fileUtils.getSDCardRoot()+"cloudclassroom/stuApk/";
			}
			else{
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				APKPath = fileUtils.getSDCardRoot()+"cloudclassroom/stuApk/";
			}
		} catch (FileUtils.NoSdcardException e) {
			e.printStackTrace();
		}
		return APKPath;
	}
	
	/**
	 * Runs the UI work for messages sent from the check thread and download threads, dispatching
	 * on msg.what to the matching VersionManager method; the owner comes from WeakHandler's
	 * getOwner.
	 */
	private static class VersionHandler extends WeakHandler<VersionManager>{

		public VersionHandler(VersionManager owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VersionManager vm = getOwner();
			switch (msg.what) {
			case HAS_NEW_VERSION_APK:
				vm.showIsloadDialog();
				break;
			case VIEW_STATE_DOWNLOADING:
				vm.flushUpdateValue();
				break;
			case VIEW_STATE_DOWNLOAD_SUCCESS:
				vm.onDownloadSuccess();
				break;
			case VIEW_STATE_DOWNLOAD_FAIL:
				vm.onDownloadFail();
				break;
			default:
				break;
			}
		}
		
	}

}
