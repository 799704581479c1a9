/*
 * Gathers the values that appear in the "command" field of decoded orders, plus two int marks and
 * a cache slot. Several names share one value: EXERCISE and QUIZ_START are both quizStart,
 * MARK_BOARD_START and MARK_BOARD_STOP equal INTERACTIVE_START and INTERACTIVE_STOP, and
 * RAISE_HAND_START and RAISE_HAND_STOP equal RAISEHAND_START and RAISEHAND_STOP. A comparison
 * against either name therefore matches the same order. All fields are static and not final.
 */
package com.belterix.cloudclassroom.order;

/**
 * @des 指令标志常量类
 * @类名 OrderMark
 */
public class OrderMark {
	/**
	 * Starts as null; as a static non-final field, any code can set it, and the value lasts for
	 * the life of the process.
	 */
	public static String ORDER_CACHE = null;
	//举手功能
	public static int MARK_RAISEHAND = 4369;// 0x1111
	//互动区功能
	public static int MARK_BOARD = 8738;// 0x2222
	
	public static String RAISEHAND_START = "native://raiseHandStart";
	public static String RAISEHAND_STOP = "native://raiseHandStop";
	public static String QUIZ_START = "native://quizStart";
	public static String QUIZ_STOP = "native://quizStop";
	//随堂练习
	public static String EXERCISE = "native://quizStart";
	//弹窗提醒老师/学生
	public static String REMIND = "native://remind";
	//弹窗点名
	public static String ROLLCALL = "native://rollcall";
	//弹窗表扬
	public static String REWARD = "native://reward";
	//下线
	public static String ALLLOGOUT = "native://alllogout";
	//锁屏
	public static String LOCKSTUDENTSCREEN = "native://lockStudentScreen";
	//解锁
	public static String UNLOCKSTUDENTSCREEN = "native://unlockStudentScreen";
	//打开互动区
	public static String INTERACTIVE_START = "native://interactiveStart";
	//关闭互动区
	public static String INTERACTIVE_STOP = "native://interactiveStop";
	//开始播放图集
	public static String IMAGEPLAYSTAT = "native://imagePlayStart";
	public static String MARK_BOARD_START = "native://interactiveStart";
	public static String MARK_BOARD_STOP = "native://interactiveStop";

	public static String COURSE_START = "controlSubject";

	public static String RAISE_HAND_START = "native://raiseHandStart";
	public static String RAISE_HAND_STOP = "native://raiseHandStop";

	public static String SUBJECT_START = "native://webStart";
	public static String SUBJECT_STOP = "native://webStop";
	public static String PDF_START = "native://pdfStart";
	public static String PDF_STOP = "native://pdfStop";
	public static String SECTIONTEST_START = "native://sectionTestStart";
	/**
	 * The value ends in sectionTestEnd, not sectionTestStop.
	 */
	public static String SECTIONTEST_STOP = "native://sectionTestEnd";
	public static String HOMEWORK_START = "native://homeworkStart";
	public static String HOMEWORK_END = "native://homeworkEnd";
	public static String DOWN_LOAD = "native://download";
	public static String OFFLINE = "native://student_off";
	/**
	 * Same value as OrderFactory.STUDENT.
	 */
	public static String ONLINE = "native://student";
    public static String QUIZ_STUDENT_SHOW = "native://student_answer_show";

	public static String SEARCH_TA = "native://searchTeacher";
	public static String BEGIN_CLASS = "native://begin_class";
	public static String STOP_CLASS = "native://stop_class";

	public static String OPTIONAL_GROUP_START="native://optionalGroupStart";
	public static String OPTIONAL_GROUP_END="native://optionalGroupEnd";
	public static String STUDENT_CREATE_GROUP_START="native://studentBuildGroupStart";
	public static String STUDENT_CREATE_GROUP_END="native://studentBuildGroupEnd";
	/**
	 * The value is showOneGroupStudents, which the name does not echo, so match by the value.
	 */
	public static String FIXED_GROUP_END="native://showOneGroupStudents";
	public static String DELETE_GROUP="native://deleteOneGroup";

	public static String DEVICE_CONFLICT = "native://device_conflict";

	/**
	 * These values keep the capital AVTransport spelling, and String.equals is case-sensitive.
	 */
	public static String AVTRANSPORT_OPEN = "native://AVTransportOpen";
	public static String AVTRANSPORT_CLOSE = "native://AVTransportClose";
 }
