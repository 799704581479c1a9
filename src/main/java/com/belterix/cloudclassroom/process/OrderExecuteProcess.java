/*
 * Carries out teacher commands on the student's LauncherActivity. For lock, remind, roll call,
 * reward and raise hand it shows one icon over a shared background view and hides the others. For
 * quizzes, boards, homework and groups it opens fragments, and for pushed course files it checks
 * payment, then opens the file or shows a download dialog. Replies such as online, raise hand and
 * screen images go out through CommandSender as command maps. onCreate has to set the activity
 * first; most methods cast it to LauncherActivity. A private Handler does the delayed background
 * hiding and the award refresh, and one static SoundPool is shared by every instance.
 */
package com.belterix.cloudclassroom.process;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.FixedGroupInfo;
import com.belterix.cloudclassroom.data.FixedGroupList;
import com.belterix.cloudclassroom.data.Homework;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.dialog.DownloadSubjectDialog;
import com.belterix.cloudclassroom.fragment.AwardFragment;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.fragment.ChooseStudentGroupFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.CreateGroupFragment;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.fragment.HomeWorkWithFragment;
import com.belterix.cloudclassroom.fragment.StudentGroupFragment;
import com.belterix.cloudclassroom.netty.Netty4ClientHandler;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.tasks.BaseTask;
import com.belterix.cloudclassroom.tasks.CheckCourseIsNeedPayTask;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.MapUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.download.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

public class OrderExecuteProcess {
	static final String DOMAIN = "LauncherActivity" ;
	/**
	 * Set only by onCreate. Methods with a null check do nothing before that call; the others cast
	 * it to LauncherActivity without checking.
	 */
	private BaseActivity mContext ;

	/**
	 * Download dialog for a pushed course file that is not yet on storage. Its visibility decides
	 * what getDownloadDialog and getSubjectDialogDownloadType return, and hideSubjectDialog clears
	 * it.
	 */
	private DownloadSubjectDialog dialog;
	/**
	 * 指令声音
	 */
	private static SoundPool soundPool ;
	/**
	 * Zero means the raise-hand sound is not loaded yet. raiseHandUp loads it once and keeps the
	 * id for every instance, because the field is static.
	 */
	private static int touchSoundId = 0 ;
	
	/**
	 * Null until the first lock. showLockDialog inflates the stub once and then reuses this
	 * reference to show or hide it.
	 */
	private ViewStub lockView ;
	
