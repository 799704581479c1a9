/*
 * Shared values for the student side: preference keys, handler message codes, broadcast actions,
 * question types and a few mutable statics. Some strings must match those read elsewhere; for
 * example, _NAME and CURR_DATE equal the preference names that Const uses for the student name and
 * the signing date. Integer codes are distinct only within their own group. Values such as 0, 2
 * and 4 recur across groups, so a handler should read a code against the group it expects.
 */
package com.belterix.cloudclassroom.utils;

/**
 * @Description : 使用与学生端相关的参数及应用场景
 */
public class Contants {
	/** 登陆参数 **/
	public static final String USER_ID = "USERID";
	public static final String USER_NAME = "USERNAME";

	public static final String ENCOD = "UTF-8";

	/** 网络异常提示 **/
	public static final int NET_EXCEPTION = 4;
	/** 端口占用 **/
	public static final int PORT_IS_USED = 3;

	/** 分辨率 参数 **/
	public static final int RESOLUTION_LOW_VALUE = 0;
	public static final int RESOLUTION_MEDIUM_VALUE = 1;
	public static final int RESOLUTION_HIGH_VALUE = 2;

	/** 学生加入，需要刷新列表 **/
	public static final int UP_REMOVE_ONLINE_USERS = 2;
	public static final int UP_ADD_ONLINE_USERS = 17;

	/** 授权文件记录存储参数 **/
	public static final String KEY_IS_SHOWANSWER = "key_is_showanswer";
	public static final String KEY_IS_SINGLE_QUIZ = "key_is_single_quiz";

	/**
	 * These four commands take the values 0x21 to 0x24, though not in declaration order.
	 * ORDER_QUIZ_ANSWER_SHOW, at 0x221, lies outside that run.
	 */
	public static final int TEACHER_INTERRUPT = 0x23;
	public static final int WAITING_LOADING = 0x22;
	public static final int ORDER_ANALYSER_QUIZ_START = 0x021;
	public static final int ORDER_SECTIONTEST_START = 0x24;
	/** 今日屏幕项中的“答案”命令 **/
	public static final int ORDER_QUIZ_ANSWER_SHOW = 0x221;

	/**
	 * Selects which push view to show. -1 means no view is pushed.
	 */
	public static final int RECEIVER_BLACKBOARD_PUSH_UI = 0;
	public static final int RECEIVER_QUIZ_PUSH_UI = 1;
	public static final int RECEIVER_HOMEWORK_PUSH_UI = 2;
	public static final int RECEIVER_NONE_PUSH_UI = -1;

	// 课堂练习种类，批阅先后
	public static final int QUESTION_TYPE_SINGLE_CHOOSE = 0;
	/**
	 * The question types run from 0 to 5 with no gaps, and their numeric order is the review order
	 * noted above.
	 */
	public static final int QUESTION_TYPE_MUTIL_CHOOSE = 1;
	public static final int QUESTION_TYPE_QUESITION = 2;
	public static final int QUESTION_TYPE_BLANKS = 3;
	public static final int QUESTION_TYPE_MATCHE = 4;
	public static final int QUESTION_TYPE_JUDGE = 5;
	// 电子书 签名
	public static final int ORDER_GETTALKER = 0x1332;
	public static final int POPUP_TERMINAL_SINGLE = 0x1414;
	/** 课前预习的命令码 **/
	public static final int ORDER_ANALYSER = 0x567;
	public static final int MAX_NUM_STUDENT = 256;
	/** 屏幕分辨率 **/
	public static int screenWidth = 0;
	/**
	 * Both start at 0 and remain 0 until assigned, so code that divides or scales by them must
	 * handle 0.
	 */
	public static int screenHeight = 0;
	public static final String _NAME = "stuname";
	public static final String PASS_WORD = "stupassword";
	public static final String AUTO_LOGIN = "stuautologin";
	public static final String LICENSECODE = "LICENSECODE"; // 试学码
	public static final String LICENSE_END_TIME = "LICENSE_END_TIME";
	public static final String CURR_DATE = "CURRDATE";
	// 单击播放音频
	public static final String KEY_AUDIOS_PATH = "key_audios_path";
	public static final String KEY_AUDIOS_ITEM_ID = "key_audios_item_id";
	public static final String KEY_AUDIOS_OP = "key_audios_op";
	/** 课程元素 **/
	public static final String COURSE_CHILD = "courseElement";
	/** 作业 **/
	public static final String HOME_WORK = "homework";
	/** UDP 消息 **/
	public static int MESSAGE_PORT = 1234;
	// 学生老师上线通知
	public static final String ACTION_TEACHER_ONLINE = "com.belterix.cloundclassroom.action.teacher.online";
	// 学生老师下线通知
	public static final String ACTION_TEACHER_OFFLINE = "com.belterix.cloundclassroom.action.teacher.offline";
	public static final String KEY_GET_TEACHER_COMMAND_DATA = "key_teacher_command_data";
	public static final String KEY_TEACHER_INFO = "key_teacher_info";
	public static final String KEY_TEACHER_IP = "key_teacher_ip";
	public static final String KEY_TEACHER_PORT = "key_teacher_port";
	/**
	 * This is the IPv4 limited broadcast address, which reaches every host on the local segment
	 * without routing.
	 */
	public static final String ALL_ADDRESS = "255.255.255.255";
	public static final int KEY_GET_TEACHER_COMMAND = 0;
	/**
	 * A broadcast is delivered only when sender and receiver use exactly the same action string.
	 */
	public static final String ACTION_GET_TEACHER_COMMAND = "com.belterix.cloundclassroom.action.command";
	public static final String CLEAN_ALL_TEACHER = "com.belterix.cloundclassroom.action.cleanallteacher";
	public static final int CLEAN_TEACHER = 4629;
	/**
	 * The teacher-list codes run from 4626 to 4631. CONTECT_TEACHER_REFREASH is set apart at -400.
	 */
	public static final int TEACHER_ADD = 4626;
	public static final int TEACHER_REMOVE = 4627;
	public static final int TEACHER_RESOLVE = 4628;
	public static final int CONTECT_TEACHER_SUCCESS = 4630;
	public static final int CONTECT_TEACHER_REFREASH = -400;
	public static final int RECONTECT_TEACHER_SUCCESS = 4631;
	public static final int DEBUG_INFO_VIEW = 0x2121;
	
	/** 重启服务 **/
	public static final String ACTION_RESTART_SERVICE = "com.belterix.cloundclassroom.action.restart.service";
	
	/*** 上传图片 请求 */
	public static final int GO_SHOW_PIC = 0x2712;
	public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA = 0x2713;
	/** 从作业启动拍照 */
	public static final String CAMERA_HOMEWORK = "start_from_work";

}
