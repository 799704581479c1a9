/*
 * Holds relative request paths for the app's service, most of them under one shared prefix, with
 * no host included. Some endpoints are split into a leading piece and one or more trailing pieces
 * that callers join around identifiers; for example COURSE_LIST_1 + id + COURSE_LIST_END gives
 * /services/lexin/user/{id}/lessons. Others are String.format templates with positional arguments.
 */
package com.belterix.cloudclassroom.data;

public class URLs {

	/**
	 * Shared root joined into most constants below; the leading pieces DELETE, PORTRAIT_1 and
	 * DOWNLOAD_TUTORIAL_1 start without it.
	 */
	private static final String SERVICE_LEXIN = "/services/lexin/";
	//生成教师课程列表和托管列表
	public static final String COURSE_LIST_1 = SERVICE_LEXIN + "user/";
	public static final String COURSE_LIST_END = "/lessons";
	
	//删除资源
	public static final String DELETE = "/del/";
	
	//上传
	public static final String UPLOAD_URL = SERVICE_LEXIN + "course/";
	
	//获取头像
	public static final String PORTRAIT_1 = "/account/";
	public static final String PORTRAIT_END = "/avatar";
	
	//上传头像
	public static final String UPLOAD_PORTRAIT_1 = SERVICE_LEXIN + "user/";
	public static final String UPLOAD_PORTRAIT_END = "/avatar/upload";
	
	//修改头像
	public static final String CHANGE_AVATAR = SERVICE_LEXIN + "user/%s/avatar/upload";
	
	//登录
	public static final String LOGIN = SERVICE_LEXIN + "auth/";
	
	//绑定/解除终端/license绑定关系URL
	public static final String BINDING_LICENSE = SERVICE_LEXIN + "phone/bundingLicense";
	public static final String UNBINDING_LICENSE = SERVICE_LEXIN + "phone/unBundingLicense";
	
	//微课列表
	public static final String TUTORIAL_LIST_1 = SERVICE_LEXIN + "course/";
	public static final String TUTORIAL_LIST_2 = "/resource/";
	public static final String TUTORIAL_LIST_END = "/list";
	
	//教案列表
	public static final String JIAOC_1 = SERVICE_LEXIN + "course/";
	public static final String JIAOC_END = "/textbook";
	
	//习题列表
	public static final String PRACTICE_LIST_1 = SERVICE_LEXIN + "course/";
	public static final String PRACTICE_LIST_2 = "/resource/";
	/**
	 * Carries its own query string, so anything appended after it must start with &.
	 */
	public static final String PRACTICE_LIST_END = "/list?type=course_quiz";
	
	//题目列表
	public static final String QUESTION_LIST_2 = SERVICE_LEXIN + "courseExam/";//资源大厅习题列表
	public static final String QUESTION_CONTENT_LIST_2 = SERVICE_LEXIN + "course/exam/";//资源大厅题目列表
	public static final String QUESTION_LIST_END = "/list";
	
	/**
	 * 习题相关地址
	 */
	//保存习题答案
	public static final String ANSWER_DELIVER_1 = SERVICE_LEXIN + "course/quiz/";
	public static final String ANSWER_DELIVER_END = "/answer";
	
	//保存视频播放记录
	public static final String VIDEO_HISTORY_URL = SERVICE_LEXIN + "resource/saveVideoPlayHistory";
	
	//习题详情接口
	public static final String QUIZ_INFO_1 = SERVICE_LEXIN + "course/quiz/";
	public static final String QUIZ_INFO_END = "/info";
	
	// 获取知识点接口
	public static final String GET_KNOWLEDGE_POINT = SERVICE_LEXIN+"course/%1$s/%2$s/%3$s/knowledge";
	// 老师列出自己班级学生接口
	public static final String GET_STUDENT_LIST = SERVICE_LEXIN + "teacher/%1$S/class/students?classIds=%2$S";
	// 警告接口
	public static final String WARNING_COUNT_1 = SERVICE_LEXIN + "teacher/";
	/**
	 * Ends at students=, so the student list is appended as the last query value; it differs from
	 * AWARD_COUNT_2 only in type=1 versus type=0.
	 */
	public static final String WARNING_COUNT_2 = "/save/performance?type=1&students=";
	// 表扬接口
	public static final String AWARD_COUNT_1 = SERVICE_LEXIN + "teacher/";
	public static final String AWARD_COUNT_2 = "/save/performance?type=0&students=";

	/*
	 * 文章书签
	 * */
	// 获取书签
	public static final String GET_BOOKMARK = SERVICE_LEXIN + "course/user/%1$s/textbook/%2$s/mark";
	// 更新书签
	public static final String UPDATE_BOOKMARK = SERVICE_LEXIN + "course/user/%1$s/textbook/%2$s/mark/save";
	// 我的个人空间
	public static final String GET_USER_CENTER_DATA = SERVICE_LEXIN + "course/user/%1$s/space";
	// 微课统计
	public static final String STATIS_WEIKE_TIMES = SERVICE_LEXIN + "coursemicro/viewlog/%1$S/%2$S";

	public static final String DOWNLOAD_TUTORIAL_1 = "/resource/";
	/**
	 * Ends at token=, so the token string is appended directly after it.
	 */
	public static final String DOWNLOAD_TUTORIAL_2 = "/download?token=";
	
	public static final String SEND_FEEDBACK = SERVICE_LEXIN + "pm/%1$s/send/%2$s";
	
	//奖惩
	public static final String AWARD_LIST_1 = SERVICE_LEXIN + "user/";
	public static final String AWARD_LIST_2 = "/student/";
	public static final String AWARD_LIST_END = "/ranking";

    // 作业列表
    public static final String HOMEWORK_LIST = SERVICE_LEXIN + "homework/list/";
    // 作业
    public static final String HOMEWORK = SERVICE_LEXIN + "homework/";
    // 按班级获取作业列表
    public static final String HOMEWORK_CLASS = SERVICE_LEXIN + "homework/clazz/";
    // 判断课程 是否vip接口
    public static final String CHECK_COURSE_IS_NEEDPAY = SERVICE_LEXIN + "course/isvip/%1$s/%2$s";
    // yoya微课播放
    public static final String YOYA_WEIKE = SERVICE_LEXIN + "course/play/yoya/%1$s/%2$s";
   //获取学生分组列表
    public static final String GET_STUDENT_GROUP_LIST = SERVICE_LEXIN + "group/%1$S/get/%2$S/group";
    //创建学生分组
    public static final String CREATE_STUDENT_GROUP = SERVICE_LEXIN + "group/%1$S/create/%2$S/student/group";
}
