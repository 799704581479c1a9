/*
 * Downloads one course element on its own thread to the place held by a DownloadInfo. Progress,
 * end, cancel and failure are reported as broadcasts tagged with a view id through DownloadUtil,
 * plus an optional onDownloadListener. The constructors differ only in where the DownloadInfo
 * comes from: built from a CourseElement, built and then given an explicit URL, or passed in
 * ready-made. download opens the connection, works out the total size and streams the body through
 * FileUtils.persistFileToSdCard, whose per-chunk callback updates the completed byte count and
 * returns the cancel flag set by setCancel.
 */
package com.belterix.cloudclassroom.utils.download;

import android.content.Context;
import android.util.Log;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类描述：下载Thread类
 */
public class DownloadFile extends Thread {
    private Context m_context;
    private DownloadInfo m_downloadInfo;
    private onDownloadListener mListener;
    private boolean isInterupt = false;
    /**
     * volatile because setCancel is called from another thread while the save callback reads it.
     */
    private volatile boolean isCancel = false;
    private String viewId;

    public DownloadFile(Context context, CourseElement file, String viewId){
        m_context = context;
        m_downloadInfo = new DownloadInfo(file);
        this.viewId = viewId;
    }

    public DownloadFile(Context context, CourseElement file, String viewId, String url){
        m_context = context;
        m_downloadInfo = new DownloadInfo(file);
        m_downloadInfo.setUrl(url);
        this.viewId = viewId;
    }

    public DownloadFile(Context context, DownloadInfo info, String viewId){
        m_context = context;
        m_downloadInfo = info;
        this.viewId = viewId;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    @Override
    public void run() {
        super.run();
        download();
    }

    /**
     * 真正的下载任务
     */
    private void download() {
        LogManager.d("Devx-DownloadFile", "download()");
        URL url = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            url = new URL(m_downloadInfo.getUrl());
            Log.e("devlog",m_downloadInfo.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", AppClassClient.getUserAgent());
            // Asks for an unencoded body so that Content-Length counts the bytes actually written,
            // which the progress math relies on.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // Stores the raw header value, which can be -1; the File-Size fallback below does not
            // update it.
            m_downloadInfo.setFileSize(connection.getContentLength());

            is = connection.getInputStream();

            int totalSize = connection.getContentLength();
            // With no usable length, the File-Size header is tried only when File-Mark is present;
            // a parse failure leaves the size at or below zero.
            if(totalSize <= 0) {
                String fileMark = connection.getHeaderField("File-Mark");
                if(fileMark != null && !"".equals(fileMark)) {
                    try {
                        totalSize = Integer.parseInt(connection.getHeaderField("File-Size"));
                    } catch (Exception e) {}
                }
            }
            // The anonymous callback below needs a final copy of the size.
            final int content_length = totalSize;

            FileUtils fu = new FileUtils();
            fu.persistFileToSdCard(m_downloadInfo.getFilePath(), m_downloadInfo.getFileName(), is,
                    new FileUtils.OnFileSaveListener() {
                        // Last percent broadcast, kept for each download call, so an update is
                        // sent only when the whole percent rises.
                        int mPreprogress = -1;
                        @Override
                        public boolean onFileSaving(long savingLength) {
                            // complete_size builds up in the shared DownloadInfo, so an info
                            // passed in with bytes already counted starts from that amount. With
                            // content_length 2000, 500 saved bytes give 25.
                            m_downloadInfo.setComplete_size(m_downloadInfo.getComplete_size() + savingLength);
                            int currentProgress = (int) ((m_downloadInfo.getComplete_size()*1.0f / (content_length*1.0f)) * 100.0f);
                            if (currentProgress > mPreprogress) {
                                mPreprogress = currentProgress;
                                DownloadUtil.sendUpdateBroadCast(m_context, currentProgress, viewId);
                            }
                            // Hands the cancel flag back to persistFileToSdCard after each chunk.
                            return isCancel;//是否需要取消下载
                        }
                    });

            //通知下载结果
            if (isCancel) {
                DownloadUtil.sendCancelBroadCast(m_context, viewId);
            } else {
                DownloadUtil.sendEndBroadCast(m_context, viewId);
            }
            if (mListener != null) {
                mListener.onFinished();
            }
        } catch (Exception e) {
            // Any exception, including a bad URL or a failed connection, notifies the listener
            // first and then sends the exception broadcast.
            if (mListener != null) {
                mListener.onError();
            }
            DownloadUtil.sendExceptionBroadCast(m_context, viewId);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setOnDownloadListener(onDownloadListener mListener) {
        this.mListener = mListener;
    }

    public void setInterupt(boolean interupt) {
        this.isInterupt = interupt;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public DownloadInfo getDownloadInfo() {
        return m_downloadInfo;
    }

    /**
     * Rebuilds only the URL from the element; path, name and sizes stay as they were.
     */
    public void setDownloadUrl(CourseElement file) {
        m_downloadInfo.buildUrl(file);
    }

    /**
     * 接口描述：下载回调接口
     */
    public interface onDownloadListener {

        public void onFinished();

        public void onError();

    }
}
