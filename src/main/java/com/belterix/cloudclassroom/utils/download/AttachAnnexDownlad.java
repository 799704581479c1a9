/*
 * Downloads one homework attachment over HTTP on a background thread into a temp file under the
 * student course-element directory, then renames it and reports the result to a Handler as a
 * Message whose obj is the resource id. The constructor fixes the local file name and URL,
 * choosing a converted-file URL when FileOpeningHelper says a converted copy applies and the plain
 * resource URL otherwise. startDownload launches the thread, and stop sets a volatile flag that
 * the read loop checks once per chunk. Total size and progress go to an optional listener rather
 * than to the handler.
 */
package com.belterix.cloudclassroom.utils.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.interfaces.OnLoadingProgressListener;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 作业附件下载
 */
public class AttachAnnexDownlad {

    /**
     * Values for Message.what: downloadExpcetion sends 100, a server error page found in the body
     * sends 101, and downloadSuccess sends 102.
     */
    public static final int DOWNLOAD_NET_DATA_EXECPTION = 100;
    public static final int DOWNLOAD_NET_DATA_ERROR = 101;
    public static final int DOWNLOAD_NET_DATA_SUCCESS = 102;
    public static final int FILE_TOTAL_SIZE = 103;
    public static final int FILE_CURRENT_SIZE = 104;

    private Handler handler;
    private String downloadUrl;
    private String fileName;
    private String fileType;
    private long fileSize;//大小

    private long resourceId;
    /**
     * Taken from Content-Length, or from the File-Size header when that is missing, and used as
     * the divisor for progress percentages.
     */
    private int totalSize = 0;//本次下载总大小
    /**
     * volatile so that a stop() from another thread is seen by the download thread on its next
     * chunk.
     */
    private volatile boolean isStop = false;//是否停止下载
    /**
     * Holds the last whole percent reported, so a progress callback goes out only when the percent
     * rises.
     */
    private int preDownloadSize = -1;//之前下载进度，用于控制发送频率

    private static final String TAG = "Devx-HomeworkAnnexDownlad";

    private OnLoadingProgressListener mOnLoadingProgressListener;

    public OnLoadingProgressListener getOnLoadingProgressListener() {
        return mOnLoadingProgressListener;
    }

    public void setOnLoadingProgressListener(
            OnLoadingProgressListener mOnLoadingProgressListener) {
        this.mOnLoadingProgressListener = mOnLoadingProgressListener;
    }

    public AttachAnnexDownlad(long resourceId, long fileSize, String fileName, String fileType, String transPath, Handler handler) {
        this.handler = handler;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.resourceId = resourceId;
        // For a converted file the extension is swapped: "notes.docx" becomes "notes." plus the
        // converted type; a name with no dot gives lastIndexOf -1, so only the type remains.
        if (FileOpeningHelper.isFileTransDownload(fileName, transPath)) {
            this.fileName = fileName.substring(0, fileName.lastIndexOf(".")+1) + FileOpeningHelper.getTransFileType(fileName, transPath);
            this.downloadUrl = DownloadUtil.buildVfsDownloadUrlIfNeed(AppClassClient.getInstance().getUserInfo().getVfsUrl(), transPath);
        } else {
            this.downloadUrl = DownloadUtil.buildDownloadUrl(resourceId);
        }
        // Applied after both branches so that neither a server name nor a converted name can carry
        // directory parts into the save path.
        this.fileName = localFileName(this.fileName);
    }

    /**
     * 只保留文件名部分，保证文件保存在下载目录内
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        // For example "a/b/c.pdf" gives "c.pdf"; null is passed through unchanged.
        return new File(name).getName();
    }

    /**
     * 判断文件是存在
     */
    public boolean exits() {
        return new File(getFilePath()).exists();
    }

    /**
     * 取得文件当前路径
     */
    public String getFilePath() {
        // Must match the directory run() writes to, or exits() and the success path would look in
        // different places.
        return FileUtils.getRoot() + "cloudclassroom/courseelement/stu/" + fileName;
    }

    /**
     * If the SD card is missing, no thread starts and the handler gets a failure message.
     */
    public void startDownload() {
        try {
            // The thread constructor builds a FileUtils, which throws NoSdcardException when there
            // is no card.
            new Downloadthread(downloadUrl).start();
        } catch (FileUtils.NoSdcardException e) {
            e.printStackTrace();
            downloadExpcetion();
        }
    }

