/*
 * Wraps HttpUtil's progress-reporting POST of form params and files and returns the response text.
 * Any exception is printed and turned into an empty string, so callers cannot tell a failure from
 * an empty reply.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;

import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;

import java.io.File;
import java.util.Map;

/*
 * 文件上传工具类，
 * 传入URL，Map参数，Map文件，回调监听
 */
public class UploadUtil{
    public static String uploadFile(Context ctx, String url, Map<String, Object> params, Map<String, File> files, OnProgressChangedListener listener){
        String resultObject = "";
        try {
            resultObject = HttpUtil.getInstance().postWithProgress(url, params, files, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject;
    }
    public static String uploadFile(Context ctx, String url, Map<String, Object> params, Map<String, File> files){
        // Same upload with a null listener, so no progress is reported.
        return uploadFile(ctx, url, params, files, null);
    }
}
