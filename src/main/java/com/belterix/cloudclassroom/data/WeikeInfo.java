/*
 * Carries one micro-course entry, with every attribute held as text except the two pay fields, and
 * converts it to a CourseElement through toCourseElement. The two ids are parsed from their
 * strings. The name, suffix, file path, play URL, module type and pay fields are copied across.
 * Clicks, description and picPath stay only on this object.
 */
package com.belterix.cloudclassroom.data;

public class WeikeInfo
{
	private String id;
	private String resourceId;
	private String resourceName;
	private String suffix;
	private String clicks;
	private String filepath;
	private String playUrl;
	private String description;
	private String picPath;
	private String moduleType;
	private boolean needPay;// 是否vip 课
	private int isVip;// vip支付类型

	public CourseElement toCourseElement()
	{
		CourseElement ce = new CourseElement();
		// A null id is skipped, leaving the CourseElement's own default; a non-numeric one such as
		// "12a" makes Long.parseLong throw NumberFormatException out of this method.
		if (getId() != null)
		{
			ce.setId(Long.parseLong(getId()));
		}
		if (getResourceId() != null)
		{
			ce.setResourceId(Long.parseLong(getResourceId()));
		}
		ce.setName(getResourceName());
		// The suffix becomes the element type.
		ce.setType(getSuffix());
		ce.setSource(getFilepath());
		// The play URL fills both url and playUrl on the element, while the file path goes to
		// source.
		ce.setUrl(getPlayUrl());
		ce.setPlayUrl(getPlayUrl());
		ce.setModuleType(getModuleType());
		ce.setNeedPay(isNeedPay());
		ce.setIsVip(getIsVip());
		return ce;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	public String getResourceName()
	{
		return resourceName;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public String getSuffix()
	{
		return suffix;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	public String getClicks()
	{
		return clicks;
	}

	public void setClicks(String clicks)
	{
		this.clicks = clicks;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getFilepath()
	{
		return filepath;
	}

	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}

	public String getPlayUrl()
	{
		return playUrl;
	}

	public void setPlayUrl(String playUrl)
	{
		this.playUrl = playUrl;
	}

	public String getPicPath()
	{
		return picPath;
	}

	public void setPicPath(String picPath)
	{
		this.picPath = picPath;
	}
	public String getModuleType()
	{
		return moduleType;
	}
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
	public boolean isNeedPay() {
		return needPay;
	}
	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}
	public int getIsVip() {
		return isVip;
	}
	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	
	

}
