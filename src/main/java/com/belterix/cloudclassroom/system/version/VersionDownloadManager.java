/*
 * Downloads a file described by a VersionDownloadInfo over HTTP on a five-thread pool and writes
 * it to external storage through FileUtils. download first fixes the file name and local URI on
 * the info object, then queues a Task. The Task's run makes one request to learn the content
 * length and a second to stream the body into persistFileToSdCard. The listener fields and the
 * HttpClient field are shared by every task of the single instance. Outcome callbacks fire on pool
 * threads and are skipped once destroy has cleared the pool.
 */
package com.belterix.cloudclassroom.system.version;

import android.content.Context;
import android.text.TextUtils;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionDownloadManager{
	/**
	 * Sole instance, created lazily by getInstance; the Context passed in is not kept.
	 */
	private static VersionDownloadManager mediaDownloadManager;
	private ExecutorService pool;
	private HttpClient httpClient;
	private OnMediaDownloadListener onMediaDownloadListener;
	private FileUtils fileUtils;
	private FileUtils.OnFileDownloadListener onFileDownloadListener;
	private FileUtils.OnFileSaveListener onFileSaveListener;

	public static interface OnMediaDownloadListener{
		public void onMediaDownloaded(VersionDownloadInfo vmInfo);
        public void onMediaDownloadFailed(VersionDownloadInfo vmInfo);
        public void onMediaAlreadyExist(VersionDownloadInfo vmInfo);
	}

	/**
	 * If FileUtils throws NoSdcardException, fileUtils stays null and every later Task reports
	 * failure at once instead of downloading.
	 */
	private VersionDownloadManager(Context context){
		pool = Executors.newFixedThreadPool(5);
		try {
			fileUtils = new FileUtils();
		} catch (FileUtils.NoSdcardException e) {
			e.printStackTrace();
		}
	}

	public static VersionDownloadManager getInstance(Context context){
		if (mediaDownloadManager == null) {
			mediaDownloadManager = new VersionDownloadManager(context);
		}
		return mediaDownloadManager;
	}

	/**
	 * getDownloadFile is called for its side effects: it sets the final file name and URI on
	 * vmInfo, which the Task constructor then reads, so it must run before the Task is built. A
	 * null pool, as left by destroy, is recreated here.
	 */
	public void download(VersionDownloadInfo vmInfo){
		getDownloadFile(vmInfo);
		if(pool == null){
			pool = Executors.newFixedThreadPool(5);
		}
		pool.submit(new Task(vmInfo));
	}

	private File getDownloadFile(VersionDownloadInfo vmInfo){
		String currentFileSavePath = vmInfo.getFilePath();
		String currentFileSaveName = vmInfo.getFileName();
		if(TextUtils.isEmpty(currentFileSaveName)) {
			currentFileSaveName = vmInfo.getId();
		}
		// Appends the suffix only if the name lacks it anywhere, e.g. "CloudClassRoomStudent2.1"
		// with suffix "apk" becomes "CloudClassRoomStudent2.1.apk".
		if (!currentFileSaveName.contains(vmInfo.suffix)) {
			currentFileSaveName = currentFileSaveName + "." + vmInfo.suffix;
		}
		vmInfo.setFileName(currentFileSaveName);
		// The path is joined without a separator, so getFilePath must end with one, as the
		// "/"-terminated path from VersionManager does.
		vmInfo.setUri(currentFileSavePath+vmInfo.getFileName());
		File file = new File(vmInfo.getUri());
		return file;
	}

	public void cancelDownload(int position) {
	}

	public void start() {

	}
	
	public boolean isStop() {
		return pool.isShutdown();
	}

	public void stop() {
		pool.shutdown();
	}

	/**
	 * Nulling the pool makes running tasks skip their outcome callbacks, which check pool != null;
	 * only the most recently assigned HttpClient is shut down here.
	 */
	public void destroy(){
		pool.shutdown();
		pool = null;
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	class Task implements Runnable{
		private String url;
		private String savePath;
		private String saveName;
		private VersionDownloadInfo vmInfo;
		private long totalLength;
		private long downloadedLength;

		public Task(VersionDownloadInfo vmInfo) {
			this(vmInfo.getUrl(), vmInfo.getFilePath(), vmInfo.getFileName());
			this.vmInfo = vmInfo;
		}

		/**
		 * Creates the save directory up front so the later write has a folder to go into.
		 */
		public Task(String _url, String _savePath, String _saveName){
			url = _url;
			savePath = _savePath;
			saveName = _saveName;
			File dir = new File(savePath);
			if (dir!=null&&!dir.exists()) {
				dir.mkdirs();
			}
		}

		@Override
		public void run(){
			// Without the storage helper nothing can be written, so the task reports failure
			// before any network call.
			if (fileUtils == null) {
				downloadFailed();
				return;
			}
			httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = null;
			HttpEntity entity = null;
			try {
				response = httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				downloadFailed();
			} catch (IOException e) {
				e.printStackTrace();
				downloadFailed();
			}
			// If the first request threw, failure has already been reported and the task ends
			// without a second attempt.
			if(response != null){
				// first request only reads the content length
				HttpEntity entityLength = response.getEntity();
				// getContentLength gives a negative value when the server sends no length; it is
				// passed on unchanged.
				totalLength = entityLength.getContentLength();
				if(onFileDownloadListener != null){
					onFileDownloadListener.onFileDownloading(totalLength);
				}
				// The length probe's connection is closed and a fresh client issues the real
				// request with the app's User-Agent; assigning it to httpClient lets destroy shut
				// it down mid-transfer.
				httpClient.getConnectionManager().shutdown();
				HttpClient client = new DefaultHttpClient();
				httpClient = client;
				HttpGet httpGet1 = new HttpGet(url);
				httpGet1.addHeader("User-Agent", AppClassClient.getUserAgent());
				response = null;
				try {
					response = client.execute(httpGet1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downloadFailed();
				}
				if(response != null){
					entity = response.getEntity();
					InputStream is = null;
					try {
						is = entity.getContent();
					} catch (IOException e) {
						e.printStackTrace();
						downloadFailed();
					}
					if(is != null){
						try {
							// Writes the body to savePath/saveName, handing onFileSaveListener
							// along; an IOException closes the connection, reports failure and
							// returns early.
							fileUtils.persistFileToSdCard(savePath, saveName, is, onFileSaveListener);
						} catch (IOException e) {
							e.printStackTrace();
							client.getConnectionManager().shutdown();
							downloadFailed();
							return;
						}
						// Success is reported only after the write returned without an exception.
						if(onMediaDownloadListener != null && pool != null){
							onMediaDownloadListener.onMediaDownloaded(vmInfo);
						}
					}
				}
				client.getConnectionManager().shutdown();
			}
		}

		/**
		 * Sends the failure callback with this task's info; like success, it is dropped after
		 * destroy has nulled the pool.
		 */
		private void downloadFailed() {	
			if(onMediaDownloadListener != null && pool != null){
				onMediaDownloadListener.onMediaDownloadFailed(vmInfo);
			}
		}
	}

	public void setOnMediaDownloadListener(OnMediaDownloadListener onMediaDownloadListener){
		this.onMediaDownloadListener = onMediaDownloadListener;
	}

	/**
	 * Returns this so the setters can be chained, as VersionManager does;
	 * setOnMediaDownloadListener returns void, so it has to come last in such a chain.
	 */
	public VersionDownloadManager setOnFileDownloadListener(FileUtils.OnFileDownloadListener onFileDownloadListener){
		this.onFileDownloadListener = onFileDownloadListener;
		return this;
	}

	public VersionDownloadManager setOnFileSaveListener(FileUtils.OnFileSaveListener onFileSaveListener){
		this.onFileSaveListener = onFileSaveListener;
		return this;
	}
}