	//处理器
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
			// Message codes: 1 unlocks, 4 makes the activity step back with "sync", and 6 hides
			// the shared background; remind, rollcall and reward queue 6 with a 3000 ms delay.
			// 0x1111 refreshes the award list only while an AwardFragment is current.
			public void handleMessage(Message msg){
				switch (msg.what) {
				
				case 1:
					unlockScreen();
					break;
				case 4:
					((LauncherActivity) mContext).onFragBackwards("sync");
					break;
				case 6:// 延迟隐藏主背景
					hideMainBackground();
					break;
				case 0x1111:
					LauncherActivity act = (LauncherActivity) mContext ;
					BaseFragment cFrag = act.getCurrentFragment();
					if (cFrag instanceof AwardFragment) {
						((AwardFragment) cFrag).requestAwardList();
					}
				default:
					break;
				}
			}
	
	};
	
	/**
	 * Only the first instance creates the shared pool, with one stream on the system audio stream.
	 * Later instances reuse it.
	 */
	public OrderExecuteProcess() {
		if(soundPool==null) {
			soundPool = new SoundPool(1,AudioManager.STREAM_SYSTEM, 5); 
		}
	}
	/**
	 * A null or empty raw payload is ignored. Otherwise popups and dialogs are closed, the quiz is
	 * kept as otherFrag and opened from the current fragment, with the raw text and both flags as
	 * arguments.
	 */
	public void toQuizFragment(boolean isSingleQuiz, String raw,boolean isShowAnswer) {
		if (!TextUtils.isEmpty(raw)) {
			DoQuizFragment quizFrag = new DoQuizFragment();
			Bundle bundle = new Bundle();
			bundle.putString("raw", raw);
			bundle.putBoolean("key_is_single_quiz", isSingleQuiz);
			bundle.putBoolean("key_is_showanswer", isShowAnswer);
			quizFrag.setArguments(bundle);
			((LauncherActivity)mContext).hidePopupWinAndDialog();
			((LauncherActivity)mContext).otherFrag = quizFrag;
			 ((LauncherActivity)mContext).getCurrentFragment().jumpTo(quizFrag);
				
		}
	}

	/**
	 * The handler argument is not stored. Only the activity is kept, for every other method to act
	 * on.
	 */
	public void onCreate(BaseActivity context,Handler handler) { //获取窗口实例
		mContext = context ;
	}
	
	/**
	 * Shows loading, starts the login screen and then finishes this activity so it does not stay
	 * behind the login screen.
	 */
	public void logout() {
		if (mContext != null) {
			((LauncherActivity)mContext).showloading() ;
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			mContext.finish();
		}
	}
	

	/**
	 * 锁屏
	 * @return void
	 */
	public void lockScreen() {
		if (mContext != null) {
			// Cancels a pending message 6 so that an earlier remind, roll call or reward cannot
			// hide the white lock background 3000 ms later.
			handler.removeMessages(6);
			mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.VISIBLE);
			mContext.findViewById(R.id.id_launcher_rl_bg).setBackgroundColor(Color.WHITE);
			showLockDialog();
			// While locked, only the lock overlay is shown; every command icon and the award
			// dialog are hidden.
			mContext.findViewById(R.id.id_launcher_tv_callover_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_tv_cauntion_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_tv_reward_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_iv_raise_hand_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.award_dialog).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 解锁
	 * @return void
	 */
	public void unlockScreen() {
		if (mContext != null) {
			// The lock overlay and the shared background are both hidden. The command icons keep
			// whatever visibility they had.
			hideLockDialog();
			mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.GONE);
		}
	}
	

	/**
	  * @MethodName hideMainBackground
	  * @Description TODO(隐藏主背景)
	  */
	public void hideMainBackground() {
		// Runs directly or from message 6, which remind, rollcall and reward queue 3000 ms after
		// showing their icon.
		if (mContext != null) {
			mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.GONE);
		}
	}

	/**
	 * 举手
	 */
	public void raiseHandUp() {
		if (mContext != null) {
		// The pool is static, so every instance shares one pool. The constructor creates it; this
		// only covers a pool that is still missing.
		if(soundPool==null) {
		soundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 5) ; 
		}
		// The sound loads on the first raise hand only. SoundPool loads in the background, so a
		// click made right after loading may play nothing.
		if(touchSoundId==0) {
		touchSoundId = soundPool.load(mContext, R.raw.touch_down, 1);
		}
		// Copied into a final local so the click listener can capture the id.
		final int music = touchSoundId;
		// Stops a queued delayed hide so the raise-hand screen stays up until the student taps it
		// or raiseHandDown runs.
		handler.removeMessages(6);
		final View llRaise = mContext.findViewById(R.id.id_launcher_iv_raise_hand_icon);
		mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.VISIBLE);
		mContext.findViewById(R.id.id_launcher_rl_bg).setBackgroundColor(Color.WHITE);
		llRaise.setVisibility(View.VISIBLE);
		// A raise-hand request takes the place of the lock overlay, which is hidden while the hand
		// icon shows.
		hideLockDialog();
		mContext.findViewById(R.id.id_launcher_tv_callover_icon).setVisibility(View.GONE);
		mContext.findViewById(R.id.id_launcher_tv_cauntion_icon).setVisibility(View.GONE);
		mContext.findViewById(R.id.id_launcher_tv_reward_icon).setVisibility(View.GONE);
		mContext.findViewById(R.id.award_dialog).setVisibility(View.GONE);
		
		// Each call replaces the listener, so one click sends one raise-hand command using the
		// loaded sound id.
		llRaise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plays once at full left and right volume, priority 0, no loop, normal rate; then
				// raiseHandUpTouch hides the icon and sends the request.
				soundPool.play(music, 1, 1, 0, 0, 1);
				raiseHandUpTouch();
			}
		});
		
		}
	}
	
	/**
	  * @MethodName showLockDialog
	  * @Description TODO(显示屏保)
	  */
	private void showLockDialog() {
		
		// The stub can be inflated only once, so it is inflated on the first lock and the same
		// reference is toggled after that.
		if(lockView==null){
			
			lockView=(ViewStub)mContext.findViewById(R.id.layout_lock);
			lockView.inflate();
		}
		lockView.setVisibility(View.VISIBLE);
	}
	
	// 判断锁屏界面是否显示
	private boolean isLockDialogShow() {
		
		// True only after the stub has been inflated and while it is visible.
		return lockView != null && lockView.getVisibility() == View.VISIBLE;
	}
	private void hideLockDialog() {
		// Does nothing before the first lock, because the stub has not been looked up yet.
		if (lockView != null) {
			lockView.setVisibility(View.GONE);
		}
	}

	/**
	 * 放下手
	 */
	public void raiseHandDown() {
		if (mContext != null) {
		// Hides both the hand icon and the background; no command is sent from here.
		View rlRaise = mContext.findViewById(R.id.id_launcher_iv_raise_hand_icon);
		rlRaise.setVisibility(View.GONE);
		mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.GONE);
		
		}
	}
	

	/**
	 * 提醒
	 */
	public void remind() {
		if (mContext != null) {
			mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.VISIBLE);
			// The half-transparent background keeps the screen behind the warning icon visible.
			mContext.findViewById(R.id.id_launcher_rl_bg).setBackgroundColor(mContext.getResources().getColor(R.color.transparent_half));
			hideLockDialog();
			mContext.findViewById(R.id.id_launcher_tv_cauntion_icon).setVisibility(View.VISIBLE);
			mContext.findViewById(R.id.id_launcher_tv_callover_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_tv_reward_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_iv_raise_hand_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.award_dialog).setVisibility(View.GONE);
			// Queues the hide for 3000 ms later; lockScreen or raiseHandUp cancel it if they run
			// first.
			handler.sendEmptyMessageDelayed(6, 3000);
		}
		
	}
	

	/**
	 * 点名
	 */
	public void rollcall() {
		if (mContext != null) {
			mContext.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.VISIBLE);
			// Roll call uses a fully transparent background, unlike the half-transparent one for
			// reminders and rewards.
			mContext.findViewById(R.id.id_launcher_rl_bg).setBackgroundColor(Color.TRANSPARENT);
			hideLockDialog();
			mContext.findViewById(R.id.id_launcher_tv_cauntion_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_tv_callover_icon).setVisibility(View.VISIBLE);
			mContext.findViewById(R.id.id_launcher_tv_reward_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_iv_raise_hand_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.award_dialog).setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(6, 3000);
		}
	}
	

	/**
	 * 奖励
	 */
	public void reward() {
		if (mContext != null) {
			LauncherActivity act = (LauncherActivity) mContext ;
			act.findViewById(R.id.id_launcher_rl_bg).setVisibility(View.VISIBLE);
			act.findViewById(R.id.id_launcher_rl_bg).setBackgroundColor(act.getResources().getColor(R.color.transparent_half));
			act.findViewById(R.id.id_launcher_tv_reward_icon).setVisibility(View.VISIBLE);
			act.findViewById(R.id.award_dialog).setVisibility(View.VISIBLE);
			hideLockDialog();
			act.findViewById(R.id.id_launcher_tv_cauntion_icon).setVisibility(View.GONE);
			act.findViewById(R.id.id_launcher_tv_callover_icon).setVisibility(View.GONE);
			mContext.findViewById(R.id.id_launcher_iv_raise_hand_icon).setVisibility(View.GONE);
			((AppClassClient)act.getApplication()).addTodayAward();
			act.reflashReward(); //刷新显示奖励视图
			handler.sendEmptyMessageDelayed(6, 3000);
			// Sent without delay, so the award list refreshes at once while the background hides
			// after 3000 ms.
			handler.sendEmptyMessage(0x1111);
		}
	}
	
	public void imagePlay() {
		// Runs through the handler: take a screenshot, compress it as JPEG at quality 100,
		// Base64-encode it and send it as the image play command with the user id.
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				Bitmap bitmap = mContext.getSnapShot();

				// Without a screenshot nothing is sent.
				if(bitmap==null)
					return ;
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] b = bos.toByteArray();
				BASE64Encoder b64 = new BASE64Encoder();
				String imageString = new String(b64.encodeBuffer(b));
				// Any line breaks the encoder put in are removed, so the image goes into the
				// command map as one unbroken string.
				if(imageString.indexOf("\n")>-1){
					imageString = imageString.replaceAll("\n", "");
				}
				Map senderMap = MapUtils.toMapWithUUID("command", OrderMark.IMAGEPLAYSTAT,
										"image",imageString,"userId",AppClassClient.getInstance().getUserInfo().getUserId());
				CommandSender.getIC().sendMessage(senderMap);
			}
		});
	}
	
	public void MarkBoard(Map<String, Object> map) {
		BlankBoardFragment bf = new BlankBoardFragment();

		// The uuid entry names the teacher's bitmap the board loads. isSynchronized marks the
		// board as one that follows the teacher.
		String bitmapId = (String) map.get("uuid");
		bf.setBitmapIsfromTeacher(bitmapId,true);
		bf.isSynchronized = true;
		
		((LauncherActivity)mContext).otherFrag = bf ;
		((LauncherActivity)mContext).hidePopupWinAndDialog();
		// Cleared here and set by toWithHomeWork, so the flag tells whether the board was opened
		// for homework.
		LauncherActivity.ishomework2AddBlackBoard = false;
		 ((LauncherActivity)mContext).onFragJump(null, bf);
	}
	
	public void toWithHomeWork(boolean isPush,Homework homework,Map<String, Object> map) {
		HomeWorkWithFragment hwwf = new HomeWorkWithFragment();
		// Set before the fragment opens, so screens that read the flag see that this board belongs
		// to homework.
		LauncherActivity.ishomework2AddBlackBoard = true;
		((LauncherActivity)mContext).otherFrag = hwwf;
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPush", isPush);
		// The homework is optional; without it the fragment gets only the push flag and any map
		// values.
		if (homework != null) {
			bundle.putSerializable("homework", homework);
		}
		if (map != null) {
			// Each of the four keys is read from the map as it is; a missing key puts null under
			// that name. The pic entry has to be an ArrayList of strings.
			bundle.putString("content", (String) map.get("content"));
			bundle.putStringArrayList("pic", (ArrayList<String>) map.get("pic"));
			bundle.putString("commandId", (String) map.get("commandId"));
			bundle.putString("homeworkId", (String) map.get("homeworkId"));
		}
		hwwf.setArguments(bundle);
		 ((LauncherActivity)mContext).onFragJump(null, hwwf);
	}
	/**  
	  * @MethodName: SubmitBordView
	  * @Description: 发送互动课堂信息
	  * @param view
	  * @param  time  //互动课堂时间
	  */
	public void SubmitBordView(View view, String time) {
		// Takes the snapshot from the given view only, not the whole screen, then encodes it the
		// same way as imagePlay.
		Bitmap bitmap = mContext.getSnapShotByView(view);
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] b = bos.toByteArray();
				BASE64Encoder b64 = new BASE64Encoder();
				String imageString = new String(b64.encodeBuffer(b));
				if (imageString.indexOf("\n") > -1) {
					imageString = imageString.replaceAll("\n", "");
				}
				Map senderMap = MapUtils.toMapWithUUID("command",
						OrderMark.INTERACTIVE_START, "image", imageString, "time", time ,"userId",((LauncherActivity)mContext).getUser_2().getUserId(),
						"name", ((LauncherActivity)mContext).getUser_2().getName());
				CommandSender.getIC().sendMessage(senderMap);
				// The command id is saved only after a successful send; when there is no snapshot,
				// only a failure toast shows.
				Netty4ClientHandler.saveCommandIdToSP();
			} else {
				CToast.showToast(mContext, R.string.submit_fail);
			}
	}
	
	//举手
	
	private void raiseHandUpTouch() {
		// The hand icon and background go away first, then RAISE_HAND_START goes out with the
		// user's id under picPath and the user's name.
		raiseHandDown();
		Map senderMap = MapUtils.toMapWithUUID("command", OrderMark.RAISE_HAND_START, 
										 	"picPath",((LauncherActivity)mContext).getUser_2().getUserId(), 
										 	"name",((LauncherActivity)mContext).getUser_2().getName());
		CommandSender.getIC().sendMessage(senderMap);
	}
	
	/**
	 * 对推送的课件内容进行处理
	 */
	public void showSubjectDialog(Map<String, Object> map) {
	    ((LauncherActivity)mContext).setNeedPayPushedCourse(null);
	    ((LauncherActivity)mContext).hideNeedPayWindow();
		// Any course element with an isVip value other than 1 is handled as free and goes straight
		// to the file step.
		final CourseElement element = new CourseElement(map);
		if(1 != element.getIsVip()){
			//非VIP课件
			dealPushCourseElementFile(element);
			return;
		}
		// For VIP elements the cached list in the course element fragment decides first. Only when
		// the id is not in that list does a server check run.
		boolean isNeedPay = false;
		boolean isExistCacheCourse = false;
            CourseElementFragment cef = ((LauncherActivity)mContext).cFrag.getCourseElementFragment();
            if(cef!=null && cef.getCourseEleList()!=null){
                for(CourseElement ce : cef.getCourseEleList()){
                    // Matches by id; the first match's need-pay flag is used and the search stops.
                    if(ce!=null && ce.getId() == element.getId()){
                        isNeedPay = ce.isNeedPay();
                        isExistCacheCourse = true;
                        break;
                    }
                }
            }
		// When payment is needed, the element is stored on the activity as well as shown in the
		// pay window, which showSubjectDialog cleared at its start.
		if(isNeedPay){
			((LauncherActivity)mContext).showNeedPayWindow(element);
			((LauncherActivity)mContext).setNeedPayPushedCourse(element);
		}else{
			if(!isExistCacheCourse){
			    //课件缓存中没有该课件时，校验该课件是否需要购买
			    CheckCourseIsNeedPayTask task = new CheckCourseIsNeedPayTask();
			    // The result comes back asynchronously: true shows the pay window, false opens or
			    // downloads the file, and a failure only shows the exception message.
			    task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if(result){
                            //需要购买
                            ((LauncherActivity)mContext).showNeedPayWindow(element);
                            ((LauncherActivity)mContext).setNeedPayPushedCourse(element);
                        }else{
                          //免费课件(授权)
                            dealPushCourseElementFile(element);
                        }
                    }
                    @Override
                    public void onFailed(Exception exception) {
                        CToast.showException(mContext, exception.getMessage());
                    }
			    });
			    // Arguments are the current user id and the element id as a string.
			    task.execute(AppClassClient.getInstance().getUserInfo().getUserId(),element.getId()+"");
			}else{
			  //免费课件(缓存中的课件)
	            dealPushCourseElementFile(element);
          }
		}
	}
	
	public void dealPushCourseElementFile(final CourseElement element){
        // For example, id 42 with type "pdf" gives "42.pdf", looked up in the stu folder; so does
        // a forced PDF copy.
        if (AppClassClient.IS_SERVER_VERSION && FileTypeFilter.typeFilter(element.getType()) == 0
                && !StringUtil.isEmpty(element.getPdfPath()))
            element.setForcePdf(true);
        // The file name depends on the forced PDF flag set just above, so a forced element is
        // looked up as a PDF file and not under its own type.
        String fileName = element.getId()+"."+(element.isForcePdf() ? "pdf" : element.getType());
        String folder = "cloudclassroom/courseelement/stu";
        FileUtils fu;
        // FileUtils throws when there is no SD card; the message is shown and the method returns
        // without opening anything.
        try {
            fu = new FileUtils();
        } catch (FileUtils.NoSdcardException e) {
            e.printStackTrace();
            CToast.showException(mContext, e.getMessage());
            return;
        }

        // A file already on storage opens by its type from the current fragment; otherwise the
        // download dialog is shown.
        if(fu.isFileExist(fileName, folder) ){
            FileOpeningHelper.getInstance((LauncherActivity) mContext).openFileActionAccordingType(element,
                    ((LauncherActivity)mContext).getCurrentFragment());
        }else{
            dialog = new DownloadSubjectDialog(mContext, element);
            dialog.setCanceledOnTouchOutside(false);
            // Touching outside does not close the dialog, but the back key can still cancel it.
            dialog.setCancelable(true);
              // Hides the lock overlay and background first so they do not stay over the download
              // dialog.
              unlockScreen();
                dialog.show();
        }
	}
	
	
	/**
	  * @MethodName hideSubjectDialog
	  * @Description TODO(隐藏教学课件对话框)
	  */
	public void hideSubjectDialog() {
		// All push download threads are stopped even when no dialog is open.
		DownloadManager.getInstance().stopPushThreadAll();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	  * @MethodName isSubjectDialogDownloadVisible
	  * @Description TODO(教学课件对话框是否可见)
	  * @return
	  */
	public boolean isSubjectDialogDownloadVisible() {
		return dialog != null && dialog.isShowing();
	}
	
	/**
	  * @MethodName getDownloadDialog
	  * @Description TODO(如果教学课件下载对话框可见，则返回该对话框)
	  * @return
	  */
	public DownloadSubjectDialog getDownloadDialog() {
		// Null unless the dialog exists and is showing.
		return isSubjectDialogDownloadVisible() ? dialog: null ;
	}
	
	public int getSubjectDialogDownloadType(){
		// Gives -1 when no download dialog is showing, otherwise the dialog's own type.
		return isSubjectDialogDownloadVisible() ? dialog.getType() : -1 ;
	}
	
	/**
	  * @MethodName beginClass
	  * @Description TODO(开课)
	  * @param map
	  */
	public void beginClass(Map<String, Object> map) {
		// Only messages with teacherId are handled, and those are expected to carry name as well,
		// since both are read with toString.
		if(map.containsKey("teacherId")){
			String teacherId = map.get("teacherId").toString();
			String name = map.get("name").toString();
			AppClassClient.getInstance().getUserInfo().setTeacherId(teacherId);
			AppClassClient.getInstance().getUserInfo().setTeacherName(name);
			// The teacher is stored on the user info first, so the online reply and the course
			// list refresh both use the new teacher.
			sendOnlineMessage(teacherId,name);
			((LauncherActivity)mContext).reflashCourseList(teacherId);
		}
	}
	
	
   public void sendOnlineMessage(String teacherId, String teacherName) {
       StudentInfo userInfo = ((LauncherActivity)mContext).getUser_2();
       // The ONLINE command gives the student's name, id and the fixed role "student"; the teacher
       // photo is shown after it is sent.
       Map senderMap = MapUtils.toMapWithUUID("command",OrderMark.ONLINE, 
               "name",userInfo.getName(), "id", userInfo.getUserId(), "role", "student");
       CommandSender.getIC().sendMessage(senderMap);

       ((LauncherActivity)mContext).setTeacherPhotoVisible(true, teacherId, teacherName);
   }
	
	/**
	  * @MethodName endClass
	  * @Description TODO(下课)
	  * @param map
	  */
	public void endClass(Map<String, Object> map) {
		if(map.containsKey("teacherId")){
			String teacherId = map.get("teacherId").toString();
			String name = map.get("name").toString();
			// Only the teacher stored by beginClass can end the class. Then the teacher id is
			// cleared, a toast joins the name with the end-class text, the photo is hidden and the
			// course list reloads with null.
			if(teacherId.equals(AppClassClient.getInstance().getUserInfo().getTeacherId())){
				AppClassClient.getInstance().getUserInfo().setTeacherId(null);
				CToast.showToast(mContext, name+AppClassClient.getInstance().getString(R.string.end_class));
				((LauncherActivity)mContext).setTeacherPhotoVisible(false, teacherId, name);
				((LauncherActivity)mContext).reflashCourseList(null);
			}
		}
	}

	public void startOptionalGroup(String groupName , int groupCount) {
		// The group name and count go to the choice screen as arguments; it becomes otherFrag and
		// opens from the current fragment.
		ChooseStudentGroupFragment fragment = new ChooseStudentGroupFragment();
		Bundle bundle = new Bundle();
		bundle.putString("groupName", groupName);
		bundle.putInt("groupCount", groupCount);
		fragment.setArguments(bundle);

		((LauncherActivity)mContext).otherFrag = fragment;
		((LauncherActivity)mContext).getCurrentFragment().jumpTo(fragment);
	}
	public void startStudentCreateGroup(String classId,String teacherId,String name,String groupId) {
		BaseFragment currFragment = ((LauncherActivity)mContext).getCurrentFragment();
		// Moves to the student group screen first if it is not current, then passes the group
		// details on when clsFrag exists.
		if (!(currFragment instanceof StudentGroupFragment)) {
			((LauncherActivity)mContext).toStudentGroup();
		}
		if (((LauncherActivity)mContext).clsFrag != null) {
			((LauncherActivity)mContext).clsFrag.startStudentCreateGroup(classId, teacherId, name, groupId);
		}
	}
	
	public void endStudentCreateGroup() {
		BaseFragment currFragment = ((LauncherActivity)mContext).getCurrentFragment();
		// Backs out of an open group creation screen, then reloads the student group list if
		// clsFrag holds one.
		if (currFragment instanceof CreateGroupFragment) {
			((CreateGroupFragment)currFragment).doBackClick();
		}
		if(((LauncherActivity)mContext).clsFrag.getStudentGroupFragment()!=null){
			((LauncherActivity)mContext).clsFrag.getStudentGroupFragment().reLoad(true);
		}
	}

	/**
	 * 结束固定分组任务
	 * @param jsonData
	 */
	public void endFixedGroup(String jsonData) {
		try{
			String uid = AppClassClient.getInstance().getUserInfo().getUserId() ;
			Gson gson = new Gson() ;
			// The JSON becomes a group list. A current StudentGroupFragment reloads whatever the
			// content, and the end popup shows for each group whose students include this user.
			FixedGroupList list = gson.fromJson(jsonData, FixedGroupList.class);
			LauncherActivity activity = (LauncherActivity)mContext;
			if(activity.getCurrentFragment() instanceof StudentGroupFragment){
				((StudentGroupFragment)activity.getCurrentFragment()).reLoad(true);
			}
			if (list != null && list.getGroups() != null) {
				for (FixedGroupInfo info : list.getGroups()) {
					// A student found in several groups gets one popup for each of those groups.
					if (info.getStudents().contains(uid)) {
						activity.showFixedGroupEndPopupWindow(info ,list.getName());
					}
				}
			}
		}catch(Exception e){
			
		}
	}
	
}
