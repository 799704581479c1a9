/*
 * Runs the student's main screen: a sidebar of five tabs, a loading overlay, teacher and
 * connection status, and the full-screen screens a teacher can push. Commands reach onHandle
 * through one handler, either posted by the MQTT listener after its delay or sent by
 * OrderExecuteProcess, which receives the same handler. Code 1383 carries a map whose "command"
 * string picks the action. mCurrentFrag follows the visible tab or child screen, otherFrag holds a
 * pushed full-screen screen, and receiveTypeUi records which kind was opened so
 * stopFullScreenFragment knows how to close it. onCreate builds nothing unless initUserConfig
 * succeeds.
 */
package com.belterix.cloudclassroom;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.FixedGroupInfo;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.dialog.BaseDialog;
import com.belterix.cloudclassroom.fragment.AppsFragment;
import com.belterix.cloudclassroom.fragment.AwardFragment;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.fragment.ChooseStudentGroupFragment;
import com.belterix.cloudclassroom.fragment.ClassFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.CourseFragment;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.fragment.FragmentNavController;
import com.belterix.cloudclassroom.fragment.FragmentTabController;
import com.belterix.cloudclassroom.fragment.HomeWorkFragment;
import com.belterix.cloudclassroom.fragment.HomeWorkWithFragment;
import com.belterix.cloudclassroom.fragment.PDFNewFragment;
import com.belterix.cloudclassroom.fragment.StudentGroupFragment;
import com.belterix.cloudclassroom.fragment.UserCenterFragment;
import com.belterix.cloudclassroom.fragment.WebFragment;
import com.belterix.cloudclassroom.interfaces.OnCallBackListener;
import com.belterix.cloudclassroom.interfaces.OnReceiveMessageListener;
import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.popupwindows.FixedGroupEndPopupWindow;
import com.belterix.cloudclassroom.popupwindows.NeedPayPopupWindow;
import com.belterix.cloudclassroom.popupwindows.StartCreateGroupPopupWindow;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.process.OrderExecuteProcess;
import com.belterix.cloudclassroom.process.StudentClientManager;
import com.belterix.cloudclassroom.system.version.VersionManager;
import com.belterix.cloudclassroom.ui.CircleImageView;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.Contants;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.ImageLoaderUtils;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.ScreenListener;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.belterix.cloudclassroom.utils.WindowsUtils;
import com.belterix.cloudclassroom.utils.download.DownloadReceiverHelper;
import com.belterix.cloudclassroom.utils.screenshot.ScreenShotUtils;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class LauncherActivity extends BaseActivity {
	
	public final String DOCUMENT_VIEW_STATE_PREFERENCES = "DjvuDocumentViewState";
	
	/**
	 * Filled by initUserConfig, from the "user" intent extra or from the application; used for the
	 * sidebar name and avatar and for the analytics event.
	 */
	private StudentInfo userInfo = null;
	private CircleImageView iv_portrait,civTeacherIcon;
	
	public LinearLayout mSideBar = null;
	/**
	 * The sidebar item now shown as selected; setSideViewPressed deselects it when another item is
	 * chosen.
	 */
	private ViewGroup lastSidePressedView = null;
	
	//主界面Fragment们
	private List<Fragment> listfragment;
	public CourseFragment cFrag;
	public ClassFragment clsFrag;
	public BlankBoardFragment bbFrag;
	public HomeWorkFragment mHWFrag;
	public AppsFragment appFrag;
	public CourseElementFragment courseelement;
	/**
	 * Switches among the five fragments in listfragment, using a 0-based index in list order.
	 */
	private FragmentTabController fTab;
	
	private Subject mSubject = null;
	
	/**
	 * Static and assigned only in onCreate, so every back-stack helper here depends on onCreate
	 * having run.
	 */
	public static FragmentManager mFragmentManager;
	
	private RelativeLayout relCourse,relClass,relBlankboard,relHomework,relApp;
	private RelativeLayout relloading;
	private ImageView ivLoading;
	private AnimationDrawable anim;
	private Button btnLoadClose;
	
	//当前的fragment
	public BaseFragment mCurrentFrag;
	//全屏打开的其他fragment
	public BaseFragment otherFrag;
	
	/**
	 * Set by the PDF start command; PDFIndex holds the teacher's page, 1 when none is given.
	 */
	public boolean isPdfFromTeacher = false;
	public String attachId = "";
	//记录老师端ＰＤＦ当前页
	public int PDFIndex = 0;
	
	/**
	 * -1 means no pushed screen is open; 0 blackboard, 1 quiz, 2 homework. stopFullScreenFragment
	 * reads it and sets it back to -1.
	 */
	public int receiveTypeUi = -1;
	/**
	 * Message code for a tab switch; msg.obj carries a 1-based tab number.
	 */
	private static final int TAB_JUMP = 100;
	/**
	 * Request code checked in onActivityResult for picking an image.
	 */
	public static final int CHANGE_AVATAR = 105;
	public OrderExecuteProcess mOrderExecuteProcess;
	private DownloadReceiverHelper mDownloadReceiveHelper;
	private ScreenListener mScreenListener;
	public boolean isStartCreateGroup = false;
	/**
	 * Cleared when the user closes the loading overlay by hand; this class never sets it back to
	 * true.
	 */
	public boolean isPlayAudio = true;
	
	/**
	 * Static flag: toHomeWork sets it true and toBlankBoard sets it false, so it shows which of
	 * the two was opened last.
	 */
	public static boolean ishomework2AddBlackBoard = false;
	private String barTitle;//主题
	private String questName;
	private String questId;

	public String getBarTitle() {
		return barTitle;
	}

	public void setBarTitle(String barTitle) {
		this.barTitle = barTitle;
	}

	public String getQuestName() {
		return questName;
	}

	public void setQuestName(String questName) {
		this.questName = questName;
	}

	public String getQuestId() {
		return questId;
	}

	public void setQuestId(String questId) {
		this.questId = questId;
	}

	/**
	 * 创建组
	 * */
	private StartCreateGroupPopupWindow popupWindow;
	/**
	 * 固定组长结束
	 * */
	private FixedGroupEndPopupWindow fixedGroupEndPopupWindow;
	
	private PopupWindow rollCallPop;

	private NeedPayPopupWindow needPayPopupWindow;
	/**
	 * Kept so reOpenPushedCourseAfterPay can deliver the same pushed course again once payment is
	 * done.
	 */
	private CourseElement needPayPushedCourse;
	
	/**
	 * Forwards a message only while getOwner returns an activity; a message that arrives after the
	 * owner is gone is dropped.
	 */
	private static class LauncherHandler extends WeakHandler<LauncherActivity>{

		public LauncherHandler(LauncherActivity owner) {
			super(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			LauncherActivity owner = getOwner();
			if (owner != null) {
				owner.onHandle(msg);
			}
		}
	}
	
	/**
	 * Created when the field is initialised, so it already exists when onCreate passes it to
	 * OrderExecuteProcess and the MQTT listener.
	 */
	private LauncherHandler mHandler = new LauncherHandler(this);
	/**
	 * Single entry point for all incoming commands: the MQTT listener's delayed runnables and the
	 * retries from popFragmentOnResume both call it. It is synchronized so two callers never run a
	 * command at the same time.
	 */
	private synchronized void onHandle(Message msg){
		switch (msg.what) {
			// Codes 33 and 36 differ only in the first flag passed to toQuizFragment. Both close
			// popups and any pushed screen first, then set receiveTypeUi to 1 so the next stop
			// pops the quiz by SYNC_TAG.
			case 33:
				hidePopupWinAndDialog();
				stopFullScreenFragment();
				hideloading();
				mOrderExecuteProcess.unlockScreen();
				mOrderExecuteProcess.toQuizFragment(true,(String)msg.obj,false);
				receiveTypeUi = 1;
				break;
			case 34:
				showloading();
				break;
			case 35:
				CToast.showToast(this, R.string.teacherRemove);
				tvContectedTa.setText(R.string.not_connected);
				break;
			case 36:
				hidePopupWinAndDialog();
				stopFullScreenFragment();
				hideloading();
				mOrderExecuteProcess.unlockScreen();
				mOrderExecuteProcess.toQuizFragment(false,(String)msg.obj,false);
				receiveTypeUi = 1;
				break;
			case TAB_JUMP:
				onTabChange((Integer) msg.obj);
				break;
			// If a quiz is already on screen, this only reveals its answers and stops. Otherwise
			// it opens the quiz in answer mode (third argument true), with arg1 == 1 choosing the
			// single-quiz form.
			case 545:
				mOrderExecuteProcess.unlockScreen();
				hideloading();
				//查看答案
				if(otherFrag instanceof DoQuizFragment){
					((DoQuizFragment)otherFrag).showAnswer();
					break;
				}
				hidePopupWinAndDialog();
				stopFullScreenFragment();
				mOrderExecuteProcess.unlockScreen();
				boolean isSingleQuiz = msg.arg1==1;
				mOrderExecuteProcess.toQuizFragment(isSingleQuiz,(String)msg.obj,true);
				receiveTypeUi = 1;
				break;
			// msg.obj is a map from the command channel; a null map or a missing "command" entry
			// is ignored.
			case 1383:
				hideloading();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if(map!=null){
					String command = (String) map.get("command");
					if(command != null){
						// Starts the class, then reloads the group list if it is on screen so it
						// reflects the new class.
						if(command.equals(OrderMark.BEGIN_CLASS)){
							mOrderExecuteProcess.unlockScreen();
							//收到上课命令
							mOrderExecuteProcess.beginClass(map);
							
							if(getCurrentFragment() instanceof StudentGroupFragment){
								((StudentGroupFragment)getCurrentFragment()).reLoad(true);
							}														
							
							CToast.showToast( this,map.get("name")+ getString(R.string.begin_class));
						}else if(command.equals(OrderMark.STOP_CLASS)){
							// stopAllFullScreenFragment rewrites the map's "command" entry when a
							// pushed screen is open, so endClass gets the same map object carrying
							// that rewritten value.
							mOrderExecuteProcess.unlockScreen();
							//收到下课命令
							stopAllFullScreenFragment(msg);
							
							//下课时，停止投屏
							if(AppClassClient.IS_CAST_SCREEN)CastScreenManager.getInstance(this).stopCast();
							
							mOrderExecuteProcess.endClass(map);
							if(getCurrentFragment() instanceof StudentGroupFragment){
								((StudentGroupFragment)getCurrentFragment()).reLoad(true);
							}
						}else if(command.equals(OrderMark.LOCKSTUDENTSCREEN)){
							//收到屏幕锁定命令
							mOrderExecuteProcess.lockScreen();
						}else if(command.equals(OrderMark.UNLOCKSTUDENTSCREEN)){
							//收到屏幕解锁命令
							mOrderExecuteProcess.unlockScreen();
						}else if(command.equals(OrderMark.REMIND)){
							//收到警告命令
							mOrderExecuteProcess.remind();
						}else if(command.equals(OrderMark.REWARD)){
							//收到奖励命令
							mOrderExecuteProcess.reward();
						}else if(command.equals(OrderMark.ALLLOGOUT)){
							//收到离线命令
							CommandSender.getIC().logOut();
							//断开连接
							studentDisconnect();
							//清除保存的用户数据
							AppClassClient.getInstance().clearUserCacheData();
							mOrderExecuteProcess.logout();
						}else if(command.equals(OrderMark.ROLLCALL)){
							//点名
							showRollCallView();
							CToast.showToast(this, R.string.call_over);
							
							
						}else if(command.equals(OrderMark.IMAGEPLAYSTAT)){
							mOrderExecuteProcess.imagePlay();
						}else if(command.equals(OrderMark.QUIZ_STOP)){
							//收到随堂练习拉取停止指令
							hidePopupWinAndDialog();
							//小测和早自习拉取，老师关闭回到首页
							if(map.get("quizId") != null){
								String quizid = map.get("quizId").toString();
								if(!TextUtils.isEmpty(quizid) && quizid.indexOf(".")>0){
									quizid =quizid.substring(0, quizid.indexOf("."));
								}
								if(otherFrag instanceof DoQuizFragment){
									((DoQuizFragment)otherFrag).dismissSubmitDialog();
									// Passes msg along so that, if the quiz is not resumed yet,
									// popFragmentOnResume can replay this same stop command later.
									popFragmentOnResume(otherFrag,msg);
								}
							}
						}else if(command.equals(OrderMark.MARK_BOARD_STOP)){
							//收到小黑板停止指令
							if(otherFrag instanceof BlankBoardFragment){
								hidePopupWinAndDialog();
								popFragmentOnResume(otherFrag,msg);
								// The tab container is shown again after the blackboard is popped.
								findViewById(R.id.id_launcher_ll_frgcntnr).setVisibility(View.VISIBLE);
							}
						}else if(command.equals(OrderMark.COURSE_START)){
							/**
							 * 收到开播课命令
							 */
							if(mCurrentFrag instanceof HomeWorkWithFragment){
								((HomeWorkWithFragment)mCurrentFrag).back();
								mSideBar.setVisibility(View.VISIBLE);
							}
							
							// If a homework screen is current, it is closed and the sidebar shown
							// before the course screen opens.
							toCourseFragment(map);
						}else if(command.equals(OrderMark.RAISE_HAND_START)){
							//收到打开举手界面命令
							if(mCurrentFrag instanceof CourseFragment){
								// The pop is skipped while the activity is not resumed, because a
								// pop after the state is saved throws.
								if(Const.isLauncherActivityOnReSume)
									mFragmentManager.popBackStack(LauncherActivity.SYNC_TAG,FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}else if(mCurrentFrag instanceof BlankBoardFragment){
								onFragBackwards(LauncherActivity.SYNC_TAG);
							}
							mOrderExecuteProcess.unlockScreen();
							mOrderExecuteProcess.raiseHandUp();
						}else if(command.equals(OrderMark.RAISE_HAND_STOP)){
							//收到关闭举手界面命令
							mOrderExecuteProcess.raiseHandDown();
						}else if(command.equals(OrderMark.SUBJECT_STOP)){
							//收到讨论议题停止指令
							popWebFragment();
							popTakePhotoFragment();
							mOrderExecuteProcess.hideSubjectDialog();
						}else if(command.equals(OrderMark.SUBJECT_START)){
							//收到讨论议题开启指令
							stopFullScreenFragment();
							mOrderExecuteProcess.unlockScreen();
							mOrderExecuteProcess.hideSubjectDialog();
							mOrderExecuteProcess.showSubjectDialog(map);
						}else if(command.equals(OrderMark.PDF_START)){
							/**PDF开启命令*/
							stopFullScreenFragment();
							if(mOrderExecuteProcess.getSubjectDialogDownloadType()!=0){
								isPdfFromTeacher = true;
								mOrderExecuteProcess.unlockScreen();
								String page = (String) map.get("page");
								if(StringUtils.isNotBlank(page)){
									PDFIndex = Integer.parseInt(page);
								}else{
									PDFIndex = 1;
								}
								
								attachId = (String) map.get("attach_id");//课件Id或活动Id
								// If the open PDF has the same attach id, it only turns to the
								// page. A different or empty id closes it and reopens through the
								// subject dialog.
								if(mCurrentFrag instanceof PDFNewFragment){
									if(StringUtil.isEmpty(attachId) || !((PDFNewFragment)mCurrentFrag).getAttach_id().equals(attachId)){
										((PDFNewFragment)mCurrentFrag).popPdfFragement();
										mOrderExecuteProcess.showSubjectDialog(map);
									}else{
										((PDFNewFragment)mCurrentFrag).GoToPage(PDFIndex, attachId, true);
									}
								}else{
									// From any other screen than the course element list, the
									// course tab is selected first so the PDF opens over it.
									if(!(mCurrentFrag instanceof CourseElementFragment)){
										backToCourse();
									}
									mOrderExecuteProcess.showSubjectDialog(map);
								}
							}
						}else if(command.equals(OrderMark.PDF_STOP)){
							/**PDF结束命令*/
							mOrderExecuteProcess.unlockScreen();
							
							mOrderExecuteProcess.hideSubjectDialog();
							// Pops the PDF child through the "courseElement" controller and points
							// mCurrentFrag back at the course tab.
							if(mCurrentFrag instanceof PDFNewFragment){
								FragmentNavController fh = new FragmentNavController("courseElement");
								fh.popChildFragment(mCurrentFrag);
								mCurrentFrag = cFrag;
							}
						}else if(command.equals(OrderMark.MARK_BOARD_START)){
							//收到开小黑板指令
							//收起输入法
							WindowsUtils.HideInputManager(this);
							popWebFragment();
							popTakePhotoFragment();
							stopFullScreenFragment();
							// Set before MarkBoard opens the blackboard, so the next
							// stopFullScreenFragment pops it by SYNC_TAG.
							receiveTypeUi = 0;
							//解锁
							mOrderExecuteProcess.unlockScreen();
							//弹出小黑板页面
							mOrderExecuteProcess.MarkBoard(map);
							
						}else if(command.equals(OrderMark.SECTIONTEST_STOP)){
							// Same flow as the quiz stop, but it closes the extra submit dialog
							// instead.
							hidePopupWinAndDialog();
							//收到堂堂测停止拉取命令
							if(otherFrag instanceof DoQuizFragment){
								((DoQuizFragment)otherFrag).dismisseXtraSubmitDialog();
								//小测和早自习拉取，老师关闭回到首页
								popFragmentOnResume(otherFrag,msg);
							}
						}else if(command.equals(OrderMark.HOMEWORK_START)){
							/*开始答题命令*/
							//关闭搜索界面
							popWebFragment();
							popTakePhotoFragment();
							mOrderExecuteProcess.unlockScreen();
							stopFullScreenFragment();
							// Marks homework as open, so a later stopFullScreenFragment calls
							// back() on the homework screen.
							receiveTypeUi = 2;
							hidePopupWinAndDialog();
							//打开指定课程指定作业
							mOrderExecuteProcess.toWithHomeWork(true, null,map);
						}else if(command.equals(OrderMark.HOMEWORK_END)){
							if(otherFrag instanceof HomeWorkWithFragment){
								hidePopupWinAndDialog();
								popFragmentOnResume(otherFrag,msg);
								findViewById(R.id.id_launcher_ll_frgcntnr).setVisibility(View.VISIBLE);
							}
						}else if(command.equals(OrderMark.DOWN_LOAD)){
							
							//判断讨论的dialog是否开启
							if(mOrderExecuteProcess.isSubjectDialogDownloadVisible()){
								mOrderExecuteProcess.getDownloadDialog().download4Server(map);
							}else{
								//课程列表界面不为null
								if(cFrag.getCourseElementFragment() != null){
									cFrag.getCourseElementFragment().downloadElement4VServer(map);
								}
							}
						}else if(command.equals(OrderMark.OFFLINE)){
							// Logs out of the command channel, shows the loading overlay, and asks
							// for the course list with no teacher id.
							CommandSender.getIC().logOut();
							showloading();
							reflashCourseList(null);
						}else if(command.equals(OrderMark.SEARCH_TA)){
							hideloading();
						}else if(command.equals(OrderMark.OPTIONAL_GROUP_START)){
							mOrderExecuteProcess.unlockScreen();
							String groupName = (String) map.get("name");
							// "number" must be a numeric string, or parseInt throws.
							int groupCount = Integer.parseInt((String)map.get("number"));
							mOrderExecuteProcess.startOptionalGroup(groupName, groupCount);
						}else if(command.equals(OrderMark.OPTIONAL_GROUP_END)){
							// Pops the top back-stack entry and forgets the pushed screen.
							if(otherFrag instanceof ChooseStudentGroupFragment){
								popBackStackImmediate();
								otherFrag = null;
							}
						}
						/**
						 * 学生创建组
						 * */
						else if(command.equals(OrderMark.STUDENT_CREATE_GROUP_START)){
							// Stays true until the matching end command arrives; the popup's
							// button starts the group with these values.
							isStartCreateGroup = true;//开启了学生创建组
							mOrderExecuteProcess.unlockScreen();
							String groupName = (String) map.get("name");//组名
							String groupId = (String) map.get("groupId");//组ｉｄ
							String classId = (String) map.get("classId");//班级ｉｄ
							String teacherId = (String) map.get("teacherId");
							showStartCreateGroupPopupWindos(classId, teacherId, groupName, groupId);
						}else if(command.equals(OrderMark.STUDENT_CREATE_GROUP_END)){
							if(popupWindow!=null && popupWindow.isShowing())popupWindow.dismiss();
							if(isStartCreateGroup){
								isStartCreateGroup = false;
							}
							mOrderExecuteProcess.endStudentCreateGroup();
						}
						/**
						 * 固定组长
						 * */
						else if(command.equals(OrderMark.FIXED_GROUP_END)){
							String encodeStr = (String) map.get("groupInfo");
							// The "groupInfo" entry is Base64 text; decoding it gives the JSON
							// string, built with the platform default charset.
							String jsonData = new String(Base64.decode(encodeStr, Base64.DEFAULT));
							mOrderExecuteProcess.endFixedGroup(jsonData);
						}
						/**
						 * 删除组
						 * */
						else if(command.equals(OrderMark.DELETE_GROUP)){
							// Reloads the group list on screen, or the one held by the class tab
							// when another screen is current.
							if(mCurrentFrag instanceof StudentGroupFragment){
								((StudentGroupFragment)mCurrentFrag).reLoad(true);
							}else{
								if(clsFrag.getStudentGroupFragment()!=null)clsFrag.getStudentGroupFragment().reLoad(true);
							}
						}
						//开启投屏
						else if(command.equals(OrderMark.AVTRANSPORT_OPEN)){
							// Both "ip" and "port" must be present; calling toString on a missing
							// entry throws.
							startCast(map.get("ip").toString(),map.get("port").toString());
						}
						//关闭投屏
						else if(command.equals(OrderMark.AVTRANSPORT_CLOSE)){
							// Only the presence of "onlyStop" matters, not its value: it tears
							// down screen capture and clears the cast flag rather than calling
							// stopCast.
							if(map.containsKey("onlyStop")){
								AppClassClient.IS_CAST_SCREEN = false;	
								CastScreenManager.getInstance(this).tearDownMediaProjection();
							}else{
								if(AppClassClient.IS_CAST_SCREEN)CastScreenManager.getInstance(this).stopCast();
							}
						}
						
						/**
						 * 设备冲突时，非本设备则退出登录
						 */
						else if(command.equals(OrderMark.DEVICE_CONFLICT)){
							// Device ids are compared ignoring case; when they differ, this device
							// logs out with code 1.
							if(map.containsKey("deviceId")){
								String deviceId = map.get("deviceId").toString();
								String androidId = AppClassClient.getInstance().ANDROID_ID;
								if(!androidId.equalsIgnoreCase(deviceId))UIhelper.logout(this, 1);
							}							
						}
						
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing before onCreate has built cFrag.
	 */
	public void reflashCourseList(String teacherId){
		if(cFrag!=null){
			cFrag.requestCourseList(teacherId);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// When this returns false, the activity has already started StartActivity and is
		// finishing, so no view or listener is set up.
		if(initUserConfig()){
			setContentView(R.layout.layout_launcher_main);
			mSideBar = (LinearLayout)findViewById(R.id.id_launcher_ll_sidebar);
			relloading = (RelativeLayout) findViewById(R.id.rel_loading);
			ivLoading = (ImageView) findViewById(R.id.iv_loading);
			iv_portrait = (CircleImageView)findViewById(R.id.id_launcher_sidebar_iv_portrait);
			civTeacherIcon = (CircleImageView) findViewById(R.id.civ_contect_teacher_icon);
			tvContectedTa = (TextView) findViewById(R.id.tv_contect_teacher_name);
			tvConnectState = (TextView) findViewById(R.id.tv_connect_state);
			contectedTaRole = (ImageView) findViewById(R.id.contect_teacher_role);
			
			btnLoadClose = (Button) findViewById(R.id.btn_loading_close);
			relCourse = (RelativeLayout) mSideBar.findViewById(R.id.id_launcher_sidebar_rl_course);
			relClass = (RelativeLayout) mSideBar.findViewById(R.id.id_launcher_sidebar_rl_class);
			relBlankboard = (RelativeLayout) mSideBar.findViewById(R.id.id_launcher_sidebar_rl_blankboard);
			relHomework = (RelativeLayout) mSideBar.findViewById(R.id.id_launcher_sidebar_rl_homework);
			relApp = (RelativeLayout) mSideBar.findViewById(R.id.id_launcher_sidebar_rl_app);
			// List order sets the tab positions: course 0, class 1, homework 2, blackboard 3, apps
			// 4. So onFragChange(3) picks homework, not blackboard.
			listfragment = new ArrayList<Fragment>();
			cFrag = new CourseFragment();
			clsFrag = new ClassFragment();
			bbFrag = new BlankBoardFragment();
			mHWFrag = new HomeWorkFragment();
			appFrag = new AppsFragment();
			listfragment.add(cFrag);
			listfragment.add(clsFrag);
			listfragment.add(mHWFrag);
			listfragment.add(bbFrag);
			listfragment.add(appFrag);
			fTab = new FragmentTabController(this, listfragment, R.id.id_launcher_ll_frgcntnr);
			
			iv_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserCenterFragment fragment = new UserCenterFragment();
					onFragJump(getCurrentFragment(), fragment, "usercenterfragment");
				}
			});
			
			btnLoadClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPlayAudio = false;
					hideloading();
				}
			});
			
			mFragmentManager = this.getSupportFragmentManager();
			// Each back-stack change sets mCurrentFrag to whatever fragment is in the tab
			// container. That is null when the container is empty, and the cast throws for a
			// fragment that is not a BaseFragment.
			mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					mCurrentFrag = (BaseFragment) mFragmentManager.findFragmentById(R.id.id_launcher_ll_frgcntnr);//维护一个当前Fragment对象(在回退栈中)
				}
			});
			
			mCurrentFrag = cFrag;
			
			//检查重复登录
			StudentClientManager.getInstance().userConflict();
			// Each received message is posted to mHandler after delayMillis, so onHandle always
			// runs on the main thread.
			AppClassClient.mqttHelper = new MqttHelper(this, new OnReceiveMessageListener() {
				@Override
				public void receiveMessage(Message message, long delayMillis) {
					final Message onHandlerMesage = message;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onHandle(onHandlerMesage);
						}
					}, delayMillis);
				}
			}, Const.getMqttServer());
			
			// Must come after the teacher views are found, because it calls
			// showTeacherInfo(false).
			_initSideBar();
			
			//默认主页选中课程
			setSideViewPressed(relCourse);
			
			//收发消息辅助类
			mOrderExecuteProcess = new OrderExecuteProcess();
			// OrderExecuteProcess gets the same handler that routes into onHandle.
			mOrderExecuteProcess.onCreate(this,mHandler);
			//保存屏幕宽高
			getScreenHeight();
			
			//应用界面
			relApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toApps();
				}
			});
			
			//版本过低提示
			new VersionManager(this,HttpUtil.getInstance()).checkLastestVersion(false);
			
			mScreenListener = new ScreenListener(this);
			mScreenListener.begin();
			CastScreenManager.getInstance(this).castScreen();
			//收集学校名称
			try {
				Properties props = new Properties();
				props.setProperty("schoolName", userInfo.getSchoolName());
				StatService.trackCustomKVEvent(this, "event_school_mta", props);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//检查序列号是否过期
			LicenseManager.getInstance(this).checkLicenseExpire();
		}
	}
	
	//读取用户缓存数据
	private boolean initUserConfig(){
		
		if(getIntent() != null){
			if(getIntent().getSerializableExtra("user") != null){
				//获取用户信息
				userInfo = (StudentInfo) getIntent().getSerializableExtra("user");
				((AppClassClient) getApplication()).setUserInfo(userInfo);
			}
		}
		
		//检查登录情况
		if(!((AppClassClient) getApplication()).isLogin()){
			Intent it = new Intent(this,StartActivity.class);
			startActivity(it);
			this.finish();
			return false;
		}else if(((AppClassClient) getApplication()).getUserInfo() == null){
			Intent it = new Intent(this,StartActivity.class);
			startActivity(it);
			this.finish();
			return false;
		}else{
			//初始化用户数据
			userInfo = ((AppClassClient) getApplication()).getUserInfo();
			//开启硬件加速并保持屏幕常亮
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {   
				getWindow().setFlags(
					    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
					    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);       
			  }
			getWindow().setFlags(
				    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return true;
		}
	}

	private void getScreenHeight(){
		// Stores the display size in static fields so other classes can read it.
		Contants.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Contants.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//注册下载广播
		if(mDownloadReceiveHelper == null)registerDownloadSubject();
		_setUserPortrait();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The MQTT client's resources are registered again each time the activity resumes.
		if(AppClassClient.mqttHelper!=null){
			AppClassClient.mqttHelper.getConnection().getClient().registerResources(this);
		}
		
		// Read by the back-stack pops here, which skip popping while this is false.
		Const.isLauncherActivityOnReSume = true;
		
		//跳转待处理的fragment
		UIhelper.jumpPendingFragmentIfNeeded(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Const.isLauncherActivityOnReSume = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销下载广播
		if(mDownloadReceiveHelper !=null)mDownloadReceiveHelper.unregisterReceiver();
		//注销资源
		if(AppClassClient.mqttHelper!=null){
			// Clearing the shared helper makes the other null checks here treat the connection as
			// gone.
			AppClassClient.mqttHelper.getConnection().getClient().unregisterResources();
			AppClassClient.mqttHelper = null;
		}
		//注销锁屏广播
		if(mScreenListener!=null)mScreenListener.unregisterListener();
	}
	
	/**
	 * Default back-stack name for pushed screens; an inclusive pop removes the latest entry with
	 * this name and everything above it.
	 */
	private static final String SYNC_TAG = "sync";

	public void onFragJump(BaseFragment jumpFrom,BaseFragment jumpTo){
		onFragJump(jumpFrom, jumpTo, SYNC_TAG);
	}
	/**
	 * 跳入fragment
	 * @param jumpFrom 来源Fragment
	 * @param jumpTo 跳转到下一Fragment
	 * @param tag 回退标识
	 */
	public void onFragJump(BaseFragment jumpFrom,BaseFragment jumpTo,String tag){
		try {
			if(jumpTo != null && !jumpTo.isAdded() && !jumpTo.isRemoving()){
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.add(R.id.id_launcher_fragment_container, jumpTo);
				if(Const.isLauncherActivityOnReSume)mFragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				ft.addToBackStack(tag);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the apps item with number 5 to the current screen, then makes the apps fragment's
	 * inner screen current; it resumes that screen only if it is an AppsFragment.
	 */
	public void toApps() {
		setSideViewPressed(relApp);
		mCurrentFrag.onSideBarPressed(relApp,5);
		mCurrentFrag = appFrag.getAppsFragmentFrag();
		if(mCurrentFrag instanceof AppsFragment ){
			mCurrentFrag.onResume();
		}
		
	}
	
	//回退
	public void onFragBackwards(String tag){
		try {
			mFragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onFragBackwards(){
		onFragBackwards(null);
	}
	
	public void popBackStackImmediate(){
		mFragmentManager.popBackStackImmediate();
	}
	
	/**
	 * Returns the user captured by initUserConfig, not the application's current user.
	 */
	public StudentInfo getUser_2(){
		return userInfo;
	}
	
	public LinearLayout getSideBar(){
		return mSideBar;
	}
	
	/**
	 * Sidebar numbers passed to onSideBarPressed: course 1, class 2, homework 3, blackboard 4,
	 * apps 5.
	 */
	private void _initSideBar(){
		
		relCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToCourse();
			}
		});
		
		relClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSideViewPressed(relClass);
				mCurrentFrag.onSideBarPressed(v,2);
			}
		});
		
	    relHomework.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toHomeWork();
		}
	});
		
		relBlankboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toBlankBoard();
			}
		});
		
		relApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		showTeacherInfo(false);
	}
	
	private void toHomeWork() {
		ishomework2AddBlackBoard = true;
		setSideViewPressed(relHomework);
		mCurrentFrag.onSideBarPressed(relHomework,3);
	}
	public void backToCourse() {
		backToCourse(true);
	}
	
	/**
	 * onFragChange(2) becomes tab index 1, the class fragment, which is first told to open its
	 * group view.
	 */
	public void toStudentGroup(){
		setSideViewPressed(relClass);
		clsFrag.setToGroup(true);
		onFragChange(2);
	}
	
	/**
	 * With isjumpTo false, only the highlight and mCurrentFrag change; the current screen is not
	 * told to switch.
	 */
	public void backToCourse(boolean isjumpTo){
		setSideViewPressed(relCourse);
		if(isjumpTo){
			mCurrentFrag.onSideBarPressed(relCourse,1);
		}
		mCurrentFrag = cFrag;
	}
	
	/**
	 * Selecting the same item twice leaves it selected. Passing null deselects the previous item
	 * and stores null.
	 */
	private void setSideViewPressed(ViewGroup view){
		if(view != null)view.dispatchSetSelected(true);
		if(view != lastSidePressedView){
			if(lastSidePressedView != null)lastSidePressedView.dispatchSetSelected(false);
			lastSidePressedView = view;
		}
	}
	
	public void setSubject(Subject subject){
		mSubject = subject;
	}
	public Subject getSubject(){
		return mSubject;
	}

	//用户头像填充
	private void _setUserPortrait(){
		if(userInfo != null && userInfo.getName()!=null){
			TextView tv_userName = (TextView) findViewById(R.id.id_launcher_sidebar_tv_student);
			tv_userName.setText(userInfo.getName());
			ImageLoaderUtils.clearUserAvatarCache(userInfo.getUserId());
			ImageLoaderUtils.loadAvatar(userInfo.getUserId(),iv_portrait,false);
		}
	}
	
	public BaseFragment getCurrentFragment(){
		return mCurrentFrag;
	}
	
	public void setCurrentFragment(BaseFragment base){
		mCurrentFrag = base;
	}
	/**
	 * 获取老师id
	 * @return
	 */
	public String getTeacherId(){
		return AppClassClient.getInstance().getUserInfo().getTeacherId();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void reflashReward(){
		//刷新当前个人中心奖励值
		if (mCurrentFrag instanceof AwardFragment) {
			AppClassClient APP = (AppClassClient) getApplication();
			((AwardFragment)mCurrentFrag).refreshAward(APP.getTodayAward(),APP.getTotalAward());
		}
	}

	/**
	 * Tab numbers are 1-based: 1 maps to index 0 (course) and 5 to index 4 (apps).
	 */
	private void onTabChange(int index){
		index -=1;
		fTab.switchTab(index);
	}
	
	public void onFragChange(int index){
		onTabChange(index);
	}
	
	/**
	 * "subject_id" must be a numeric string for parseLong. A new CourseElementFragment is made on
	 * each call, stored in cFrag and added as its child before it becomes current.
	 */
	private void toCourseFragment(Map<String, Object> map){
		backToCourse(true);
		long SubjectId = Long.parseLong((String)map.get("subject_id"));
		Subject subject = new Subject(SubjectId, (String)map.get("subject_name") );
		CourseElementFragment cef =    new CourseElementFragment();
		cFrag.setCourseElementFragment(cef);
		setSubject(subject);
        FragmentNavController fh = new FragmentNavController("courseElement");
        fh.addChildFragment(cFrag, cef, R.id.fragment_container);
		setCurrentFragment(cef);
	}

	/**
	 * Does nothing before the views are bound. The animation is stopped before it starts so it
	 * always replays from its first frame.
	 */
	public void showloading(){
		if(ivLoading != null){
			btnLoadClose.setVisibility(View.VISIBLE);
			relloading.setVisibility(View.VISIBLE);
			relloading.requestFocus();
			anim = (AnimationDrawable) ivLoading.getBackground();
			anim.stop();
			anim.start();
		}
	}
	/**
	 * Shows the overlay, then hides its close button, so only a later hideloading can dismiss it.
	 */
	public void showloadingNotClose(){
		showloading();
		if(btnLoadClose!= null)btnLoadClose.setVisibility(View.GONE);
	}
	public void hideloading(){
		if(anim!=null)anim.stop();
		if(ivLoading!=null&&relloading!=null){
			ivLoading.clearAnimation();
			relloading.setVisibility(View.GONE);
		}
	}
	//启动小黑板-可通过添加照片打开
	public void toBlankBoard() {
		ishomework2AddBlackBoard = false;
		setSideViewPressed(relBlankboard);
		mCurrentFrag.onSideBarPressed(relBlankboard,4);
		mCurrentFrag = bbFrag;
	}
	
	public void backFromBlackBoard(Bitmap bm) {
		setCurrentFragment(bbFrag);
		bbFrag.addBitmapWidget(bm);
	}

	//注册下载广播
	private void registerDownloadSubject(){
		mDownloadReceiveHelper = new DownloadReceiverHelper(this, new DownloadReceiverHelper.OnDownloadListener() {
			@Override
			public void onException(Exception e, String vType) {
				if(cFrag.getCourseElementFragment() != null)
					cFrag.getCourseElementFragment().onException(e, vType);
			}

			@Override
			public void onEnded(String vType) {
				if(mOrderExecuteProcess.getDownloadDialog() != null){
					mOrderExecuteProcess.getDownloadDialog().openFile();
				}
				if(cFrag.getCourseElementFragment() != null)
					cFrag.getCourseElementFragment().onEnded(vType);
			}

			@Override
			public View getView(String vType) {
				
				return mOrderExecuteProcess.getDownloadDialog() != null ? mOrderExecuteProcess.getDownloadDialog().getView(vType):
					cFrag.getCourseElementFragment()!=null ? cFrag.getCourseElementFragment().getView(vType):null;
			}

			@Override
			public void onCanceled(String vType) {
				if(cFrag.getCourseElementFragment() != null)
					cFrag.getCourseElementFragment().onCanceled(vType);
			}

			@Override
			public void onStarted(String vType) {
				if(cFrag.getCourseElementFragment() != null)
					cFrag.getCourseElementFragment().onStarted(vType);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == CHANGE_AVATAR && resultCode == RESULT_OK) {
			//图片选择
			//获取图片路径
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Uri selectedImage = data.getData();
	        Cursor cursor = getContentResolver().query(selectedImage,
	                filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();

		}else if(requestCode == ScreenShotUtils.REQUEST_MEDIA_PROJECTION){
			CastScreenManager.getInstance(this).setMediaProjectionResultData(resultCode,data);
		}else{
        	if(mCurrentFrag instanceof HomeWorkWithFragment){
				((HomeWorkWithFragment)mCurrentFrag).addBlackboardPic(requestCode, data);
			}
        }
	}
	
	//修改头像单方面 刷新
	public void setPortrait(final Bitmap bm){
		mHandler.postDelayed(new Runnable() {
			 
			@Override
			public void run() {
				iv_portrait.setImageBitmap(bm);
			}
		}, 1*1000);
	}
	/**
	 * Closes the pushed screen that receiveTypeUi records. With -1, nothing is closed. Case 1 pops
	 * only while resumed but still resets the state to -1.
	 */
	private void stopFullScreenFragment(){
		
		switch (receiveTypeUi) {
			case 0://收到小黑板
				onFragBackwards(SYNC_TAG);
				receiveTypeUi = -1;
				break;
			case 1://测试，早自习
				try {
					if(Const.isLauncherActivityOnReSume)mFragmentManager.popBackStack(SYNC_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					receiveTypeUi = -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2://收到答题
				if(otherFrag instanceof HomeWorkWithFragment){
					((HomeWorkWithFragment)otherFrag).back();
				}
				receiveTypeUi = -1;
				break;
		}
		
	}
	/**
	 * 清除拍照界面
	 */
	public void popTakePhotoFragment(){
			onFragBackwards("takephoto");
			findViewById(R.id.id_launcher_ll_frgcntnr).setVisibility(View.VISIBLE);
			
	}
	/**
	 * 清除搜索网页界面
	 */
	public void popWebFragment(){
		if(otherFrag instanceof WebFragment){
			onFragBackwards("clover");
			findViewById(R.id.id_launcher_ll_frgcntnr).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭弹出的dialog、和popupwindow
	 * */
	public void hidePopupWinAndDialog(){
		/**popwindos**/
		// Copies are iterated: dismiss removes the popup or dialog from its map.
		for(Map.Entry<String, BasePopupWindow> itp:new HashMap<String, BasePopupWindow>(AppClassClient.getInstance().getMapPopupWindow()).entrySet()){
			if(itp.getValue() != null){
				if(itp.getValue().isShowing()){
					itp.getValue().dismiss();
				}
			}
		}
		/**dialogs**/
		for(Map.Entry<String, BaseDialog> itd:new HashMap<String, BaseDialog>(AppClassClient.getInstance().getMapDialogs()).entrySet()){
			if(itd.getValue() != null){
				if(itd.getValue().isShowing()){
					itd.getValue().dismiss();
					itd.getValue().doChangeAfterDismiss();
				}
			}
		}
	}
	/**
	 * 固定组长结束
	 * */
	public void showFixedGroupEndPopupWindow(FixedGroupInfo info,String groupName){
		
		if(fixedGroupEndPopupWindow!=null&&fixedGroupEndPopupWindow.isShowing()){
			fixedGroupEndPopupWindow.dismiss();
			fixedGroupEndPopupWindow = null;
		}
		
		fixedGroupEndPopupWindow = new FixedGroupEndPopupWindow(this, info, groupName);
		fixedGroupEndPopupWindow.showAtLocation(mSideBar,Gravity.CENTER, 0, 0);
	}
	/**
	 * 开启创建组长谈框
	 * */
	public void showStartCreateGroupPopupWindos(final String classId,final String teacherId,
			final String groupName,final String groupId){
		if(popupWindow==null){
			popupWindow = new StartCreateGroupPopupWindow(this,getString(R.string.create_group_msg));	
		}else if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		popupWindow.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderExecuteProcess.startStudentCreateGroup(classId, teacherId, groupName, groupId);
			}
		});
		popupWindow.showAtLocation(mSideBar,Gravity.CENTER, 0, 0);
	}
	
	private TextView tvConnectState,tvContectedTa;
	private ImageView contectedTaRole;
	
	/**
	 * 移动设备断开连接
	 */
	public void studentDisconnect(){
		try {
			if(AppClassClient.mqttHelper!=null){
				AppClassClient.mqttHelper.getConnection().getClient().disconnect();
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppClassClient.getInstance().getUserInfo().setTeacherId(null);
	}
	
	/**
	 * Fragment在onResume后执行popBackStackImmediate
	 * @param popFragment
	 * @param checkMsg
	 */
	public synchronized void popFragmentOnResume(Fragment popFragment,final Message checkMsg){
		if(popFragment == null || !popFragment.isAdded())return;
		if(popFragment.isResumed()){
			mFragmentManager.popBackStackImmediate(SYNC_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if(popFragment instanceof DoQuizFragment)otherFrag = null;
		}else{
			mHandler.removeCallbacksAndMessages("popFragmentOnResume");
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					Log.e("jihuiyi", "checkMsg:"+checkMsg.toString());
					onHandle(checkMsg);
				}
			}, "popFragmentOnResume", SystemClock.uptimeMillis()+1*1000);
		}
	}
	
	/**
	 * The name and avatar are refreshed only when a teacher id is given; otherwise the previous
	 * ones stay visible.
	 */
	public void setTeacherPhotoVisible(boolean isVisible,String teacherId,String teacherName ){
		if(isVisible){
			showTeacherInfo(true);
			if(!StringUtil.isEmpty(teacherId)){
				tvContectedTa.setText(teacherName);
				ImageLoaderUtils.clearUserAvatarCache(teacherId);
				ImageLoaderUtils.loadAvatar(teacherId, civTeacherIcon, false);
			}
		}else{
			showTeacherInfo(false);
		}
	}
	
	/**
	 * 发送学生在线
	 * @param classIds
	 */
	public void sendOnlineMessage(String classIds){
		final String currentTeacherId = AppClassClient.getInstance().getUserInfo().getTeacherId();
		if(StringUtils.isNotBlank(currentTeacherId)){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String teacherName = AppClassClient.getInstance().getUserInfo().getTeacherName();
					mOrderExecuteProcess.sendOnlineMessage(currentTeacherId, teacherName);
				}
			});
		}else{
			StudentClientManager.getInstance().getOnClassTeacher(classIds, new OnCallBackListener<StudentInfo>() {

				@Override
				public void onFailer(Exception e) {
					
				}

				@Override
				public void onAction(StudentInfo info) {
					if(info!=null&&StringUtils.isNotBlank(info.getUserId())){
						final Map<String, Object> map = new HashMap<String, Object>();
						map.put("teacherId",info.getUserId());
						map.put("name",info.getName());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mOrderExecuteProcess.beginClass(map);
							}
						});
					}
				}
				
			});
		}
	}
	
	/**
	 * 停止所有全屏fragment
	 * @param msg
	 */
	public void stopAllFullScreenFragment(Message  msg){
		mOrderExecuteProcess.raiseHandDown();
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)msg.obj;
		if(otherFrag instanceof DoQuizFragment){
			//老师下课时，无论是哪个做题界面，都回到主界面
			((DoQuizFragment)otherFrag).dismissSubmitDialog();
			map.put("command", OrderMark.QUIZ_STOP);
			map.put("quizId", "");
			msg.obj = map;
			popFragmentOnResume(otherFrag, msg);
		}else if(otherFrag instanceof BlankBoardFragment){
			hidePopupWinAndDialog();
			map.put("command", OrderMark.MARK_BOARD_STOP);
			msg.obj = map;
			popFragmentOnResume(otherFrag,msg);
			findViewById(R.id.id_launcher_ll_frgcntnr).setVisibility(View.VISIBLE);
		}		
		if(otherFrag instanceof HomeWorkWithFragment){
			hidePopupWinAndDialog();
			map.put("command", OrderMark.HOMEWORK_END);
			msg.obj = map;
			popFragmentOnResume(otherFrag,msg);
			findViewById(R.id.id_launcher_ll_frgcntnr).setVisibility(View.VISIBLE);
		}
	}
	
	public void showConnecting() {
		// The view tag remembers the last state shown, so repeated calls do not reset the text or
		// visibility.
		if(tvConnectState.getTag() == null || !"connecting".equals(tvConnectState.getTag().toString())){
			tvConnectState.setText(R.string.contecting);
			tvConnectState.setTag("connecting");
			tvConnectState.setVisibility(View.VISIBLE);
		}
	}
	public void showConnected() {
		if(tvConnectState.getTag() == null || !"connected".equals(tvConnectState.getTag().toString())){
			tvConnectState.setVisibility(View.GONE);
			tvConnectState.setTag("connected");
		}
	}
	public void showTeacherInfo(boolean isShow){
		// INVISIBLE keeps the space these views take in the layout.
		civTeacherIcon.setVisibility( ( isShow ? View.VISIBLE : View.INVISIBLE ) );
		tvContectedTa.setVisibility( ( isShow ? View.VISIBLE : View.INVISIBLE ) );
		contectedTaRole.setVisibility( ( !isShow ? View.INVISIBLE : View.VISIBLE ) );
	}
	/**
	 * The popup is created once, with a transparent background and a touch interceptor that
	 * dismisses it on any touch and consumes that touch. It is shown only when not already
	 * showing.
	 */
	public void showRollCallView(){
		//点名页面
		View view=LayoutInflater.from(this).inflate(R.layout.popupwindow_rollcall, null);
		ImageView iv=(ImageView) view.findViewById(R.id.roolcall_pop_iv);
		TextView tv=(TextView) view.findViewById(R.id.roolcall_pop_tv);
		ImageLoaderUtils.loadBigAvatar(AppClassClient.getInstance().getUserInfo().getUserId(), iv);
		tv.setText(AppClassClient.getInstance().getUserInfo().getName());
		
		if(rollCallPop==null) {
			rollCallPop = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			// 需要设置一下此参数，点击外边可消失
			ColorDrawable cd = new ColorDrawable(0);
			rollCallPop.setBackgroundDrawable(cd);
			// 设置点击窗口外边窗口消失
			rollCallPop.setFocusable(true);
			rollCallPop.setTouchable(true);
			rollCallPop.setTouchInterceptor(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//判断null
					if(rollCallPop!=null){
						 //判断popupWindow开启
						if(rollCallPop!=null&& rollCallPop.isShowing()){
							rollCallPop.dismiss();
						 }
					}
					return true;
				}
			});

		}
		if(!rollCallPop.isShowing()){
			rollCallPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0, 0);	
		}
	}

	private void startCast(String ip, String port) {
		CastScreenManager castScreenManager = CastScreenManager.getInstance(this);
		// When the user closes casting, an active cast sends a failure notice with the student's
		// name and tears down capture. The cast flag ends up false either way.
		castScreenManager.setCloseCallBackListener(new OnCallBackListener<Boolean>(){

			@Override
			public void onFailer(Exception e) {}

			@Override
			public void onAction(Boolean t) {
				if(AppClassClient.IS_CAST_SCREEN){
					String testInfo = getUser_2().getName() + getString(R.string.cast_closed_by_user);
					CommandSender.getIC().sendCastFailed(testInfo);
					CastScreenManager.getInstance(LauncherActivity.this).tearDownMediaProjection();
				}
				AppClassClient.IS_CAST_SCREEN = false;
			}
			
		});
		castScreenManager.openDevice(ip,port);
	}

	//显示服务需要付费提醒
	public void showNeedPayWindow(CourseElement courseElement){
		if(needPayPopupWindow==null)needPayPopupWindow = new NeedPayPopupWindow(LauncherActivity.this);
		hideNeedPayWindow();
		needPayPopupWindow.setCourseElement(courseElement);
		needPayPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public void hideNeedPayWindow(){
		if(needPayPopupWindow!=null&&needPayPopupWindow.isShowing()){
			needPayPopupWindow.dismiss();
		}
	}

	public void setNeedPayPushedCourse(CourseElement needPayPushedCourse) {
		this.needPayPushedCourse = needPayPushedCourse;
	}

	public CourseElement getNeedPayPushedCourse(){
		return needPayPushedCourse;
	}

	/**
	 * 付费后重新打开老师推送的课程
	 */
	public void reOpenPushedCourseAfterPay(){
		// Does nothing before a course is stored or before onCreate has built OrderExecuteProcess.
		if(needPayPushedCourse!=null&&mOrderExecuteProcess!=null)mOrderExecuteProcess.dealPushCourseElementFile(needPayPushedCourse);
	}
}
