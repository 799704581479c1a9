/*
 * Holds the personal-space counts and the micro-course list, as a ResponseCheck subclass. Each
 * count getter returns "0" in place of a value that StringUtil.isEmpty reports as empty, so
 * screens can show the counts directly. The list getter returns whatever was set.
 */
package com.belterix.cloudclassroom.data;

import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.List;

public class UserCenterInfo extends ResponseCheck
{
	private String courseCount;
	private String microCount;
	private String resourceCount;
	private String examCount;
	private String homeworkCount;
	private List<WeikeInfo> microList;
	public String getCourseCount()
	{
		// Values StringUtil.isEmpty accepts are shown as "0"; any other text is returned
		// unchanged, whether or not it is numeric.
		return StringUtil.isEmpty(courseCount) ? "0" : courseCount;
	}
	public void setCourseCount(String courseCount)
	{
		this.courseCount = courseCount;
	}
	public String getMicroCount()
	{
		return StringUtil.isEmpty(microCount) ? "0" : microCount;
	}
	public void setMicroCount(String microCount)
	{
		this.microCount = microCount;
	}
	public String getResourceCount()
	{
		return StringUtil.isEmpty(resourceCount) ? "0" : resourceCount;
	}
	public void setResourceCount(String resourceCount)
	{
		this.resourceCount = resourceCount;
	}
	public String getExamCount()
	{
		return StringUtil.isEmpty(examCount) ? "0" : examCount;
	}
	public void setExamCount(String examCount)
	{
		this.examCount = examCount;
	}
	public String getHomeworkCount()
	{
		return StringUtil.isEmpty(homeworkCount) ? "0" : homeworkCount;
	}
	public void setHomeworkCount(String homeworkCount)
	{
		this.homeworkCount = homeworkCount;
	}
	public List<WeikeInfo> getMicroList()
	{
		return microList;
	}
	public void setMicroList(List<WeikeInfo> microList)
	{
		this.microList = microList;
	}
}
