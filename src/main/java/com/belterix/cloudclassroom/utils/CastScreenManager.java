/*
 * Drives casting to network display devices. init loads a plugin APK on a background executor,
 * copying it from assets into files/cast when it is missing or its version differs; the loaded
 * plugin's device search service is then started. deviceAdd and deviceRemoved keep
 * AppClassClient.castDevices current. openDevice asks the chosen device to start, and on success
 * startCast runs a loop that captures screenshots through mHandler and uploads them while
 * AppClassClient.IS_CAST_SCREEN stays true. castCourseFile resolves a course element into an
 * instanceId, a name and a uri, opens it on the device, and uploads local files. Worker results
 * return through MyHandler, and clearing the shared flag is what ends the upload loop.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.belterix.castscreen.entity.DeviceDisplay;
import com.belterix.castscreen.interfaces.DeviceListener;
import com.belterix.castscreen.interfaces.DeviceOperationCallback;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.YoyaWeikePlayUrl;
import com.belterix.cloudclassroom.interfaces.OnCallBackListener;
import com.belterix.cloudclassroom.popupwindows.CastVideoControlPopupWindow;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.screenshot.ScreenShotUtils;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.utils.DeviceManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class CastScreenManager implements DeviceListener {
    /**
     * Public singleton. getInstance(activity) must run once before the no-argument getInstance
     * returns anything other than null.
     */
    public static CastScreenManager instance = null;
    private CastVideoControlPopupWindow controlWindow;
    private static final int INIT_PLUGIN_SUCCESS = 1;
    private static final int INIT_PLUGIN_FAILED = 2;
    private static final int REFRESH_VIEW_CACHE = 3;
    private static final int DEVICE_ADD = 4;
    private static final int DEVICE_REMOVED = 5;
    private static final int START_CAST_SCREEN = 6;
    private static final int GET_YOYA_PLAYURL_SUCCESS = 7;
    private static final int GET_YOYA_PLAYURL_FAILED = 8;

    private LauncherActivity activity;
    private DLPluginPackage dlPluginPackage;
    private DeviceDisplay curDeviceDisplay;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnCallBackListener<Boolean> closeCallBackListener;

    private Bitmap bitmap;
    private boolean bitmapBuilding = false;

    private long instanceId;
    private String name;
    private String uri;

    private String apkPath;
    /**
     * The asset name and the file name on disk are the same, so copyApkToSDcard can use one name
     * for both the source and the destination.
     */
    private String apkName = "CastScreenPlugin.apk";
    private MyHandler mHandler = new MyHandler(this);

    private CastScreenManager(LauncherActivity activity) {
        this.activity = activity;
        // Registers this object as the listener for device discovery, so deviceAdd and
        // deviceRemoved arrive here as soon as the first instance exists.
        this.apkPath = new File(activity.getFilesDir(), "cast").getAbsolutePath() + File.separator;
        DeviceManager.setDeviceListener(this);
    }

    public static CastScreenManager getInstance(LauncherActivity activity) {
        if (instance == null) {
            instance = new CastScreenManager(activity);
        } else {
            // Later calls swap in the newest activity. Loading dialogs, strings and toasts from
            // handler callbacks then use the current screen.
            instance.activity = activity;
        }
        return instance;
    }

    public static CastScreenManager getInstance() {
        return instance;
    }

    /**
     * Only starts plugin loading. Once dlPluginPackage is set, calling this again does nothing.
     */
    public void castScreen() {
        if (dlPluginPackage == null) {
            init();
        }
    }

    public void onDeviceRemoved() {
        // Stops casting only when a cast is running and the current device has disappeared from
        // the cached list. Removing some other device leaves the cast alone.
        if (AppClassClient.IS_CAST_SCREEN && getCurDeviceDisplay() != null
                && !AppClassClient.getInstance().castDevices.contains(getCurDeviceDisplay())) {
            AppClassClient.IS_CAST_SCREEN = false;
            stopCast();
        }
    }

    /**
     * 初始化插件
     */
    private void init() {
        if (dlPluginPackage == null) {
            activity.showloading();
            // Loading reads and may copy a file, so it runs off the calling thread. The outcome
            // comes back as an INIT_PLUGIN_SUCCESS or INIT_PLUGIN_FAILED message, and both cases
            // hide the loading view.
            AppClassClient.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadApkPlugin(activity, apkPath, apkName);
                        mHandler.sendEmptyMessage(INIT_PLUGIN_SUCCESS);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(INIT_PLUGIN_FAILED);
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    ScreenShotUtils screenShotUtils = new ScreenShotUtils();

    /**
     * 截取屏幕生成bitmap
     */
    private synchronized void setBitmap() {
        bitmapBuilding = true;
        // The Android API level decides which capture method of ScreenShotUtils builds the bitmap.
        if (Build.VERSION.SDK_INT >= 21) {//如果是21以上的
            bitmap = screenShotUtils.getScreenshotBitmap5(activity);
        } else {
            bitmap = screenShotUtils.getScreenshotBitmap(activity);
        }
        bitmapBuilding = false;
    }

    public void tearDownMediaProjection() {
        if (screenShotUtils != null) {
            screenShotUtils.tearDownMediaProjection();
        }
    }

    public void setMediaProjectionResultData(int resultCode, Intent resultData) {
        if (screenShotUtils != null) {
            screenShotUtils.setMediaProjectionResultData(resultCode, resultData);
        }
    }

    /**
     * 开始投屏
     */
    public void startCast() {
        // The flag is set before the loop starts, so the worker's while condition holds on its
        // first check. The first bitmap is captured on the calling thread, so the loop has
        // something to upload.
        AppClassClient.IS_CAST_SCREEN = true;
        setBitmap();
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CastScreenSocketManager sktmgr = new CastScreenSocketManager(getCurDeviceDisplay());
                while (AppClassClient.IS_CAST_SCREEN) {
                    if (!bitmapBuilding) {
                        // Each pass uploads the current bitmap and posts one REFRESH_VIEW_CACHE
                        // message, which makes the handler capture the next frame. The hasMessages
                        // check keeps at most one capture request pending at a time.
                        if (!mHandler.hasMessages(REFRESH_VIEW_CACHE)) {
                            mHandler.sendEmptyMessage(REFRESH_VIEW_CACHE);
                            Log.e("JF", "START UPLOAD");
                            sktmgr.updateEncodeScreenShoot(bitmap, closeCallBackListener);
                        }
                    } else {
                        try {
                            // While a capture is being built, the loop waits a second and checks
                            // again instead of uploading a bitmap that is being replaced.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached once stopCast, onDeviceRemoved, closeRunnable or castCourseFile clears
                // IS_CAST_SCREEN. The socket manager is then stopped.
                sktmgr.stop();
            }
        });
    }

    /**
     * 启动设备
     */
    public void openDevice(String host, String port) {
        // Only host is used to pick the device from the cache. When no cached device matches,
        // curDeviceDisplay becomes null.
        curDeviceDisplay = getCacheDevice(host, port);
        if (curDeviceDisplay != null && curDeviceDisplay.getDeviceOperation() != null) {
            curDeviceDisplay.getDeviceOperation().castScreen("Start", new DeviceOperationCallback() {
                @Override
                public void onSuccess(DeviceDisplay deviceDisplay) {
                    AppClassClient.IS_CAST_SCREEN = true;
                    // Starting the cast is posted to the handler rather than called from the
                    // device callback, so startCast and its first capture run on the handler's
                    // thread.
                    mHandler.sendEmptyMessage(START_CAST_SCREEN);
                }

                @Override
                public void onFailed(DeviceDisplay deviceDisplay, String msg) {
                    CommandSender.getIC().sendCastFailed(activity.getString(R.string.cast_failed));
                }
            });
        } else {
            // Both the classroom command channel and a local warning toast report the missing
            // device.
            CommandSender.getIC().sendCastFailed(activity.getString(R.string.cast_no_device));
            CToast.showException(activity, R.string.cast_no_device);
        }
    }

    public void stopCast() {
        AppClassClient.IS_CAST_SCREEN = false;
        // Clearing the flag first ends the startCast upload loop. The device is then told to
        // close, with instanceId 0, an empty name and no callback.
        if (getCurDeviceDisplay() != null && getCurDeviceDisplay().getDeviceOperation() != null) {
            getCurDeviceDisplay().getDeviceOperation().openOrCloseDevice(0, "", "close", null);
        }
        tearDownMediaProjection();
    }

    /**
     * 获取缓存的设备
     */
    private DeviceDisplay getCacheDevice(String host, String port) {
        DeviceDisplay device;
        List<DeviceDisplay> devices = AppClassClient.getInstance().castDevices;
        // Does a linear search of the shared device list and returns the first device whose host
        // equals the given host. A null host or an empty list gives null.
        if (host != null && devices.size() > 0) {
            Iterator<DeviceDisplay> iterator = devices.iterator();
            while (iterator.hasNext()) {
                device = iterator.next();
                if (host.equals(device.getDeviceHost())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 开启发现服务
     */
    private void initPlugin() {
        // Requires dlPluginPackage to be loaded. The service class name is built from the plugin's
        // package name plus ".DevicesSearchService".
        DLPluginManager.getInstance(activity).startPluginService(activity,
                new DLIntent(dlPluginPackage.packageName, dlPluginPackage.packageName + ".DevicesSearchService"));
    }

    /**
     * 加载插件
     */
    private void loadApkPlugin(Context context, String desPath, String fileName) throws IOException {
        File dir = new File(desPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(desPath + fileName);
        if (file.exists()) {
            // An existing copy is loaded first. If it loads with versionName "1.1.0", it is kept;
            // otherwise, including when loading returns null, the asset is copied over it and
            // loaded again. For example, a stored plugin reporting "1.0.0" is replaced.
            dlPluginPackage = DLPluginManager.getInstance(activity).loadApk(apkPath + apkName);
            //判断版本号，不一致就重新拷贝并加载
            if (dlPluginPackage != null && dlPluginPackage.packageInfo != null
                    && "1.1.0".equals(dlPluginPackage.packageInfo.versionName)) {

            } else {
                copyApkToSDcard(context, desPath, fileName);
                dlPluginPackage = DLPluginManager.getInstance(activity).loadApk(apkPath + apkName);
            }
        } else {
            copyApkToSDcard(context, desPath, fileName);
            dlPluginPackage = DLPluginManager.getInstance(activity).loadApk(apkPath + apkName);
        }
    }

    /**
     * 复制文件到指定目录
     */
    private void copyApkToSDcard(Context context, String desPath, String fileName) throws IOException {
        // Any IOException here, or during the copy, propagates to init and becomes
        // INIT_PLUGIN_FAILED.
        InputStream is = context.getResources().getAssets().open(fileName);

        byte[] buff = new byte[1024];
        FileWriter fw = null;
        OutputStream os = null;
        try {
            fw = new FileWriter(desPath + fileName);
            os = new FileOutputStream(desPath + fileName);

            int len = 0;
            // Copies the asset in 1 KB chunks, writing only the len bytes that each read returned.
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
        } finally {
            // Each stream is closed separately, and failures while closing are swallowed. One
            // close error therefore cannot keep the others from closing or hide an exception from
            // the copy.
            closeQuietly(os);
            closeQuietly(is);
            closeQuietly(fw);
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // do nothing
            }
        }
    }

    /**
     * 推送文件
     *
     * @param target 源文件
     */
    public void castCourseFile(CourseElement target, final boolean isShowControlWindow) {
        // This loading view does not close by itself. Every exit path that should end it has to
        // call hideloading, and the Yoya branch leaves it showing until the handler reports back.
        activity.showloadingNotClose();

        // Course files are pushed only while a cast session is active. Without a target or a
        // session, the method just hides the loading view.
        if (target == null || !AppClassClient.IS_CAST_SCREEN) {
            activity.hideloading();
            return;
        }
        // These fields carry the resolved values into the device callback and the upload task. The
        // task reads uri when it runs, not when it is queued.
        instanceId = 0;
        name = "";
        uri = "";
        //链接类型
        if (FileTypeFilter.FileType.LINK.check(target.getType())) {
            instanceId = 456; // 链接类型instanceId为456
            // Every '&' is replaced with '*' before the link is sent. For example, "a?x=1&y=2"
            // becomes "a?x=1*y=2", and the same string is used as the name.
            uri = target.getSource().replace("&", "*");
            name = uri;
        } else if (FileTypeFilter.FileType.YOYA.check(target.getType())) {
            if (StringUtil.isEmpty(target.getYoyaPlayUrl())) {//没有播放地址时需异步获取
                // The URL is fetched on a worker thread. On success the handler calls this method
                // again with the URL filled in, and that call takes the else branch.
                requestYoyaUrl4Cast(target);
                return;
            } else {
                instanceId = 456; // instanceId为456
                uri = target.getYoyaPlayUrl().replace("&", "*");
                name = uri;
                // The URL is cleared after use, so the next cast of this element fetches a fresh
                // one.
                target.setYoyaPlayUrl(null);
            }
        } else if (!StringUtil.isEmpty(target.getPlayUrl())) {    //有在线播放地址
            //类型为5时instanceId等于123
            if (target.getType() != null && 5 == FileTypeFilter.typeFilter(target.getType())) {
                instanceId = 123;
            }
            uri = target.getPlayUrl().replace("&", "*");
            name = uri;
        } else if (FileOpeningHelper.isCourseExist(target)) {
            String dirpath;
            try {
                // Files that exist locally are addressed by the course id plus the extension from
                // getTransFileType, under the cloudclassroom/courseelement/stu folder of the SD
                // card root.
                dirpath = new FileUtils().getSDCardRoot() + "cloudclassroom/courseelement/stu" + File.separator;
            } catch (FileUtils.NoSdcardException e) {
                e.printStackTrace();
                return;
            }
            name = target.getId() + "." + FileOpeningHelper.getTransFileType(target);
            uri = dirpath + name;
        } else {
            // As a last resort, the downloaded file's own path and name are used. With no path,
            // the user gets a warning and nothing is cast.
            if (target.getDownloadStateInfo().getFilePath() == null) {
                activity.hideloading();
                CToast.showWarning(activity, R.string.cast_video_failed);
                return;
            } else {
                name = target.getName();
                uri = target.getDownloadStateInfo().getFilePath();
            }
        }
        final DeviceDisplay deviceDisplay = getCurDeviceDisplay();
        if (deviceDisplay != null && deviceDisplay.getDeviceOperation() != null) {
            controlWindow = new CastVideoControlPopupWindow(activity, deviceDisplay, target);
            // Clearing the flag here ends any startCast screenshot loop, so the device shows the
            // file instead of mirrored frames. The window is told that the teacher was casting.
            if (AppClassClient.IS_CAST_SCREEN) {
                controlWindow.setTeacherCasting(true);
                AppClassClient.IS_CAST_SCREEN = false;
            }
            deviceDisplay.getDeviceOperation().openOrCloseDevice(instanceId, name, "open", new DeviceOperationCallback() {
                @Override
                public void onSuccess(DeviceDisplay deviceDisplay) {
                    activity.hideloading();
                    if (isShowControlWindow) {//需要时显示控制浮层
                        controlWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                    final CastScreenSocketManager sktmgr = new CastScreenSocketManager(deviceDisplay);
                    AppClassClient.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only a non-empty uri without an http or https prefix is treated as a
                            // local path and uploaded. Remote addresses just register the close
                            // callback, so a close from the device is still noticed.
                            if (!StringUtil.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                                sktmgr.uploadLocalFile(uri, deviceCloseCallback);
                            } else {
                                sktmgr.setResponseListener(null, deviceCloseCallback);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(DeviceDisplay deviceDisplay, String msg) {
                    activity.hideloading();
                }
            });
        }
    }

    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the control window is showing; otherwise a close report is ignored.
            // It detaches the device, ends casting, reports the close together with the current
            // user's name, and releases screen capture.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.setDeviceDisplay(null);
                controlWindow.dismiss();
                AppClassClient.IS_CAST_SCREEN = false;
                CommandSender.getIC().sendCastFailed(activity.getUser_2().getName() + activity.getString(R.string.cast_closed_by_user));
                tearDownMediaProjection();
            }
        }
    };

    private OnCallBackListener<Boolean> deviceCloseCallback = new OnCallBackListener<Boolean>() {
        @Override
        public void onAction(Boolean p) {
            // The close report may arrive on a socket thread, so the window work is posted to
            // mHandler. Failure reports are ignored.
            mHandler.post(closeRunnable);
        }

        @Override
        public void onFailer(Exception e) {
        }
    };

    private void requestYoyaUrl4Cast(final CourseElement courseElement) {
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure (the request, Gson parsing, or a null result) falls into the
                    // catch block and sends the localized cast_yoya_failed text. The server's own
                    // message is sent only when the response parses but is not a success.
                    String data = OperateData.getYoyaPlayUrl(activity, "" + courseElement.getId(), activity.getUser_2().getUserId());//请求，获取微课播放地址
                    Gson gson = new Gson();
                    YoyaWeikePlayUrl yoya = gson.fromJson(data, YoyaWeikePlayUrl.class);
                    Message msg = new Message();
                    if (yoya.isSuccess()) {
                        courseElement.setYoyaPlayUrl(yoya.getUrl());
                        msg.what = GET_YOYA_PLAYURL_SUCCESS;
                        msg.obj = courseElement;
                    } else {
                        msg.what = GET_YOYA_PLAYURL_FAILED;
                        msg.obj = yoya.getMsg();
                    }
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = GET_YOYA_PLAYURL_FAILED;
                    msg.obj = activity.getString(R.string.cast_yoya_failed);
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    public DeviceDisplay getCurDeviceDisplay() {
        return curDeviceDisplay;
    }

    public void setCurDeviceDisplay(DeviceDisplay curDeviceDisplay) {
        this.curDeviceDisplay = curDeviceDisplay;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnCallBackListener<Boolean> getCloseCallBackListener() {
        return closeCallBackListener;
    }

    public void setCloseCallBackListener(OnCallBackListener<Boolean> closeCallBackListener) {
        this.closeCallBackListener = closeCallBackListener;
    }

    @Override
    public void deviceAdd(DeviceDisplay deviceDisplay) {
        // Removing before adding keeps one entry per device, as judged by DeviceDisplay.equals,
        // and moves a rediscovered device to the end of the list.
        AppClassClient.getInstance().castDevices.remove(deviceDisplay);
        AppClassClient.getInstance().castDevices.add(deviceDisplay);
        mHandler.sendEmptyMessage(DEVICE_ADD);
    }


    @Override
    public void deviceRemoved(DeviceDisplay deviceDisplay) {
        // After the cache is updated, the handler runs onDeviceRemoved, which stops the cast if
        // the removed device was the one in use.
        AppClassClient.getInstance().castDevices.remove(deviceDisplay);
        mHandler.sendEmptyMessage(DEVICE_REMOVED);
    }

    /**
     * Carries the results of background work and device callbacks to the handler's thread. The
     * owner is reached through WeakHandler.getOwner.
     */
    static class MyHandler extends WeakHandler<CastScreenManager> {
        public MyHandler(CastScreenManager owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CastScreenManager own = getOwner();
            switch (msg.what) {
                case INIT_PLUGIN_SUCCESS:
                    own.activity.hideloading();
                    own.initPlugin();
                    break;
                case INIT_PLUGIN_FAILED:
                    own.activity.hideloading();
                    break;
                case REFRESH_VIEW_CACHE:
                    own.setBitmap();
                    break;
                case DEVICE_REMOVED:
                    own.onDeviceRemoved();
                    break;
                case START_CAST_SCREEN:
                    own.startCast();
                    break;
                case GET_YOYA_PLAYURL_SUCCESS:
                    // Re-enters castCourseFile with the play URL now set and the control window
                    // enabled. The loading view from the first call is still showing at this
                    // point.
                    own.castCourseFile((CourseElement) msg.obj, true);
                    break;
                case GET_YOYA_PLAYURL_FAILED:
                    own.activity.hideloading();
                    // msg.obj holds either the server's message or the localized fallback string,
                    // so it is always shown as an error toast.
                    CToast.showException(own.activity, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    }
}