    public void stop() {
        isStop = true;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Runs one GET and owns the temp file; every exit from the try block (exception, stop, marker
     * page or normal end) passes through finally, which closes the streams and settles the file.
     */
    private class Downloadthread extends Thread {

        private String m_url;
        private FileUtils m_fileUtils;

        public Downloadthread(String url) throws FileUtils.NoSdcardException {

            m_url = url;
            m_fileUtils = new FileUtils();

        }

        @Override
        public void run() {

            InputStream is = null;
            FileOutputStream fos = null;
            File f = null;

            HttpURLConnection conn = null;
            byte[] temp = new byte[4096];
            int i = 0;

            try {

                URL url = new URL(m_url);
                conn = (HttpURLConnection) url.openConnection();

                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("User-Agent", AppClassClient.getUserAgent());
                is = conn.getInputStream();

                // getContentLength gives -1 when the header is absent, which sends control to the
                // File-Size fallback.
                totalSize = conn.getContentLength();
                if (totalSize <= 0) {
                    String fileMark = conn.getHeaderField("File-Mark");
                    // A File-Size value that fails to parse is swallowed, so totalSize stays at or
                    // below zero and the download still goes ahead.
                    if (fileMark != null && !"".equals(fileMark)) {
                        try {
                            totalSize = Integer.parseInt(conn.getHeaderField("File-Size"));
                        } catch (Exception e) {
                        }
                    } else {
                        downloadExpcetion();
                        return;
                    }
                }

                if (mOnLoadingProgressListener != null) {
                    mOnLoadingProgressListener.totalFileSize(totalSize, resourceId);
                }

                // The ".temp" suffix keeps a partial file off the final name that exits() checks.
                f = m_fileUtils.createFileInSDCard(fileName + ".temp",
                        "cloudclassroom/courseelement/stu");
                fos = new FileOutputStream(f);

                int time = 0;
                int downloaded = 0;
                while ((i = is.read(temp)) != -1) {

                    if (isStop) {
                        downloadStop(f);
                        break;
                    }

                    // time only marks the first chunk, so the marker test runs once.
                    if (time == 0) {
                        // The whole 4096-byte buffer is decoded; trim drops the zero bytes left in
                        // its unfilled tail, because it removes characters up to U+0020, so a
                        // short marker-only body still compares equal. Returning here writes
                        // nothing, yet finally still renames the temp file and, because temp still
                        // holds this chunk, deletes it and sends code 101.
                        String firstChunk = new String(temp);
                        if (firstChunk != null && ("没有找到资源").equals(firstChunk.trim())) {
                            return;
                        }
                        ++time;
                    }

                    if (mOnLoadingProgressListener != null) {
                        downloaded += i;
                        // For example, totalSize 10000 after one 4096-byte chunk gives 40, and
                        // currentFileSize(4096) is called once for that percent.
                        int downLoadNow = (int) ((downloaded * 1.0f / (totalSize * 1.0f)) * 100.0f);
                        if (downLoadNow > preDownloadSize) {
                            preDownloadSize = downLoadNow;
                            mOnLoadingProgressListener.currentFileSize(downloaded, resourceId);
                        }
                    }

                    fos.write(temp, 0, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (f != null && f.exists()) {
                    f.delete();
                }
                downloadExpcetion();
                return;
            } finally {
                try {
                    conn.disconnect();
                    // Both streams are non-null only once the temp file was opened. Otherwise the
                    // run ended before writing and was already reported as an exception.
                    if (null != is && fos != null) {
                        is.close();
                        fos.close();

                        // A stopped download already had its temp file deleted by downloadStop, so
                        // nothing is renamed and no message is sent.
                        if (isStop) {
                            return;
                        }

                        String localPath = m_fileUtils.getSDCardRoot()
                                + "cloudclassroom/courseelement/stu/" + fileName;
                        if (f != null && f.exists()) {
                            f.renameTo(new File(localPath));
                            // temp holds the last chunk read, so the error-page check looks at the
                            // tail of the body, which for a short error page is the whole body.
                            String s = new String(temp);
                            if (s.contains("系统出错了")
                                    || ("没有找到资源").equals(s.trim())) {
                                new File(localPath).delete();
                                handler.sendEmptyMessage(DOWNLOAD_NET_DATA_ERROR);
                            } else {
                                downloadSuccess(localPath);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while closing or renaming deletes the temp file if it is still
                    // there, and no handler message is sent from this path.
                    e.printStackTrace();
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                }
            }

        }

    }

    //=================发消息传值 start===========================//

    /**
     * 下载成功
     */
    public void downloadSuccess() {
        // Sends the same success message as a finished download, pointing at getFilePath(), so a
        // file already on disk can be reported without downloading it again.
        downloadSuccess(getFilePath());
    }

    /**
     * 下载完成返回路径
     */
    private void downloadSuccess(String localPath) {
        // Receivers read the path, type, id and name from the Bundle under these keys; the
        // resource id is also placed in obj.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("filePath", localPath);
        b.putString("fileType", fileType);
        b.putLong("id", resourceId);
        b.putString("name",fileName);
        msg.obj = resourceId;
        msg.what = DOWNLOAD_NET_DATA_SUCCESS;
        msg.setData(b);
        handler.sendMessage(msg);
        return;
    }

    /**
     * 下载失败
     */
    private void downloadExpcetion() {
        // Carries only the resource id in obj, with no Bundle.
        Message msg = new Message();
        msg.obj = resourceId;
        msg.what = DOWNLOAD_NET_DATA_EXECPTION;
        handler.sendMessage(msg);
    }

    /**
     * 停止下载
     */
    private void downloadStop(File f) {
        // Deletes the partial temp file and takes this resource out of the client's shared
        // attachment-download map, keyed by resource id.
        if (f != null && f.exists()) f.delete();
        AppClassClient.getInstance().mapAnnexDownlad.remove(resourceId);
        return;
    }

}
