/*
 * Holds one course resource's metadata, filled either through setters or from a string-keyed map.
 * The map constructor fills only the attachment id, numeric id, VIP flag, PDF path, name and type;
 * every other field keeps its default until a setter runs. getPdfPath turns empty paths into an
 * empty string, and getDownloadStateInfo creates a failed-state record on first use, so it never
 * returns null.
 */
package com.belterix.cloudclassroom.data;

import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.download.DownloadState;
import com.belterix.cloudclassroom.utils.download.DownloadStateInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * 课程单元，包含微课
 * 
 */
public class CourseElement implements Serializable {

	/**
	 * A fixed stream id; changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -2239990695951319036L;

	/**
	 * Numeric form of attach_id when built from a map; the setters do not keep the two in sync.
	 */
	private long id;
	private int shared;//共享状态
	private int isNew;
	private long size;
	private long dateline;

	private long resourceId;
		
	private String url;
	private String type;
	private String name;
	
	private String picPath;//缩略图访问路径
	private String pdfPath;//转化后的pdf文件路径


	private String viewId;
	
	private String attach_id;
	private String plan_id;
	private String fileType;
	private String trans_path;
	/**
	 * Separate from trans_path above; each has its own accessor pair and neither updates the
	 * other.
	 */
	private String transPath;
	private String bak_path;
	private String attach_type;
	private String attach_name;
	private String attach_size;
	private String attach_source;
	private String source_id;
	private String source;
	private boolean isForcePdf=false;//是否强制开启pdf
	private boolean downLoad;//是否为下载中添加微课
	private String moduleType;//模块类型
	
	/**
	 * Created lazily by its getter and null until then.
	 */
	private DownloadStateInfo downloadStateInfo;
	
	private String playUrl;//优芽云播放链接

	private String yoyaPlayUrl;// 优芽云回调播放链接
	
	private int isVip;//是否VIP专享
	
	private boolean needPay;//是否需要付费
	
	public CourseElement(){}
	
	public CourseElement(Map<String, Object> item) {
		// attach_id must be a String holding a decimal long; a missing key gives null and
		// Long.parseLong then throws NumberFormatException, while a non-String value throws
		// ClassCastException.
		String Attach_id = (String)item.get("attach_id");
		// The key's presence alone marks the element VIP and its value is not read, so an isVip of
		// 0 still yields 1.
		if (item.containsKey("isVip")) {
			setIsVip(1);
		}
		this.setAttach_id(Attach_id);
		this.setId(Long.parseLong(Attach_id));
		// pdfPath is copied only when it is a String that StringUtil.isEmpty accepts; otherwise
		// the field stays null.
		if(null != item.get("pdfPath") && item.get("pdfPath") instanceof String && !StringUtil.isEmpty((String)item.get("pdfPath"))) {
			this.setPdfPath((String)item.get("pdfPath"));
		}
		
		// These map keys fill name and type, not attach_name and attach_type, which stay null.
		this.setName((String)item.get("attach_name"));
		this.setType((String)item.get("attach_type"));
		
	}

	public String getAttach_size() {
		return attach_size;
	}

	public void setAttach_size(String attach_size) {
		this.attach_size = attach_size;
	}


	public String getAttach_id() {
		return attach_id;
	}

	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}

	public String getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public String getAttach_name() {
		return attach_name;
	}

	public void setAttach_name(String attach_name) {
		this.attach_name = attach_name;
	}

	public String getAttach_type() {
		return attach_type;
	}

	public void setAttach_type(String attach_type) {
		this.attach_type = attach_type;
	}

	public String getTrans_path() {
		return trans_path;
	}

	public void setTrans_path(String trans_path) {
		this.trans_path = trans_path;
	}

	public String getBak_path() {
		return bak_path;
	}

	public void setBak_path(String bak_path) {
		this.bak_path = bak_path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAttach_source() {
		return attach_source;
	}

	public void setAttach_source(String attach_source) {
		this.attach_source = attach_source;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
	public int getShared() {
		return shared;
	}

	public void setShared(int shared) {
		this.shared = shared;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getTransPath() {
		return transPath;
	}

	public void setTransPath(String transPath) {
		this.transPath = transPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getPdfPath() {
		// Returns an empty string in place of any value StringUtil.isEmpty rejects.
		return StringUtil.isEmpty(pdfPath)?"":pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	/**
	 * @return the downloadStateInfo
	 */
	public DownloadStateInfo getDownloadStateInfo() {
		// The first call builds a record keyed by the id as text with FAIL state and caches it;
		// for example, id 42 gives key "42". The key is taken only once, so a later setId does not
		// change it.
		if(downloadStateInfo == null) {
			downloadStateInfo = new DownloadStateInfo(""+id,null,DownloadState.FAIL.getStateCode());
		}
		return downloadStateInfo;
	}

	/**
	 * @param downloadStateInfo the downloadStateInfo to set
	 */
	public void setDownloadStateInfo(DownloadStateInfo downloadStateInfo) {
		// Passing null makes the next get build a fresh failed-state record.
		this.downloadStateInfo = downloadStateInfo;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public boolean isDownLoad() {
		return downLoad;
	}

	public void setDownLoad(boolean downLoad) {
		this.downLoad = downLoad;
	}

	public boolean isForcePdf() {
		return isForcePdf;
	}

	public void setForcePdf(boolean isForcePdf) {
		this.isForcePdf = isForcePdf;
	}

	public String getYoyaPlayUrl() {
		return yoyaPlayUrl;
	}

	public void setYoyaPlayUrl(String yoyaPlayUrl) {
		this.yoyaPlayUrl = yoyaPlayUrl;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public boolean isNeedPay() {
		return needPay;
	}

	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}
}
