/*
 * Keeps the list of users who have logged in on this device, newest first, as one JSON array in a
 * CacheUtils disk entry named "login_history". Each add or remove reads the whole list, changes it
 * and writes all of it back. Read and write errors are logged and swallowed, so the reader returns
 * a list or null and the writers return nothing.
 */
package com.belterix.cloudclassroom.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.data.StudentInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LoginHistoryManager {

    /**
     * A single instance is created from the first Context passed in, and later contexts are
     * ignored.
     */
    private static LoginHistoryManager instance;
    
    private CacheUtils cacheUtils;
    private Gson gson;
    private long cacheTime = 180000L;
    private String loginHistoryCacheName = "login_history";

    private LoginHistoryManager(Context context) {
        cacheUtils = new CacheUtils(cacheTime, context);
        gson = new Gson();
    }

    public static LoginHistoryManager getInstance(Context context) {
        if (null == instance) {
            instance = new LoginHistoryManager(context);
        }
        return instance;
    }

    private void saveUserListToDisk(List<StudentInfo> list) {
        if (null != list) {
            try {
                String cacheContent = gson.toJson(list);
                cacheUtils.saveCacheToDisk(loginHistoryCacheName, cacheContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从缓存中获取登录过的用户数据,返回null表示没有缓存或发生了异常
     */
    public List<StudentInfo> getUserListFromHistoryCache() {
        try {
            String data = cacheUtils.readCacheFromDisk(loginHistoryCacheName);
            if (!StringUtils.isEmpty(data)) {
                // The TypeToken keeps the element type, so Gson builds StudentInfo objects instead
                // of generic maps.
                TypeToken<List<StudentInfo>> token = new TypeToken<List<StudentInfo>>() {
                };
                List<StudentInfo> list = gson.fromJson(data, token.getType());
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers a missing entry, an empty string and a parse error alike.
        return null;
    }

    /**
     * 将一个用户加入到缓存中
     * 
     * @param studentInfo
     */
    public void addAUserToHistoryCache(StudentInfo studentInfo) {
        if (null != studentInfo) {
            List<StudentInfo> cacheList = getUserListFromHistoryCache();
            try {
                if (null == cacheList) {
                    List<StudentInfo> list = new ArrayList<StudentInfo>();
                    list.add(studentInfo);
                    saveUserListToDisk(list);
                } else {
                    // An existing equal entry is removed first, so the user moves to index 0
                    // instead of appearing twice; equality is whatever StudentInfo.equals defines.
                    if (cacheList.contains(studentInfo)) {
                        cacheList.remove(studentInfo);
                    }
                    cacheList.add(0, studentInfo);
                    saveUserListToDisk(cacheList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将一个用户从缓存中移除
     * 
     * @param studentInfo
     */
    public void removeAUserFromHistoryCache(StudentInfo studentInfo) {
        if (null != studentInfo) {
            List<StudentInfo> cacheList = getUserListFromHistoryCache();
            if (null != cacheList) {
                try {
                    // The list is written back only when an equal entry was actually found and
                    // removed.
                    if (cacheList.contains(studentInfo)) {
                        cacheList.remove(studentInfo);
                        saveUserListToDisk(cacheList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
