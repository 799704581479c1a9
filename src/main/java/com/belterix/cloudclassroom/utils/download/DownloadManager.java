/*
 * Runs file downloads on a shared cached thread pool and tracks the running tasks by
 * course-element id in two maps, one for ordinary downloads and one for push downloads. Each start
 * method builds a DownloadFile only when its id is not yet tracked. It gives that task a listener
 * that drops the map entry on finish or error, then hands it to downloadExecute. Cancel and stop
 * methods flag tasks through setInterupt and setCancel. stopAll also shuts the pool down, and
 * downloadExecute replaces it on the next call.
 */
package com.belterix.cloudclassroom.utils.download;

import android.content.Context;
import android.util.Log;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.CourseElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class DownloadManager {

    private		ExecutorService					pool;
    /**
     * Keyed by element id; an entry leaves through the listener callbacks, removeThread,
     * cancel-free clearing in stopAll, or stopPushThreadAll for the push map.
     */
    private		Map<Long, DownloadFile>	threadMap;
    private		Map<Long, DownloadFile>	pushThreadMap;
    
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static DownloadManager instance;
    
    public static DownloadManager getInstance() {
    	if (instance == null) {
    		instance = new DownloadManager();
    	}
    	return instance;
    }
    
    private DownloadManager() {
    	threadMap = new HashMap<Long, DownloadFile>();
    	pushThreadMap = new HashMap<Long, DownloadFile>();
    	pool = Executors.newCachedThreadPool();
	}

    /**
     * 
     * @param context
     * @param element
     * @param id 区分该条信息是哪个view的
     */
    public void startDownload(final Context context, final CourseElement element, String id){
    	
        // For an id already tracked, the existing DownloadFile is submitted again instead of
        // building a new one, so its original listener and view id stay in effect.
        if(!threadMap.containsKey(element.getId())){
            final DownloadFile downloadFile = new DownloadFile(context, element, id);
            downloadFile.setOnDownloadListener(new DownloadFile.onDownloadListener(){
				@Override
				public void onFinished() {
					threadMap.remove(element.getId()); 
				}

				@Override
				public void onError() {
					threadMap.remove(element.getId());
				}
            });
            downloadExecute(downloadFile, element); 
            threadMap.put(element.getId(), downloadFile);
        }else{
        	downloadExecute(threadMap.get(element.getId()), element);
        }
        
    }
    
    public void startPushDownload(final Context context, final CourseElement element, String id, String url){
        if(!pushThreadMap.containsKey(element.getId())){
            final DownloadFile downloadFile;
            // A non-blank url selects the constructor taking an explicit url; a null or blank url
            // falls back to the element-based constructor.
            if (StringUtils.isNotBlank(url)) {
				downloadFile = new DownloadFile(context, element, id, url);
			} else {
				downloadFile = new DownloadFile(context, element, id);
			}
            downloadFile.setOnDownloadListener(new DownloadFile.onDownloadListener(){
				@Override
				public void onFinished() {
					pushThreadMap.remove(element.getId()); 
				}

				@Override
				public void onError() {
					pushThreadMap.remove(element.getId());
				}
            });
            downloadExecute(downloadFile, element);
            pushThreadMap.put(element.getId(), downloadFile);
        }else{
        	downloadExecute(pushThreadMap.get(element.getId()), element);
        }
    }
    
    public void startDownload(final Context context, final DownloadInfo element, String id){
    	
        if(!threadMap.containsKey(element.getId())){
            final DownloadFile downloadFile = new DownloadFile(context, element, id);
            downloadFile.setOnDownloadListener(new DownloadFile.onDownloadListener(){
				@Override
				public void onFinished() {
					threadMap.remove(element.getId()); 
				}

				@Override
				public void onError() {
					threadMap.remove(element.getId());
				}
            });
            // Passing null skips the server-build state check in downloadExecute, so this task is
            // always submitted; unlike the CourseElement overload, an id already tracked is simply
            // ignored.
            downloadExecute(downloadFile, null); 
            threadMap.put(element.getId(), downloadFile);
        }
    }
    
    public void removeThread(long id) {
    	threadMap.remove(id);
    }
    
    public void cancelThread(long id) {
    	if (threadMap.containsKey(id)) {
    		DownloadFile downloadFile = threadMap.get(id);
    		// Only flags the task; the map entry is not removed here.
    		downloadFile.setInterupt(true);
    		downloadFile.setCancel(true);
    	}
    }
    
    public void stopAll() { 
    	Log.e("deva", "shutdown");
    	threadMap.clear();
    	pushThreadMap.clear();
    	// shutdownNow interrupts running workers; the next downloadExecute sees isShutdown and
    	// creates a fresh pool.
    	pool.shutdownNow();
    }
    
    public void stopPushThreadAll() {
    	Iterator<Long> ite = pushThreadMap.keySet().iterator();
    	while (ite.hasNext()) {
    		Long key = ite.next();
    		DownloadFile downloadFile = pushThreadMap.get(key);
    		downloadFile.setInterupt(true);
    		downloadFile.setCancel(true);
    	}
    	// Cleared after every task is flagged, so a later startPushDownload for the same id builds
    	// a new DownloadFile.
    	pushThreadMap.clear();
    }
    
    /**
     * 下载任务控制
     * @param downloadFile 元素下载的最小单位
     */
    public void downloadExecute(final DownloadFile downloadFile, final CourseElement courseElement){
        if(pool.isShutdown()){
            pool = Executors.newCachedThreadPool();
        }
        try {
        	// On the server build, a task tied to an element is submitted only when the element's
        	// state equals COMPLETE, after setDownloadUrl takes the URL from that element; any
        	// other state submits nothing.
        	if (AppClassClient.IS_SERVER_VERSION && courseElement != null) {
        		if(courseElement.getDownloadStateInfo().getState() == DownloadState.COMPLETE.getStateCode()){
        			downloadFile.setDownloadUrl(courseElement);
        			pool.submit(downloadFile);
        		}
        	}else {
        		pool.submit(downloadFile);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * The listeners read this field when they fire, so after a replacement they remove entries
	 * from the new map.
	 */
	public void setThreadMap(Map<Long, DownloadFile> threadMap) {
		this.threadMap = threadMap;
	}

	public Map<Long, DownloadFile> getThreadMap() {
		return threadMap;
	}
}
