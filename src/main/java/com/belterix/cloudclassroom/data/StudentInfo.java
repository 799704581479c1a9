package com.belterix.cloudclassroom.data;

import java.io.Serializable;

/**
 * The logged-in user as the login answers it (also the teacher answered by getOnClassTeacher).
 * loginName and loginPwd are not sent by the server: the login screen fills them for the login
 * history, where two entries are the same user when their login names are equal.
 */
public class StudentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private String username;
	private String role;
	private String classIds;
	private String teacherId;
	private String teacherName;
	private String schoolId;
	private String schoolName;
	private String vfsUrl;
	private String currDate;
	private String licenseEndTime;
	private String licenseCode;
	private Configs configs;
	private String loginName;
	private String loginPwd;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getRole() {
		return role;
	}

	public String getClassIds() {
		return classIds;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getVfsUrl() {
		return vfsUrl;
	}

	public String getCurrDate() {
		return currDate;
	}

	public String getLicenseEndTime() {
		return licenseEndTime;
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public Configs getConfigs() {
		return configs;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof StudentInfo)) {
			return false;
		}
		String other = ((StudentInfo) o).loginName;
		return loginName == null ? other == null : loginName.equals(other);
	}

	@Override
	public int hashCode() {
		return loginName == null ? 0 : loginName.hashCode();
	}

	/**
	 * School-server settings of the login: ip is the local server (also the message host),
	 * vsfurl its file server, charge "1" when the school charges for resources.
	 */
	public static class Configs implements Serializable {

		private static final long serialVersionUID = 1L;

		private String ip;
		private String vsfurl;
		private String charge;

		public String getIp() {
			return ip;
		}

		public String getVsfurl() {
			return vsfurl;
		}

		public String getCharge() {
			return charge;
		}
	}
}
