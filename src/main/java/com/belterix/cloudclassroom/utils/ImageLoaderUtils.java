/*
 * Collects shared Universal Image Loader option sets, plus helpers that build server URLs for user
 * avatars and homework files and start loading them into ImageViews. Each option set is a static
 * built once when the class loads and shared by every call. The avatar helpers draw a default head
 * first and let ImageLoader replace it, or show the default again on failure. clearUserAvatarCache
 * evicts a user's avatar URL from both caches so that the next load fetches it again.
 */
package com.belterix.cloudclassroom.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.displayer.GrayRoundedBitmapDisplayer;
import com.belterix.cloudclassroom.utils.displayer.RoundedBitmapDisplayer;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 
 * 通过ImageLoader显示图片工具类
 * 
 */
public class ImageLoaderUtils {
    
    /**
     * These three plain option sets have no placeholder or displayer; they turn off disk caching,
     * memory caching or both, and are handed out through the getters below.
     */
    private static DisplayImageOptions noAnyCacheOptions = new DisplayImageOptions.Builder()
                                                         .cacheOnDisk(false)
                                                         .cacheInMemory(false)
                                                         .build();
    
    private static DisplayImageOptions noDiskCacheOptions = new DisplayImageOptions.Builder()
                                                         .cacheOnDisk(false)
                                                         .cacheInMemory(true)
                                                         .build();

    private static DisplayImageOptions noMemoryCacheOptions = new DisplayImageOptions.Builder()
                                                         .cacheOnDisk(true)
                                                         .cacheInMemory(false)
                                                         .build();
    
    /**
     * Homework images are cached in both places and decoded as ARGB_8888, which keeps full colour
     * and alpha at 4 bytes per pixel, with a loading placeholder.
     */
    private static DisplayImageOptions homeworkImageCacheOptions = new DisplayImageOptions.Builder()
    													.cacheOnDisk(true)
    													.cacheInMemory(true)
    													.showImageOnLoading(R.drawable.pic_image_loading_normal)
    													.bitmapConfig(Bitmap.Config.ARGB_8888)
    													.build();
    
    /**
     * Avatars skip the disk cache and stay in memory only; RoundedBitmapDisplayer gets a radius of
     * 8, and a failed load shows the default head.
     */
    private static DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
                                                         .cacheOnDisk(false)
                                                         .cacheInMemory(true)
                                                         .displayer(new RoundedBitmapDisplayer(8f))
                                                         .showImageOnFail(R.drawable.icon_student_default_head)
                                                         .build();
    

/**
 * Uses the same caching as avatarOptions, but draws through GrayRoundedBitmapDisplayer and falls
 * back to the outline head icon.
 */
private static DisplayImageOptions avatarGaryOptions = new DisplayImageOptions.Builder()
                                                     .cacheOnDisk(false)
                                                     .cacheInMemory(true)
                                                     .displayer(new GrayRoundedBitmapDisplayer(8))
                                                     .showImageOnFail(R.drawable.icon_student_default_head_outline)
                                                     .build();
    
    public static DisplayImageOptions noAnyCacheOptions(){
        return noAnyCacheOptions;
    }
    
    public static DisplayImageOptions noDiskCacheOptions(){
        return noDiskCacheOptions;
    }
    
    public static DisplayImageOptions noMemoryCacheOptions(){
        return noMemoryCacheOptions;
    }

    public static void loadAvatar(String userId, ImageView imageView){
    	loadAvatar(userId, imageView, false);
    }
    /**
     * The URL is stored as the view's tag, and the matching default icon is set before the
     * request, so the view shows that icon rather than an earlier image while this one loads.
     */
    public static void loadAvatar(String userId,ImageView imageView,boolean isGray){
        String url = buildUserAvatarUrl(userId);
        imageView.setTag(url);
    	if(!isGray){
	        imageView.setImageResource(R.drawable.icon_student_default_head);
	        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    	}else{
    		imageView.setImageResource(R.drawable.icon_student_default_head_outline);
    		ImageLoader.getInstance().displayImage(url, imageView, avatarGaryOptions);
    	}
    }
    
    /**
     * The big variant shares avatarOptions, so it is rounded and memory-cached the same way as the
     * small one.
     */
    public static void loadBigAvatar(String userId,ImageView imageView){
        String url = buildUserBigAvatarUrl(userId);
        imageView.setTag(url);
        
        imageView.setImageResource(R.drawable.icon_student_default_head);
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    }

    
    public static void loadHomeworkImage(String id, ImageView imageView){
    	// DownloadUtil builds the URL for the id, and it is set as the tag before loading.
    	String url = DownloadUtil.buildDownloadUrl(id);
    	imageView.setTag(url);
    	
    	ImageLoader.getInstance().displayImage(
    			url, imageView, homeworkImageCacheOptions);
    }
    
    
    /**
     * 清除用户头像缓存
     * @param userId
     */
    public static void clearUserAvatarCache(String userId){
        // Only the small-avatar URL is evicted; the "&size=big" URL from buildUserBigAvatarUrl is
        // a different cache key and stays cached.
        String url = buildUserAvatarUrl(userId);
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    }
    
    public static String buildUserAvatarUrl(String userId){
       // For userId "42" this gives Const.SERVER + "/account/42/avatar?default=false", and the big
       // form appends "&size=big" to that.
       return Const.SERVER+"/account/"+userId+"/avatar?default=false";
    }
    
    public static String buildUserBigAvatarUrl(String userId){
    	return buildUserAvatarUrl(userId) + "&size=big";
    }

    public static void displayImage(String url , ImageView imageView) {
        // No options are passed, so ImageLoader's configured defaults apply.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
    
    
}
