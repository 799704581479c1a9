/*
 * Static helpers for the launcher UI that build fragments with argument bundles and hand them
 * either to the launcher activity's onFragJump or to a FragmentNavController. They also switch
 * between LoginActivity and LauncherActivity on login and logout, and debounce clicks. Login and
 * logout both write app-wide client state: the login flag, user info, IS_SERVER_VERSION and the
 * MQTT server. logout resets what loginSuccessToMain sets. A pending jump stored on the client is
 * read once by jumpPendingFragmentIfNeeded and then normally cleared.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.PendingJumpInfo;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.CropPictureFragment;
import com.belterix.cloudclassroom.fragment.FragmentNavController;
import com.belterix.cloudclassroom.fragment.TakePictureFragment;
import com.belterix.cloudclassroom.fragment.WebFragment;
import com.belterix.cloudclassroom.interfaces.CropPictureListener;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.utils.download.DownloadManager;

import java.io.File;

public class UIhelper {

    /**
     * Static and shared by every caller, so a click anywhere counts against the next click
     * anywhere else.
     */
    public static long preClickTime = 0; //记录上次点击时间
    
    /**
     * Asks the media scanner to index the file at this path so it shows up in the media store;
     * VideoCapture calls it after closing each recording.
     */
    public static void scanPhoto(Context act,String imgFileName){  
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
        File file = new File(imgFileName);      
        Uri contentUri = Uri.fromFile(file);    
        mediaScanIntent.setData(contentUri);      
        act.sendBroadcast(mediaScanIntent);    
    }  
    
    /**
     * Returns true when called less than 1000 ms after the previous call, e.g. calls at t=0 and
     * t=600 give false, then true. The stored time is updated on every call, including quick ones,
     * so steady clicks 800 ms apart keep returning true.
     */
    public static boolean ignoreQuicklyClick() {
        boolean isQuicklyClick = false;
        long timeNow = System.currentTimeMillis();
        if (timeNow - preClickTime < 1000) {
            isQuicklyClick = true;
        }
        preClickTime = System.currentTimeMillis();
        return isQuicklyClick;
    }
    
    /**
     * Goto Take Photo Fragment
     * @param act
     * @param takePhotoHandler
     */
    public static void toTakePhotoFragment(LauncherActivity act,TakephotoHandler takePhotoHandler){
        if(act != null){
            toTakePhotoFragment(act, takePhotoHandler, -1, -1);
        }
    }

    /**
     * Goto Take Photo Fragment
     * @param act
     * @param takePhotoHandler
     * @param picWidth
     * @param picHeight
     */
    public static void toTakePhotoFragment(LauncherActivity act,TakephotoHandler takePhotoHandler, int picWidth, int picHeight){
        toTakePhotoFragment(act, takePhotoHandler, picWidth, picHeight, false);
    }
    
    /**
     * Goto Take Photo Fragment
     * @param act
     * @param takePhotoHandler
     * @param picWidth
     * @param picHeight
     * @param isFixedAspectRatio
     */
    public static void toTakePhotoFragment(LauncherActivity act,TakephotoHandler takePhotoHandler, int picWidth, int picHeight, boolean isFixedAspectRatio){
        if(act != null){
            // The handler goes in through the constructor, while sizes and the aspect flag travel
            // in the argument bundle for the fragment to read.
            TakePictureFragment fragment = new TakePictureFragment(takePhotoHandler);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFixedAspectRatio", isFixedAspectRatio);
            bundle.putInt("picWidth", picWidth);
            bundle.putInt("picHeight", picHeight);
            fragment.setArguments(bundle);
            // The string is the tag the launcher activity receives for this jump; the first
            // argument is passed as null.
            act.onFragJump(null, fragment, "takephoto");
        }
    }
    /**
     * Goto Crop Photo Fragment
     * @param act
     * @param bm
     * @param cropPictureListener
     */
    public static void toCropPictureFragment(LauncherActivity act,Bitmap bm, boolean isFixedAspectRatio, CropPictureListener cropPictureListener){
        if(act != null){
            CropPictureFragment fragment = new CropPictureFragment();
            Bundle bundle = new Bundle();
            // The bitmap travels in the bundle as a Parcelable, but the listener is set on the
            // fragment object itself.
            bundle.putParcelable("bitmap", bm);
            bundle.putBoolean("isFixedAspectRatio", isFixedAspectRatio);
            fragment.setArguments(bundle);
            fragment.setCropPictureListener(cropPictureListener);
            act.onFragJump(null, fragment, "croppicture");
        }
    }
    
    public static void toPayWebSite(LauncherActivity act, String schoolID) {
        if(act != null){
            WebFragment webFrag = new WebFragment();
            Bundle bundle = new Bundle();
            // The pay URL is derived from the school ID, and isWebForPay marks this WebFragment as
            // the payment page.
            bundle.putString("url", Const.buildPayUrl(schoolID));
            bundle.putBoolean("isWebForPay", true);
            webFrag.setArguments(bundle);
            act.onFragJump(null, webFrag, "webpayfragment");
        }
    }
    
    /**
     * logout
     * @param act
     */
    public static void logout(LauncherActivity act, int logoutFlag){
		// 停止下载任务
		DownloadManager.getInstance().stopAll();
		
		// Teardown order: downloads stop first, then the command channel logs out, cached user
		// data is cleared and the flags are reset, before the student connection is closed and
		// LoginActivity opens.
		CommandSender.getIC().logOut();
        AppClassClient.getInstance().clearUserCacheData();
        AppClassClient.IS_SERVER_VERSION = false;
        AppClassClient.getInstance().setLogin(false);
        // Screen casting is stopped only when it is active, and the flag is cleared before
        // stopCast runs.
        if(AppClassClient.IS_CAST_SCREEN) {
            AppClassClient.IS_CAST_SCREEN = false;
            CastScreenManager.getInstance(act).stopCast();            
        }
        act.studentDisconnect();
        act.showloadingNotClose();
        // The MQTT server is cleared so the next login starts without it; loginSuccessToMain sets
        // it again only when the new user's config has an IP.
        Const.setMqttServer(null);
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra("logoutFlag", logoutFlag);
        act.startActivity(intent);
        act.finish();
    }
    

    /**
     * 判断是否需要跳转
     * @param act
     */
    public static void jumpPendingFragmentIfNeeded(LauncherActivity act) {
        // A jump happens only when the pending entry's user ID, turned into a string, equals the
        // current user's ID. The entry is cleared afterwards whether or not the IDs match, except
        // when From is NONE: the early return then leaves it in place.
        PendingJumpInfo pendingJumpInfo = AppClassClient.getInstance().getPendingJumpInfo();
        if (pendingJumpInfo != null) {
            // Needs getUserInfo() to be non-null here, so this must run after login has stored the
            // user.
            if (AppClassClient.getInstance().getUserInfo().getUserId().equals(pendingJumpInfo.getUserId() + "")) {
                if (PendingJumpInfo.From.NONE == pendingJumpInfo.getFrom()) {
                    return;
                }
                if (PendingJumpInfo.To.COURSE_ELEMENT == pendingJumpInfo.getTo()) {
                    // Goes back to the course screen first, then registers a new
                    // CourseElementFragment on act.cFrag and adds it as a child into
                    // R.id.fragment_container for the pending subject.
                    act.backToCourse(true);
                    Subject subject = new Subject(pendingJumpInfo.getResourceId(), pendingJumpInfo.getResourceName());
                    CourseElementFragment courseElementFragment = new CourseElementFragment();
                    act.cFrag.setCourseElementFragment(courseElementFragment);
                    act.setSubject(subject);
                    FragmentNavController fNavController1 = new FragmentNavController("courseElement");
                    fNavController1.addChildFragment(act.cFrag, courseElementFragment, R.id.fragment_container);
                    act.setCurrentFragment(courseElementFragment);
                }
            }
            AppClassClient.getInstance().setPendingJumpInfo(null);
        }
    }
    
    /**
     * Goto Web site
     * @param act
     * @param url
     * @param parentFragment
     * @param parentFrameId 所添加到的父fragment的Id
     */
    public static BaseFragment toWebSite(LauncherActivity act,String url, BaseFragment parentFragment, int parentFrameId){
        // The fragment is created even when act is null; in that case it is returned without being
        // added to any parent.
        final WebFragment webFragment = new WebFragment();
        if(act != null){
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            webFragment.setArguments(bundle);
            FragmentNavController fNavController1 = new FragmentNavController("webcall");
            fNavController1.addChildFragment(parentFragment, webFragment, parentFrameId);
        }
        return webFragment;
    }
    
    /**
     * Goto MainActivity
     * @param activity
     * @param userInfo
     */
    public static void loginSuccessToMain(BaseActivity activity, StudentInfo userInfo){
        // A null userInfo does nothing: no flags change and no activity starts.
        if(userInfo != null){
            
            AppClassClient.getInstance().setLogin(true);
            AppClassClient.getInstance().setUserInfo(userInfo);
            // With no configs or an empty IP, the app runs as non-server; otherwise the IP becomes
            // the MQTT server and IS_SERVER_VERSION is set to true.
            if(userInfo == null || userInfo.getConfigs() == null || TextUtils.isEmpty(userInfo.getConfigs().getIp())){
                AppClassClient.IS_SERVER_VERSION = false;
            }else{
                Const.setMqttServer(userInfo.getConfigs().getIp());
                AppClassClient.IS_SERVER_VERSION = true;
            }
            ShareUtils shareUtils = new ShareUtils(activity);
            // Current date and license end time are saved under fixed keys, and the license code
            // is handed to LicenseManager before LauncherActivity starts.
            shareUtils.saveString("CURRDATE", userInfo.getCurrDate());
            shareUtils.saveString("LICENSE_END_TIME", userInfo.getLicenseEndTime());
            LicenseManager.getInstance(activity).setLicenseCode(userInfo.getLicenseCode());
            Intent intent = new Intent(activity,LauncherActivity.class);
            // putExtra requires StudentInfo to be Serializable or Parcelable for this overload to
            // compile.
            intent.putExtra("user", userInfo);
            activity.startActivity(intent);
            activity.finish();
        }
    }
    
}
