/*
 * Builds download URLs and tokens and sends the broadcast intents that DownloadReceiverHelper
 * listens for. Each broadcast carries the row id in the view_id extra, and progress updates also
 * carry a progress extra. A URL comes either from the server resource endpoint with a daily MD5
 * token, or from a VFS base joined to a relative path. buildCDNDownladUrl chooses between them for
 * each course element.
 */
package com.belterix.cloudclassroom.utils.download;

import android.content.Context;
import android.content.Intent;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.DateUtils;
import com.belterix.cloudclassroom.utils.MD5;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.Date;

public class DownloadUtil {
	
	/**
	 * 下载广播常量
	 */
	public static final String UPDATEGRESS = "updateprogress";
	
	public static final String ENDED = "ended";
	
	public static final String EXCEPTION = "exception";
	
	public static final String SDCARD_EXCEPTION = "sdcard_exception";
	
	public static final String CANCEL = "cancel";
	
	/**
	 * A null context makes this a no-op.
	 */
	public static void sendUpdateBroadCast(Context context,int progress, String id){
        if(context!=null){
            Intent it = new Intent(UPDATEGRESS);
            it.putExtra("progress", progress);
            it.putExtra("view_id", id);
            context.sendBroadcast(it);
        }
	}
	
    public static void sendEndBroadCast(Context context, String id){
        if(context != null){
            Intent it = new Intent(ENDED);
            it.putExtra("view_id", id);
            context.sendBroadcast(it);
        }
    }
    
    public static void sendExceptionBroadCast(Context context, String id){
        if(context != null){
            Intent it = new Intent(EXCEPTION);
            it.putExtra("view_id", id);
            context.sendBroadcast(it);
        }
    }
    
    public static void sendCancelBroadCast(Context context, String id){
        Intent it = new Intent(CANCEL);
        it.putExtra("view_id", id);
        context.sendBroadcast(it);
    }
	
    public static void sendFileNotExceptionBroadCast(Context context, String id){
        if(context != null){
            Intent it = new Intent(SDCARD_EXCEPTION);
            it.putExtra("view_id", id);
            context.sendBroadcast(it);
        }
    }
    public static String buildDownloadUrl(String downloadId) {
        StringBuilder sb = new StringBuilder();
        // Shape is SERVER + "/resource/" + id + "/download?token=" + token; the token string
        // brings its own timestamp and random parameters, so id 42 yields
        // ".../resource/42/download?token=HASH&timestamp=DAY&random=100110".
        return sb.append(Const.SERVER).append("/resource/")
                .append(downloadId).append("/download?token=")
                .append(buildDownloadToken(downloadId)).toString();
    }
    public static String buildDownloadUrl(long downloadId){
        return buildDownloadUrl(String.valueOf(downloadId));
    
    }
    public static String buildDownloadVServerUrl(String id) {
        
        StringBuilder sb = new StringBuilder();
        // Joined with a single "/" whatever the base ends with, unlike buildVfsDownloadUrlIfNeed.
        return sb.append(StringUtil.getRightUrl(AppClassClient.getInstance().
                getUserInfo().getConfigs().getVsfurl())).append("/").append(id).toString();
    }
    
    // vfsurl + /source
    public static String formatDownloadUrl(String filePath) {
    	StringBuilder sb = new StringBuilder();
    	return sb.append(StringUtil.getRightUrl(AppClassClient.getInstance().
                                                getUserInfo().getConfigs().getVsfurl())).append("/").append(filePath).toString();
    }
    
    public static String buildDownloadToken(String downloadId) {
        //加密方式： MD5(random+downloadId+timestamp+salt)
        String random = "100110";
        // Day granularity from the device clock, so the token for one id changes when the local
        // date changes.
        String timestamp = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();
        sb.append(random).append(downloadId).append(timestamp).append("<DOWNLOAD_TOKEN_SALT>");
        // The hash is the uppercased MD5 of random + id + day + salt; the day and random values
        // follow as extra query parameters.
        sb = new StringBuilder(MD5.getMD5Str(sb.toString()).toUpperCase());
        sb.append("&timestamp=").append(timestamp);
        sb.append("&random=").append(random);
        return sb.toString();
    }
    
    public static String buildDownloadToken(long downloadId) {
    	return buildDownloadToken(String.valueOf(downloadId));
    }
    
    public static String buildCDNDownladUrl(CourseElement courseElement) {
		String url;
		String cdnServerUrl = AppClassClient.getInstance().getUserInfo().getVfsUrl();
		
		// With a VFS base and a source, the source is joined to the base. Otherwise transcoded or
		// referenced files use transPath with the same base, which stays unchanged if the base is
		// empty. All other elements use the server resource URL by id.
		if (StringUtil.isNotEmpty(cdnServerUrl) && StringUtil.isNotEmpty(courseElement.getSource())) {
			url = DownloadUtil.buildVfsDownloadUrlIfNeed(cdnServerUrl, courseElement.getSource());
		} else {
			// 引用文件和转码文件
		    if (FileOpeningHelper.isFileTransDownload(courseElement)) {
		    	url = DownloadUtil.buildVfsDownloadUrlIfNeed(cdnServerUrl, courseElement.getTransPath());
		    } else {
		    	url = DownloadUtil.buildDownloadUrl(courseElement.getId());
		    }
		}
		return url;
    }
    
    public static String buildVfsDownloadUrlIfNeed(String path) {
	    // Server builds take the base from the configs vsfurl, others from the user info vfs url.
	    if (AppClassClient.IS_SERVER_VERSION) {
	        String vfsUrl = AppClassClient.getInstance().getUserInfo().getConfigs().getVsfurl();
	        return buildVfsDownloadUrlIfNeed(vfsUrl, path);
	    } else {
	    	String vfsUrl = AppClassClient.getInstance().getUserInfo().getVfsUrl();
	        return buildVfsDownloadUrlIfNeed(vfsUrl, path);
	    }
	}
    
    public static String buildVfsDownloadUrlIfNeed(String vfsUrl, String path) {
	    // Returns path unchanged when either value is empty or the path is already an http or
	    // https URL.
	    if(!StringUtil.isEmpty(vfsUrl) && !StringUtil.isEmpty(path) && !path.startsWith("http://") && !path.startsWith("https://")) {
	        vfsUrl = StringUtil.getRightUrl(vfsUrl);
	        // After getRightUrl, a base "base" with path "doc/a.pdf" gives "base/doc/a.pdf", and
	        // path "/doc/a.pdf" gives the same by plain concatenation.
	        if (vfsUrl.endsWith("/") || path.startsWith("/")) {
				path = vfsUrl + path;
			} else {
				path = vfsUrl + "/" + path;
			}
	    }
	    return path;
	}
}
