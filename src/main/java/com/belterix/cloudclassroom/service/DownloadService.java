/*
 * Bound service that gives clients download control through ServiceBinder, which returns the
 * service instance itself. Every download call is passed to the DownloadManager singleton, whose
 * thread map is keyed by resource id. checkServerFile first asks the server for a resource's state
 * on the shared executor, attaches the parsed state to the element and starts the download. If any
 * step fails, it falls back to a download built from the element alone.
 */
package com.belterix.cloudclassroom.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.download.DownloadInfo;
import com.belterix.cloudclassroom.utils.download.DownloadManager;
import com.belterix.cloudclassroom.utils.download.DownloadStateInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
    public static final String TAG = "majie";

    /**
     * Created once in onCreate, so onBind hands every client the same binder.
     */
    private Binder mBinder;

    @Override
    public IBinder onBind(Intent arg0) {
        LogManager.d(TAG, "bind!");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ServiceBinder();
    }

    /**
     * Local binder: callers in the same process cast the IBinder they receive to this type and
     * call getService to reach the public methods directly.
     */
    public class ServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public void startDownload(Context context, CourseElement element, String baseDownloadDir) {
        DownloadManager.getInstance().startDownload(context, element, baseDownloadDir);
    }

    public void startDownload(Context context, DownloadInfo downinfo, String baseDownloadDir) {
        DownloadManager.getInstance().startDownload(context, downinfo, baseDownloadDir);
    }

    public void startPushDownload(Context context, CourseElement element, String baseDownloadDir, String baseUrlDir) {
        DownloadManager.getInstance().startPushDownload(context, element, baseDownloadDir, baseUrlDir);
    }

    public void cancelDownload(long id) {
        DownloadManager.getInstance().cancelThread(id);
    }

    public boolean isExistTask(long resId) {
        return DownloadManager.getInstance().getThreadMap().containsKey(resId);
    }

    public void checkServerFile(final Context context, final CourseElement element, final String baseDownloadDir) {
        // Runs on the executor because httpPostForm blocks for the network round trip; the
        // download is then started from that executor thread.
        AppClassClient.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Example: an element with id 42 is posted to the base returned by
                // Const.getMqttWsServer() followed by /services/apps/school/getResourceInfo/42.
                String mUrl = Const.getMqttWsServer() + "/services/apps/school/getResourceInfo/" + element.getId();
                try {
                    /** 构建参数 **/
                    Map<String, Object> maps = new HashMap<String, Object>();
                    StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
                    maps.put("uid", userInfo.getUserId());
                    maps.put("role", userInfo.getRole());
                    // pdfPath is sent only for elements flagged isForcePdf.
                    if (element.isForcePdf()) {
                        maps.put("pdfPath", element.getPdfPath());
                    }
                    String response = HttpUtil.getInstance().httpPostForm(AppClassClient.getInstance(), mUrl, maps);
                    DownloadStateInfo downloadStateInfo = new Gson().fromJson(response, DownloadStateInfo.class);
                    // The resource id comes from the element, not from the response.
                    downloadStateInfo.setResourceId(element.getId() + "");
                    element.setDownloadStateInfo(downloadStateInfo);
                    startDownload(context, element, baseDownloadDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    DownloadInfo downloadInfo = new DownloadInfo(element);
                    startDownload(context, downloadInfo, baseDownloadDir);
                }
            }
        });
    }

}
