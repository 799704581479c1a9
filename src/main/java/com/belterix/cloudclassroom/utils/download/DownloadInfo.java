/*
 * Holds what one course-element download needs: source URL, target directory, file name, expected
 * size and bytes completed so far. The CourseElement constructor fills these in order: URL from
 * buildUrl, a directory under the SD card root created if absent, a name made from the element id
 * plus an extension, and the element's size. The no-argument constructor sets only the FileUtils
 * helper and a zero byte count, leaving the rest to the setters.
 */
package com.belterix.cloudclassroom.utils.download;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.FileUtils;

import org.apache.commons.lang3.StringUtils;

public class DownloadInfo {

    private long   id;
    private String url;
    private String filePath;
    private long fileSize;
    /**
     * Running byte total that DownloadFile's save callback adds to; it starts at 0 and nothing
     * here resets it.
     */
    private long complete_size;
    private String fileName;

    /**
     * SD card helper; null when there is no card, in which case initFilePath leaves filePath
     * unset.
     */
    private FileUtils fu;

    /**
     * If no SD card is present, fu stays null, and the CourseElement constructor leaves the file
     * path null; the download then fails and reports it.
     */
    public DownloadInfo() {
        fu = null;
        complete_size = 0;
        try {
            fu = new FileUtils();
        } catch (FileUtils.NoSdcardException e) {
            e.printStackTrace();
        }
    }

    public DownloadInfo(CourseElement file) {
        this();
        buildUrl(file);
        initFilePath(file);
        initFileName(file);
        setFileSize(initFileSize(file));
    }

    private void initFilePath(CourseElement file) {
        if (fu == null) {
            return;
        }
        try {
            String destPath = "cloudclassroom/courseelement/stu";
            // The directory is created before the path is stored, so the file can be written
            // straight into it.
            fu.creatSDDir(destPath);
            this.filePath = fu.getSDCardRoot() + destPath;
        } catch (FileUtils.NoSdcardException e) {
            e.printStackTrace();
        }
    }

    private void initFileName(CourseElement file) {
        // Element id 42 gives "42.pdf" when the element is forced to PDF, otherwise "42." plus its
        // converted file type.
        if (file.isForcePdf()) {
            setFileName(file.getId() + ".pdf");
        } else {
            setFileName(file.getId() + "." + FileOpeningHelper.getTransFileType(file));
        }
    }

    private long initFileSize(CourseElement file) {
        return file.getSize();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public long getComplete_size() {
        return complete_size;
    }
    public void setComplete_size(long complete_size) {
        this.complete_size = complete_size;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private boolean isDownloadFromServer(CourseElement file) {
        // All three must hold: a server build, an element whose download state is COMPLETE, and a
        // non-blank file-server URL in the user's configs.
        return AppClassClient.IS_SERVER_VERSION
                && file.getDownloadStateInfo().getState() == DownloadState.COMPLETE.getStateCode()
                && StringUtils.isNotBlank(AppClassClient.getInstance().getUserInfo().getConfigs().getVsfurl());
    }

    public void buildUrl(CourseElement file) {
        if (isDownloadFromServer(file)) {
            String filePath = file.getDownloadStateInfo().getFilePath();
            if (StringUtils.isBlank(filePath)) {
                // With no stored server path, the element id as text is used, so id 42 becomes
                // "42".
                filePath = "" + file.getId();
            }
            this.url = DownloadUtil.buildVfsDownloadUrlIfNeed(filePath);
        } else if (file.isForcePdf()) {
            // PDF-forced elements are fetched from their PDF path.
            this.url = DownloadUtil.buildVfsDownloadUrlIfNeed(file.getPdfPath());
        } else {
            // Any other element falls back to the CDN URL built from the element.
            this.url = DownloadUtil.buildCDNDownladUrl(file);
        }
    }
}
