/*
 * Displays one homework item and lets the student answer it. The fragment loads the question data
 * on a worker thread, builds tappable attachment tiles, and opens or downloads those attachments
 * on tap. It collects an answer made of text, album or camera pictures and one or more recorded
 * audio segments, then uploads it. Each background task reports back by sending a message code to
 * OverHandler, which hides the loading indicator and calls the matching fragment method. Workers
 * and the handler share plain fields: homeworkStuAnswer, attachmentPath, mediaLength, uuid, the
 * download sizes and UploadSuccess.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.HomeworkOverChoosePicAdapter;
import com.belterix.cloudclassroom.adapter.HomeworkOverPicAdapter;
import com.belterix.cloudclassroom.album.BitmapCache;
import com.belterix.cloudclassroom.album.ImageItem;
import com.belterix.cloudclassroom.data.Annex;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.Homework;
import com.belterix.cloudclassroom.data.HomeworkOver;
import com.belterix.cloudclassroom.data.HomeworkOverClass;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.dialog.BaseDialog;
import com.belterix.cloudclassroom.dialog.BaseDialog.OnListener;
import com.belterix.cloudclassroom.dialog.LoadingProgressDialog;
import com.belterix.cloudclassroom.interfaces.AudioPlayActionListener;
import com.belterix.cloudclassroom.interfaces.OnLoadingProgressListener;
import com.belterix.cloudclassroom.interfaces.TakephotoHandler;
import com.belterix.cloudclassroom.popupwindows.AlbumPicPopupWindow;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.utils.AnimationUtils;
import com.belterix.cloudclassroom.utils.BitmapUtil;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.Encry;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.FileUtils.NoSdcardException;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.ScreenParams;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.UploadUtil;
import com.belterix.cloudclassroom.utils.VoiceRecorder;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.belterix.cloudclassroom.utils.download.AttachAnnexDownlad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

/**
 * Acts as the click listener for every interactive view, as the audio-state listener registered
 * with the application, and as the receiver of camera results from the take-photo screen.
 */
public class HomeWorkOverFragment extends BaseFragment implements OnClickListener , AudioPlayActionListener,TakephotoHandler{

	/**
	 * These type strings are compared with exact, case-sensitive equals against each Annex file
	 * type, both to pick its icon and to choose how a tapped file is opened.
	 */
	public final static String TYPE_IMAGE="image";
	public final static String TYPE_AUDIO="audio";
	public final static String TYPE_OFFICE="office";
	public final static String TYPE_FILE="file";
	public final static String TYPE_VIDEO="video";
	private static final String TAG = "Jiangx-HomeWorkOverFragment";

	private RelativeLayout relQuizUi, relAnswerUi, relToQuiz, relUpload;
	private TextView tvToAnswer, tvContent, tvAudios, tvhomeworkAnswer, tvHomeworkAnswerContent, tvAblum, tvCamera, tvAudio,
		tvImages, tvOffices, tvRestTime, tvAudioTime, tvMyscore, tvComment, tvContentTitle,tvReferenceAnswer,
		tvReferenceAnswerTitle,tvReferenceAnswerAttachTitle,tvMyscoreTitle,tvCommentTitle,tvCommentAudioTitle,tvCommentAudioTime;
	private ImageView ivAudioAnim, ivBigPic, ivAudioClose, ivAnswerBigPic;
	private LinearLayout llReferenceAnswerAttach,llAudios, llImages, llOffices, llAnimAudio, ll_homework_over_answers, ll_homework_with_answer_pictures,llCommentAudio;
	private HorizontalScrollView hsAudios, hsImages,hsOffices, hs_homework_over_answers,hsReferenceAnswerAttach;
	private Button btnBack, btnClose, btnUpload;
	private GridView gvAnswerPictures;
	private EditText etHomeworkContent;
	private HomeworkOverPicAdapter adtPic;
	private HomeworkOverChoosePicAdapter adtChoosePic;
	/**
	 * Holds the student's answer. It is parsed from the server when the homework is already
	 * answered, or created empty when the answer panel opens on an unanswered item. Its
	 * audioFilePath also records the local recording that upload2Server attaches, so the recording
	 * and upload clicks expect it to be non-null.
	 */
	private HomeworkStuAnswer homeworkStuAnswer;
	
	private Homework mHomework;

	private OverHandler mhandler;
	/**
	 * delayMillis defers the answer load until the panel slide has started. attachmentId is the id
	 * sent to the audio service for the local recording and is refreshed whenever a recording
	 * starts or segments are merged.
	 */
	private long delayMillis = 600, attachmentId, playAudioId;
	private AnimationDrawable audioAnim;
	private MediaRecorder mediaRecorder;
	private VoiceRecorder voiceRecorder;
	private BaseDialog audioDialog, recorderDialog;
	/**
	 * Running total of recorded audio, treated as seconds by getTime. Each finished segment adds
	 * its duration, and closing the audio strip resets it to 0. It is also sent as the upload's
	 * duration parameter.
	 */
	private int mediaLength;
	private AppClassClient app;
	private int screenHeight;
	private Gson gson;
	/**
	 * These codes share the handler's what values with the AttachAnnexDownlad constants. Java
	 * rejects duplicate case labels in one switch, so a clash with a download constant stops
	 * compilation. DATA_ERROR and DATA_EXCEPTION have no case of their own, so they only trigger
	 * the unconditional hideloading.
	 */
	private static final int SUCCESS_LOAD_OVER_WORK = 1, FAIL_UPLOAD = 3;
	protected static final int SUCCESS_LOAD_OVER_WORK_CLASS=0, SUCCESS_UPLOAD = 2;
	private static final int DATA_ERROR=-1,DATA_EXCEPTION=-2;
	private static final int UPLOAD_NOT_BE_NULL = 4, SYNTHETIC_AUDIO_SUCCESS = 5,SYNTHETIC_AUDIO_HIDE_LOADING = 6;

	/**
	 * The pattern shows minutes and seconds only, so the minute field wraps every hour: 3725
	 * seconds formats as 02:05.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	private Date date = new Date();

	private FileUtils fileUtils;
	/**
	 * Absolute path of the segment currently being recorded. After a merge it points to the
	 * combined file, and syntheticAudioSuccess copies it into the answer.
	 */
	private String attachmentPath;

	private long netplayAudioId;
	private String suffix;
	/**
	 * The download progress listener writes this field and totalFileLength on its own thread, then
	 * sends FILE_CURRENT_SIZE or FILE_TOTAL_SIZE so the handler can read them.
	 */
	private int currentFileLength;
	private String cameraPath;
	/**
	 * dealAnnexFile resets this to false. DOWNLOAD_NET_DATA_SUCCESS opens the downloaded file only
	 * while it is false.
	 */
	private boolean isFromAnswer;
	private int totalFileLength;
	private List<ImageItem> listImageItem = new ArrayList<ImageItem>();
	private String audioFilePath;
	/**
	 * Makes the student-answer request run at most once per fragment instance, because the flag is
	 * cleared before the request starts.
	 */
	private boolean isFirstLookAnswer = true;
	/**
	 * Sent with every upload and replaced only after the server returns a non-error response. A
	 * retry after a network failure therefore reuses the same value.
	 */
	private String uuid = StringUtil.getUUID();
	private List<HomeworkOverClass> listclazz;
	/**
	 * Written by the upload worker and read afterwards by the runnable the worker posts from its
	 * finally block, which decides whether to restore the upload controls.
	 */
	private boolean UploadSuccess;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mhandler = new OverHandler(this);
		screenHeight = ScreenParams.getScreenHeight(base_act);
		app = (AppClassClient) base_act.getApplication();
		gson = new Gson();
		try {
			fileUtils = new FileUtils();
		} catch (NoSdcardException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The arguments must carry a Serializable Homework under "homework", because the code
		// dereferences it right away. The audio listener added here is removed again in
		// onDestroyView.
		mHomework = (Homework) getArguments().getSerializable("homework");
		app.addAudioListenner(this);
		View view = inflater.inflate(R.layout.fragment_homework_over, null, false);
		relQuizUi = (RelativeLayout) view.findViewById(R.id.ll_homework_over_quiz);
		relAnswerUi = (RelativeLayout) view.findViewById(R.id.ll_homework_over_answer);
		tvToAnswer = (TextView) view.findViewById(R.id.tv_homework_over_look_answer);
		relToQuiz = (RelativeLayout) view.findViewById(R.id.rel_homework_over_look_quiz);
		btnBack = (Button) view.findViewById(R.id.btn_homework_over_back);
		tvContent = (TextView) view.findViewById(R.id.tv_homework_over_content);
		ivBigPic = (ImageView) view.findViewById(R.id.iv_homework_over_look_big_image);
		btnClose = (Button) view.findViewById(R.id.btn_homework_over_look_close);
		btnUpload = (Button) view.findViewById(R.id.btn_homework_over_look_upload);
		relUpload = (RelativeLayout) view.findViewById(R.id.rel_homework_upload_controller);
		gvAnswerPictures = (GridView) view.findViewById(R.id.gv_homework_over_answer_pictures);
		ll_homework_over_answers = (LinearLayout) view.findViewById(R.id.ll_homework_over_answers);
		ll_homework_with_answer_pictures = (LinearLayout) view.findViewById(R.id.ll_homework_with_answer_pictures);
		hs_homework_over_answers = (HorizontalScrollView) view.findViewById(R.id.hs_homework_over_answers);
		tvContentTitle = (TextView) view.findViewById(R.id.tv_homework_over_content_title);
        tvReferenceAnswer = (TextView) view.findViewById(R.id.tv_homework_over_reference_answer);
        tvReferenceAnswerTitle = (TextView) view.findViewById(R.id.tv_homework_over_reference_answer_title);
        llReferenceAnswerAttach = (LinearLayout) view.findViewById(R.id.ll_homework_over_reference_answer_attach);
		hsReferenceAnswerAttach = (HorizontalScrollView) view.findViewById(R.id.hs_homework_over_reference_answer_attach);
		tvReferenceAnswerAttachTitle = (TextView) view.findViewById(R.id.tv_homework_over_reference_answer_attach_title);
		tvMyscoreTitle = (TextView) view.findViewById(R.id.tv_homework_over_myscore_title);
		tvMyscore = (TextView) view.findViewById(R.id.tv_homework_over_myscore);
		tvCommentTitle = (TextView) view.findViewById(R.id.tv_homework_over_comment_title);
		tvComment = (TextView) view.findViewById(R.id.tv_homework_over_comment);	
		tvAblum = (TextView) view.findViewById(R.id.tv_homework_upload_images);
		tvCamera = (TextView) view.findViewById(R.id.tv_homework_upload_camera);
		tvAudio = (TextView) view.findViewById(R.id.tv_homework_upload_audio);
		tvRestTime = (TextView) view.findViewById(R.id.tv_homework_over_rest_time);
		ivAudioAnim = (ImageView) view.findViewById(R.id.iv_homework_over_answer_audio_anim);
		tvAudioTime = (TextView) view.findViewById(R.id.iv_homework_over_answer_audio_time);
		llAnimAudio = (LinearLayout) view.findViewById(R.id.ll_homework_over_answer_audio);
		ivAudioClose = (ImageView) view.findViewById(R.id.iv_homework_over_answer_audio_close);
		ivAnswerBigPic = (ImageView) view.findViewById(R.id.iv_homework_over_answer_big_image);

		// 上传答案区
		llImages = (LinearLayout) view.findViewById(R.id.ll_homework_over_pictures);
		hsImages = (HorizontalScrollView) view.findViewById(R.id.hs_homework_over_pictures);
		tvImages = (TextView) view.findViewById(R.id.tv_homework_over_pictures);
		hsAudios = (HorizontalScrollView) view.findViewById(R.id.hs_homework_over_audios);
		llAudios = (LinearLayout) view.findViewById(R.id.ll_homework_over_audios);
		tvAudios = (TextView) view.findViewById(R.id.tv_homework_over_audios);
		hsOffices = (HorizontalScrollView) view.findViewById(R.id.hs_homework_over_offices);
		llOffices = (LinearLayout) view.findViewById(R.id.ll_homework_over_offices);
		tvOffices = (TextView) view.findViewById(R.id.tv_homework_over_offices);
		etHomeworkContent = (EditText) view.findViewById(R.id.et_homework_content);
		tvHomeworkAnswerContent = (TextView) view.findViewById(R.id.tv_homework_over_answer_content);
		tvhomeworkAnswer = (TextView) view.findViewById(R.id.tv_homework_over_answer_pictures);
		llCommentAudio=(LinearLayout)view.findViewById(R.id.ll_homework_over_comment_audio);
		tvCommentAudioTime=(TextView)view.findViewById(R.id.iv_homework_over_comment_audio_time);
		tvCommentAudioTitle=(TextView)view.findViewById(R.id.tv_homework_over_comment_audio);
		llCommentAudio.setOnClickListener(this);
		tvToAnswer.setOnClickListener(this);
		relToQuiz.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		ivBigPic.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		llAnimAudio.setOnClickListener(this);
		ivAudioClose.setOnClickListener(this);
		ivAnswerBigPic.setOnClickListener(this);
		tvAblum.setOnClickListener(this);
		tvCamera.setOnClickListener(this);
		tvAudio.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvContent.setText(mHomework.getContent());
		// Directory, relative to FileUtils.getRoot(), that holds this homework's recording
		// segments. For a homework id of 42 it ends in cloudclassroom/courseelement/stu/42.
		// syntheticAudios merges every file in it, and deleteFloderRecorderAMR empties it.
		audioFilePath = "cloudclassroom/courseelement/stu/" + mHomework.getId();
		// Starts the asynchronous question load. The UI is filled in later by constructUiByData
		// when SUCCESS_LOAD_OVER_WORK arrives.
		getOverHomeWorkContent();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the addAudioListenner call made when the view was created, so playback events
		// stop reaching this fragment once its views are gone.
		app.getAudioListenners().remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_homework_over_back:	
				back();			
				break;
			case R.id.tv_homework_over_look_answer:	
				lookAnswer();
				// Runs after the slide animation begins. An answered item fetches the submitted
				// answer, which happens only the first time. An unanswered item gets an empty
				// holder so that recording and upload have an object to write to.
				mhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mHomework.isAnswered()) {
							loadHomeworkClazz();
						}else {
							if (homeworkStuAnswer==null) {
								homeworkStuAnswer=new HomeworkStuAnswer();
							}
						}
					}
				}, delayMillis);
				break;
			case R.id.iv_homework_over_look_big_image:		
				ivBigPic.setVisibility(View.GONE);
				break;
			case R.id.rel_homework_over_look_quiz:	
				lookQuiz();			
				break;
			case R.id.btn_homework_over_look_close:				
				back();
				break;
			case R.id.btn_homework_over_look_upload:	
				// Hides the upload button and disables close before the worker starts. The
				// worker's finally block re-enables close, and it restores the upload controls
				// only if UploadSuccess is still false.
				v.setVisibility(View.GONE);
				base_act.showloadingNotClose();
				btnClose.setEnabled(false);
				uploadChangeLayout();
				upload2Server(v);
				break;
			case R.id.ll_homework_over_comment_audio:
				// Plays only the first audio comment. The strip that triggers this becomes visible
				// only when constructAnswerUI finds a non-empty comment list.
				dealAnnexFile(homeworkStuAnswer.getAudioComment().get(0));	
				break;
			case R.id.ll_homework_over_answer_audio:
				// The animation view's background must be an AnimationDrawable. A running
				// animation means playback is active, so a tap stops it, rewinds to frame 0 and
				// sends service op 2. Otherwise the tap sends op 1 and starts the animation.
				audioAnim = (AnimationDrawable) ivAudioAnim.getBackground();
				String audioId;
				// An answered homework uses playAudioId, while a fresh recording uses the
				// attachmentId assigned when that recording started.
				if (mHomework.isAnswered()) {
					audioId = String.valueOf(playAudioId);
				} else {
					audioId = String.valueOf(attachmentId);
				}
				if (audioAnim.isRunning()) {
					audioAnim.stop();
					audioAnim.selectDrawable(0);
					app.startAudioService(2, audioId, homeworkStuAnswer.getAudioFilePath());
					app.stopAudioService();
				} else {
					app.startAudioService(1, audioId, homeworkStuAnswer.getAudioFilePath());
					app.stopAudioService();
					audioAnim.start();
				}
				break;
			case R.id.iv_homework_over_answer_audio_close:		
				// Discards every recorded segment. It zeroes the duration, empties the segment
				// directory, stops any playback animation and clears the answer's audio path, so
				// upload2Server will attach no audio.
				mediaLength = 0;
				deleteFloderRecorderAMR();

				if (audioAnim!=null&&audioAnim.isRunning()){
					audioAnim.stop();
					audioAnim.selectDrawable(0);
					app.startAudioService(2,String.valueOf(attachmentId), homeworkStuAnswer.getAudioFilePath());
					app.stopAudioService();
				}
				llAnimAudio.setVisibility(View.GONE);
				ivAudioClose.setVisibility(View.GONE);
				homeworkStuAnswer.setAudioFilePath(null);
				break;
			case R.id.tv_homework_upload_images:
				new AlbumPicPopupWindow(base_act, choosePicCallback,false).showAtLocation(
						v, Gravity.CENTER, 0, 0);
				break;
			case R.id.tv_homework_upload_camera:
				UIhelper.toTakePhotoFragment(base_act, this);
				break;
			case R.id.tv_homework_upload_audio:
				// Stops playback of the current recording before a new segment starts, so the
				// player and recorder are not active at the same time.
				if (audioAnim != null && audioAnim.isRunning()) {
					audioAnim.stop();
					audioAnim.selectDrawable(0);
					app.startAudioService(2, String.valueOf(attachmentId), homeworkStuAnswer.getAudioFilePath());
					app.stopAudioService();
				}
				showRecorderDialog();
				break;
			case R.id.iv_homework_over_answer_big_image:
				ivAnswerBigPic.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Stops the playback animation and sends op 2 for the local recording, then pops this fragment
	 * from the "homework" child navigation stack.
	 */
	private void back() {
		if (audioAnim != null && audioAnim.isRunning()) {
			audioAnim.stop();
			audioAnim.selectDrawable(0);
			app.startAudioService(2, String.valueOf(attachmentId), homeworkStuAnswer.getAudioFilePath());
			app.stopAudioService();
		}
		FragmentNavController fh = new FragmentNavController("homework");
	    fh.popChildFragment(HomeWorkOverFragment.this);
	}


	private String getTime(int useTime) {
		// 按时长格式化，不受本地时区偏移影响
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Example: 75 seconds becomes 75000 ms and formats as 01:15. The multiplication uses int
		// arithmetic, so inputs above 2147483 seconds overflow.
		date.setTime(useTime * 1000);
		return formatter.format(date);
	}

	/**
	 * The dialog is built once and reused. Each call creates a fresh recorder writing to a new
	 * timestamped file, so every press of the audio button adds one segment to the directory.
	 */
	private void showRecorderDialog() {
		if (fileUtils == null) {
			CToast.showToast(base_act, R.string.sdcard_exception);
			return;
		}
		if (recorderDialog == null) {
			recorderDialog = new BaseDialog(base_act, R.style.Updatedialog);
			recorderDialog.setContentView(R.layout.dialog_playing_audio);
			((TextView) recorderDialog.findViewById(R.id.tv_dialog_playing_audio)).setText(R.string.isrecordering);
			recorderDialog.setCanceledOnTouchOutside(false);
			recorderDialog.setOnListener(new OnListener() {

				@Override
				public void doChangeAfterDismiss() {
					voiceRecorder.stopRecording();
					deleteRecorderAMR();
				}
			});
		}
		initVoiceRecorder();
		// If recording fails to start, the partially created segment file is deleted, but the
		// dialog is still shown.
		try {
			voiceRecorder.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			deleteRecorderAMR();
		} catch (IOException e) {
			e.printStackTrace();
			deleteRecorderAMR();
		} catch (RuntimeException e) {
			e.printStackTrace();
			deleteRecorderAMR();
		}
		recorderDialog.findViewById(R.id.btn_dialog_playing_audio_done).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recorderDialog.dismiss();
				voiceRecorder.stopRecording();
				// Done with earlier audio already recorded (mediaLength above 0) merges all
				// segments on a worker thread. For the first segment, the single file is used
				// directly.
				if (mediaLength > 0) {
					syntheticAudios();
				} else {
					syntheticAudioSuccess();
				}
			}
		});
	
		recorderDialog.findViewById(R.id.btn_dialog_playing_audio_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel deletes only the segment just recorded and keeps earlier ones, which
				// leaves mediaLength unchanged.
				recorderDialog.dismiss();
				voiceRecorder.stopRecording();
				deleteRecorderAMR();
			}
		});
		recorderDialog.show();
	}

	private void syntheticAudioSuccess() {
	
		// Adds the duration of the segment just finished. Example: segments of 12 and 8 seconds
		// give 20, shown as 00:20. attachmentPath is the merged file when syntheticAudios ran
		// first, or the single segment otherwise.
		mediaLength+=voiceRecorder.getRecordDuration();
		llAnimAudio.setVisibility(View.VISIBLE);
		ivAudioClose.setVisibility(View.VISIBLE);
		tvAudioTime.setText(getTime(mediaLength));
		homeworkStuAnswer.setAudioFilePath(attachmentPath);
	}

	/**
	 * 删除生成文件
	 */
	private void deleteRecorderAMR() {
		// attachmentPath must already be set by initVoiceRecorder, because new File(null) throws a
		// NullPointerException.
		File file = new File(attachmentPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除录音生成文件夹
	 */
	private void deleteFloderRecorderAMR() {
		// Deletes only the files directly inside the segment directory, without recursing. The
		// directory itself is scheduled for removal when the JVM exits rather than removed now.
		File floderfile = new File(FileUtils.getRoot() + audioFilePath);
		if (floderfile.exists()) {
			if (floderfile.isDirectory()) {
				File[] listFiles = floderfile.listFiles();
				for (File file : listFiles) {
					file.delete();
				}
			}
			floderfile.deleteOnExit();
		}
	}

	private void initVoiceRecorder() {
	
		attachmentId = StringUtil.getCurrentTimelong();
		fileUtils.creatSDDir(audioFilePath);
		// The file name is the user name, a hyphen and a yyyy_MM_dd_HH_mm_ss timestamp. For the
		// same user, alphabetical order of these names is chronological order, and syntheticAudios
		// relies on that when it sorts segments.
		attachmentPath = FileUtils.getRoot()+ audioFilePath + "/" + app.getUserInfo().getName() + "-" + Encry.getCurrentTimeStamp("yyyy_MM_dd_HH_mm_ss") + ".amr";
		try {
			mediaRecorder = VoiceRecorder.buildMediaRecorder(attachmentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		voiceRecorder = new VoiceRecorder(mediaRecorder);
	}

	/**
	 * description 显示大图
	 */
	private void showBigPicture(String filePath) {

		// isShown is true only if the view and all its ancestors are visible. The picture
		// therefore opens over the answer panel when its attachment strip is on screen, and over
		// the question panel otherwise.
		if (!hs_homework_over_answers.isShown()){
			ivBigPic.setImageBitmap(BitmapFactory.decodeFile(filePath));
			ivBigPic.setVisibility(View.VISIBLE);
		}else {
			ivAnswerBigPic.setImageBitmap(BitmapFactory.decodeFile(filePath));
			ivAnswerBigPic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * description 根据json获取到的数据配置界面
	 */
	private void constructUiByData(HomeworkOver over) {
		// Copies the server's answered flag into mHomework, because lookAnswer and the click
		// handlers read the answered state from there.
		mHomework.setIsAnswered(over.getIsAnswered());

		List<Annex> annexsList = new ArrayList<Annex>();

		if (over.getResList() != null && over.getResList().size() > 0) {
			for (Annex annex : over.getResList()) {
				annexsList.add(annex);
				// Every resource is added to the audio strip, whatever its file type, and the
				// strip is revealed only when at least one was added.
				constructMediaUI(annex, llAudios);
			}
		}
		
		if (annexsList.size() > 0) {
			tvAudios.setVisibility(View.VISIBLE);
			hsAudios.setVisibility(View.VISIBLE);
		}

		// 作业的截至时间的样式调整  当时间为－1时，标识已经结束
		boolean showSubmit = (over.getEnd() != null && !"-1".equals(over.getEnd()));
		if (showSubmit) {
			tvRestTime.setText(over.getEnd());
		}else {
			if ("-1".equals(over.getEnd())) {
				showSubmit = over.isCanEndUp();
				tvRestTime.setText(R.string.hasdup);
			}else {
				showSubmit = true;
				tvRestTime.setVisibility(View.INVISIBLE);
			}
		}
		// 无答案  （已经显示上传布局）
		showSubmit = showSubmit && over.getIsAnswered() == 0;
		// 调整查看答案时显示的样式  显示 上传布局
		if (showSubmit) {
			relUpload.setVisibility(View.VISIBLE);
			btnUpload.setVisibility(View.VISIBLE);
			tvToAnswer.setText(R.string.lookanswer);
			
			// Empties the segment directory when submission is open, so syntheticAudios cannot
			// merge recordings left from an earlier visit into a new answer.
			deleteFloderRecorderAMR();
		} else {
			btnUpload.setVisibility(View.GONE);
			relUpload.setVisibility(View.GONE);
			tvToAnswer.setText(R.string.lookCacheanswer);	
		}

		String score = over.getScore();
		
		if (!TextUtils.isEmpty(score)) {
			// The score is inserted into the string resource and rendered as HTML. Without a
			// score, the plain content title is used.
			tvContentTitle.setText(Html.fromHtml(base_act.getString(R.string.content_with_score, score)));
		}else {
			tvContentTitle.setText(base_act.getString(R.string.content, score));
		}
		
		HtmlImageUtils.setHtmlText(tvContent, over.getContent());
        generateReferenceAnswerAndItsAnnexUI(over.getReferenceAnswer(), over.getReferenceAnswerAttachs());
		
		String myScore = over.getMyScore();
		if (!StringUtils.isBlank(myScore)) {	
			tvMyscoreTitle.setVisibility(View.VISIBLE);
			tvMyscore.setVisibility(View.VISIBLE);
			tvMyscore.setText(myScore);
		}
		
		String comment = over.getComment();
		if (!StringUtils.isBlank(comment)) {	
			tvCommentTitle.setVisibility(View.VISIBLE);
			tvComment.setVisibility(View.VISIBLE);
			tvComment.setText(comment);
		}
	}

    /**
     * Used both after the initial load and after a successful upload. Each call adds one tile for
     * every attachment to the reference-answer strip.
     */
    private void generateReferenceAnswerAndItsAnnexUI(String referenceAnswer,List<Annex> referenceAnswerAttachs){
        if (!StringUtils.isBlank(referenceAnswer)) {
            tvReferenceAnswerTitle.setVisibility(View.VISIBLE);
            tvReferenceAnswer.setVisibility(View.VISIBLE);
            HtmlImageUtils.setHtmlText(tvReferenceAnswer, referenceAnswer);
        }
        if (referenceAnswerAttachs != null && referenceAnswerAttachs.size() > 0) {
            tvReferenceAnswerAttachTitle.setVisibility(View.VISIBLE);
            hsReferenceAnswerAttach.setVisibility(View.VISIBLE);
            if (referenceAnswerAttachs != null && referenceAnswerAttachs.size() > 0) {
                for (Annex annex : referenceAnswerAttachs) {
                    constructMediaUI(annex, llReferenceAnswerAttach);
                }
            }
        }
    }

	/**
	 * description 根据附件配置界面
	 */
	private synchronized void constructMediaUI(Annex annex, LinearLayout llayout) {
		LogManager.d(TAG, "constructMediaUI TYPE -->:"+annex.getFileType());
		final View childll = LayoutInflater.from(base_act).inflate(R.layout.layout_item_element, null);
		childll.setTag(annex);
		ImageView  ivType = (ImageView) childll.findViewById(R.id.id_filetype_iv);
		TextView  tvName = (TextView) childll.findViewById(R.id.id_filetype_tv);
		tvName.setLines(2);
		TextView  tvSize = (TextView) childll.findViewById(R.id.id_filesize);
		ImageView isdownloaded = (ImageView) childll.findViewById(R.id.isdownloaded);isdownloaded.setVisibility(View.GONE);
		ivType.setImageResource(getFileTypeResource(annex));
		tvSize.setTextColor(Color.WHITE);
		tvSize.setText(StringUtil.getFileSizeFormat(annex.getSize()));
		tvName.setText(annex.getResourceName()) ;

		childll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Annex annex = (Annex) v.getTag();
				dealAnnexFile(annex);
			}
		});
		llayout.addView(childll);
	}

	/**
	 * description 获取作业内容
	 */
	private void getOverHomeWorkContent() {
		// The loading indicator shown here is hidden by the handler. The HTTP call and the Gson
		// parsing both run on the new thread, and the handler receives either a parsed
		// HomeworkOver or an error code.
		base_act.showloadingNotClose();
		new Thread(new Runnable() {

			@SuppressWarnings("static-access")
			@Override
			public void run() {
				try {
					String data = OperateData.getOverHomeWorkContent(base_act, base_act.getUser_2().getUserId(), mHomework.getId());
					
					if (!StringUtil.isError(data)) {
						Message msg = new Message();
						msg.what = SUCCESS_LOAD_OVER_WORK;
						msg.obj = gson.fromJson(data, HomeworkOver.class);
						mhandler.sendMessage(msg);

					} else {
						mhandler.sendEmptyMessage(DATA_ERROR);
					}

				} catch (IOException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(DATA_EXCEPTION);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
					mhandler.sendEmptyMessage(DATA_ERROR);
				}  catch (HttpException e) {
					mhandler.sendEmptyMessage(DATA_EXCEPTION);
					e.printStackTrace();
				}
			}
		}) .start();
	}

	/**
	 * description 播放音频时弹出的dialog
	 */
	private void showAudioDialog(final long id,final String filePath) {
		// Playback starts before the dialog opens. The dismiss and stop listeners are replaced on
		// every call, so their closures always send op 4 for the id and path being played now.
		app.startAudioService(1, String.valueOf(id), filePath);
		if (audioDialog == null) {
			audioDialog = new BaseDialog(base_act, R.style.Updatedialog);
			audioDialog.setContentView(R.layout.dialog_show_audio);
			audioDialog.setCanceledOnTouchOutside(false);
		}
		audioDialog.setOnListener(new OnListener() {
			@Override
			public void doChangeAfterDismiss() {
				app.startAudioService(4, String.valueOf(id),filePath);
				app.stopAudioService();
			}
		});
		audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.startAudioService(4, String.valueOf(id),filePath);
				app.stopAudioService();
			}
		});
		audioDialog.show();
	}

	//播放状态监听
	@Override
	public void onPlayActionListenner(int op, String itemId ,String path) {
		synchronized (HomeWorkOverFragment.class) {
			audioStateChange(op, itemId,path);			
		}
	}
	/**
	 * Only op 2 is handled. It closes the playback dialog and rewinds any running recording
	 * animation to frame 0, and other ops are ignored.
	 */
	private void audioStateChange(int op, String itemId,String path) {
		switch (op) {
			case 2:
				app.stopAudioService();
				if (audioDialog != null && audioDialog.isShowing()) {
					audioDialog.dismiss();
				}
				if (audioAnim!=null&&audioAnim.isRunning()){
					audioAnim.stop();
					audioAnim.selectDrawable(0);
				}
				break;
		}
		
	}
	
	/**
	 * Keeps the fragment through WeakHandler. Every message first hides the loading indicator,
	 * then dispatches on its code.
	 */
	private static class OverHandler extends WeakHandler <HomeWorkOverFragment> {
		public OverHandler(HomeWorkOverFragment owner) {
			super(owner);
		}
	
		@Override
		public void handleMessage(Message msg) {
			HomeWorkOverFragment frag = getOwner();
				frag.base_act.hideloading();
				switch (msg.what) {
				case AttachAnnexDownlad.DOWNLOAD_NET_DATA_EXECPTION:
					CToast.showToast(frag.base_act, R.string.network_error);
					// The message object must be the Long resource id that download() used as its
					// key in mapAnnexDownlad.
					AppClassClient.getInstance().mapAnnexDownlad.remove((Long)msg.obj);
					break;
					case SUCCESS_LOAD_OVER_WORK_CLASS:
						frag.constructAnswerUI();
						break;
					case SUCCESS_LOAD_OVER_WORK:
						frag.constructUiByData((HomeworkOver) msg.obj);
						break;
					case SUCCESS_UPLOAD:
						frag.base_act.hideloading();
						UploadResult result = (UploadResult) msg.obj;
						CToast.showToast(frag.base_act, R.string.submit_success);
						frag.uploadSuccessChangeLayout(result);
						break;
					case FAIL_UPLOAD:
						frag.base_act.hideloading();
						CToast.showToast(frag.base_act, R.string.network_error);
						break;
					case UPLOAD_NOT_BE_NULL:
						CToast.showToast(frag.base_act, R.string.workIsNull);
						break;
					case SYNTHETIC_AUDIO_SUCCESS:		
						frag.syntheticAudioSuccess();
						break;
					
					case SYNTHETIC_AUDIO_HIDE_LOADING:		
						frag.base_act.hideloading();
						break;
					// The progress values are read from fields that the download listener sets
					// just before sending FILE_TOTAL_SIZE and FILE_CURRENT_SIZE.
					case AttachAnnexDownlad.FILE_CURRENT_SIZE:
						LoadingProgressDialog.getInstance(frag.base_act).setProgress(frag.currentFileLength);
			  	    	break;
			  	    case AttachAnnexDownlad.FILE_TOTAL_SIZE:			  	    	
							LoadingProgressDialog.getInstance(frag.base_act).setMaxProgress(frag.totalFileLength);
			  	    	break;
					 // The file path and type come from the message bundle, but the suffix comes
					 // from the field last set by dealAnnexFile.
					 case AttachAnnexDownlad.DOWNLOAD_NET_DATA_SUCCESS:
						 LoadingProgressDialog.getInstance(frag.base_act).dismiss();
						 if(frag.isFromAnswer==false){
							 frag.OpenMedia(msg.getData().getString("filePath"),msg.getData().getString("fileType"),frag.suffix);
						 }					
						 break;			 
				
				default:
					break;
			}
		}
	}
	
	/**
	 * description 根据附件类型返回对应的文件图标
	 */
	public int getFileTypeResource(Annex annex) {
		int typeResource = R.drawable.elements_file;
		if(TYPE_IMAGE.equals(annex.getFileType())){
			typeResource = R.drawable.elements_pic;
		} else if(TYPE_AUDIO.equals(annex.getFileType())){
			typeResource = R.drawable.elements_audio;
		} else if(TYPE_OFFICE.equals(annex.getFileType())){
			if("pptx".equalsIgnoreCase(annex.getSuffix())||
					"ppt".equalsIgnoreCase(annex.getSuffix())){
				typeResource = R.drawable.elements_ppt;
			}else if("xls".equalsIgnoreCase(annex.getSuffix())||
					"xlsx".equalsIgnoreCase(annex.getSuffix())){
				typeResource = R.drawable.elements_xls;
			}else if("pdf".equalsIgnoreCase(annex.getSuffix())){
				typeResource = R.drawable.elements_pdf;
			}else if("doc".equalsIgnoreCase(annex.getSuffix())||
					"docx".equalsIgnoreCase(annex.getSuffix())||
					"text".equalsIgnoreCase(annex.getSuffix())||
					"txt".equalsIgnoreCase(annex.getSuffix())){
				typeResource = R.drawable.elements_doc;
			}
		} else if(TYPE_VIDEO.equals(annex.getFileType())){
			typeResource = R.drawable.elements_video;
		} else if(TYPE_FILE.equals(annex.getFileType())){
			typeResource = R.drawable.elements_file;
		}
		return typeResource;
	}
	/**
	 * description 加载学生答案
	 */
	private void loadHomeworkClazz() {
		// The flag is cleared before the request, so a failed load is not retried by tapping the
		// answer button again.
		if(isFirstLookAnswer){
		isFirstLookAnswer = false;
	
			base_act.showloadingNotClose();
			AppClassClient.getInstance().getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					loadHomeWorkStudents();
				}
			});

		}
	}

	/**
	 * Runs on the application executor. On success it replaces homeworkStuAnswer with the parsed
	 * object before the handler's constructAnswerUI reads it.
	 */
	public void loadHomeWorkStudents(){
		try {
			String studentdata=OperateData.getOverHomeWorkStudents(base_act, base_act.getUser_2().getUserId(), mHomework.getId());
			if(StringUtil.isError(studentdata)){
				mhandler.sendEmptyMessage(DATA_ERROR);
			}else{
				homeworkStuAnswer = gson.fromJson(studentdata, HomeworkStuAnswer.class);
				mhandler.sendEmptyMessage(SUCCESS_LOAD_OVER_WORK_CLASS);
			}

		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(DATA_EXCEPTION);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
			mhandler.sendEmptyMessage(DATA_ERROR);
		}  catch (HttpException e) {
			mhandler.sendEmptyMessage(DATA_EXCEPTION);
			e.printStackTrace();
		}

	}

	/**
	 * 点击附件后执行操作
	 */
	public void dealAnnexFile(final Annex annex) {
		// Records the id and suffix that OpenMedia and the download-success case read later. Both
		// fields are overwritten on each tap.
		isFromAnswer=false;
		netplayAudioId=annex.getId();
		suffix=annex.getSuffix();
		if (StringUtil.isEmpty(suffix)) {
			suffix = annex.getResSuffix();
		}
		String name = annex.getResourceName();
		if(StringUtil.isEmpty(name)){
			name=annex.getId()+"";
		}
		// The local name is the resource name, or the id when the name is empty, followed by the
		// suffix without dots. Example: id 17 and suffix "pdf" give "17.pdf", and name "notes"
		// with ".docx" gives "notes.docx".
		name = name+"."+suffix.replace(".", "");
		String dirPath = FileUtils.getRoot() + "cloudclassroom/courseelement/stu/";
		String transPath = annex.getTransPath();
		if (FileOpeningHelper.isFileTransDownload(name, transPath)) {
			// When a converted copy is downloaded, the name keeps everything up to and including
			// its last dot and takes the extension returned by getTransFileType.
			name = name.substring(0, name.lastIndexOf(".")+1)+FileOpeningHelper.getTransFileType(name, transPath);
		}
		// The attachment type falls back to getType when getFileType is empty, and that value
		// decides how OpenMedia opens the file.
		String fileType = annex.getFileType();
		if (StringUtil.isEmpty(fileType)) {
			fileType = annex.getType();
		}
		// A file already in the shared student directory opens at once. Otherwise it is downloaded
		// and opened when DOWNLOAD_NET_DATA_SUCCESS arrives.
		if(FileUtils.isfileExist(dirPath, name)){
			OpenMedia(dirPath + name, fileType,suffix);
		}else{	
			download(fileType,annex.getId(),name,annex.getTransPath());
		}
	}

	/**
	 * 显示已答数据
	 */
	public void constructAnswerUI() {

		// Runs on the handler after the answer load. The attachment strip and its title are hidden
		// when the answer has no attachments, and empty content shows the no_content text.
		List<Annex> annexsList = new ArrayList<Annex>();

		// 拼接已答数据
		if (homeworkStuAnswer.getAnswer() != null && homeworkStuAnswer.getAnswer().size() > 0) {
			for (Annex annex : homeworkStuAnswer.getAnswer()) {
				annexsList.add(annex);
				constructMediaUI(annex, ll_homework_over_answers);
			}
		}

		if (annexsList.size() > 0) {
			tvhomeworkAnswer.setVisibility(View.VISIBLE);
			hs_homework_over_answers.setVisibility(View.VISIBLE);
		}else{
			tvhomeworkAnswer.setVisibility(View.GONE);
			hs_homework_over_answers.setVisibility(View.GONE);
		}



		if (StringUtil.isEmpty(homeworkStuAnswer.getContent())) {
			tvHomeworkAnswerContent.setText(R.string.no_content);
		} else {
			HtmlImageUtils.setHtmlText(tvHomeworkAnswerContent, homeworkStuAnswer.getContent());
		}
		if(homeworkStuAnswer.getAudioComment()!=null&&homeworkStuAnswer.getAudioComment().size()>0){
			llCommentAudio.setVisibility(View.VISIBLE);
			tvCommentAudioTitle.setVisibility(View.VISIBLE);
			// The comment strip shows the duration of the first audio comment only, passed through
			// getSecond2Time as an int.
			tvCommentAudioTime.setText(StringUtil.getSecond2Time((int) homeworkStuAnswer.getAudioComment().get(0).getDuration()));
		}
		

	}
	/**
	 * description 下载作业文件，显示下载进度
	 */
  public void download(String type,long resourceId,String name,String transPath){
	  // A file whose conversion failed is refused with a toast and never downloaded.
	  if(FileOpeningHelper.isFileTransFail(name, transPath)){
			CToast.showToast(base_act, R.string.cannot_open_file);
	  }else{
		 
		// The downloader reports completion and failure directly through mhandler. Progress goes
		// through the listener, which stores each size in a field and then sends the matching
		// code.
		AttachAnnexDownlad annexdownload=new AttachAnnexDownlad(resourceId,0, name,type,transPath, mhandler);
		annexdownload.setOnLoadingProgressListener(new OnLoadingProgressListener() {

			@Override
			public void totalFileSize(int total,long id) {
				totalFileLength=total;
				mhandler.sendEmptyMessage(AttachAnnexDownlad.FILE_TOTAL_SIZE);
			}

			@Override
			public void currentFileSize(int current,long id) {
				currentFileLength=current;
				mhandler.sendEmptyMessage(AttachAnnexDownlad.FILE_CURRENT_SIZE);
			}
		});
		annexdownload.startDownload();

		// The progress dialog is a shared instance. It receives the downloader, restarts at 0 and
		// is closed again by the handler on success.
		LoadingProgressDialog progressDilaog = LoadingProgressDialog.getInstance(base_act);
		progressDilaog.setAnnexDownloadInstance(annexdownload);
		progressDilaog.setProgress(0);
		progressDilaog.show();
		
		// Registered under the resource id so DOWNLOAD_NET_DATA_EXECPTION can remove it when the
		// download fails.
		AppClassClient.getInstance().mapAnnexDownlad.put(resourceId,annexdownload);
	  }
			}
	/**
	 * 显示完整作业方法(包括图片播放视频等方法)
	 */
	private void OpenMedia(String filePath, String fileType,
			String suffix) {

		// Images open in a large overlay. Audio, and video while screen casting, is cast as a
		// CourseElement named after the text following the last "/", using netplayAudioId. Office
		// files, files and video otherwise go to the local file opener, and any other type does
		// nothing.
		if (TYPE_IMAGE.equals(fileType)) {
			showBigPicture(filePath);
		} else if (TYPE_AUDIO.equals(fileType)) {
			if(AppClassClient.IS_CAST_SCREEN){
				String fileName=filePath.substring(filePath.lastIndexOf("/")+1);
				CourseElement target=new CourseElement();
				target.getDownloadStateInfo().setFilePath(filePath);
				target.setName(fileName);
				target.setId(netplayAudioId);
				CastScreenManager.getInstance(base_act).castCourseFile(target,true);
			}else{
				showAudioDialog(netplayAudioId,filePath);
			}
		} else if (TYPE_OFFICE.equals(fileType)
				|| TYPE_VIDEO.equals(fileType)
				|| TYPE_FILE.equals(fileType)) {
			if (TYPE_VIDEO.equals(fileType)
					&& AppClassClient.IS_CAST_SCREEN) {
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				CourseElement target = new CourseElement();
				target.getDownloadStateInfo().setFilePath(filePath);
				target.setName(fileName);
				target.setId(netplayAudioId);
				CastScreenManager.getInstance(base_act)
						.castCourseFile(target,true);
			} else {
				FileOpeningHelper.OpenLocalFile(filePath, suffix,
						base_act);
			}
		}
	}
	
	/**
	 * 显示查看作业答案界面大图
	 */
	public void showUploadAnswerBigPicture(BitmapCache cache, BitmapCache.ImageCallback callback, ImageItem item) {
		// Loads the picture scaled to the screen size from storage into the answer-panel overlay.
		ivAnswerBigPic.setImageBitmap(BitmapUtil.loadBitmapFromSDCard(item.imagePath, base_act, BitmapUtils.getScreenSize(base_act)));
		ivAnswerBigPic.setVisibility(View.VISIBLE);
	}

	public void showAnswerPic(Bitmap bm) {
		ivAnswerBigPic.setImageBitmap(bm);
		ivAnswerBigPic.setVisibility(View.VISIBLE);
	}
	/**
	 * Runs on the application executor. Picture paths come from the chosen-picture adapter and the
	 * recording path from the answer, and an upload is sent only when there are files or non-empty
	 * text.
	 */
	private void upload2Server(final View v) {
		UploadSuccess = false;
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
			try {
				Map<String, Object> mapParams = new HashMap<String, Object>();
				List<String> paths;
				IdentityHashMap<String, File> attachments = null;
				if (adtChoosePic != null) {
					paths = adtChoosePic.getList();
				} else {
					paths = new ArrayList<String>();
				}
				if (homeworkStuAnswer.getAudioFilePath() != null) {
					paths.add(homeworkStuAnswer.getAudioFilePath());
					// The duration is sent only together with a recording, and it is the running
					// total in mediaLength.
					mapParams.put("duration", mediaLength);
				}
				String content = etHomeworkContent.getText().toString();
				if (StringUtil.isNotEmpty(content)) {
					mapParams.put("content", content);
				}
				mapParams.put("uuid", uuid);
				if (paths.size() > 0 || StringUtil.isNotEmpty(content)) {
					String RequestURL = Const.SERVER + "/services/lexin/homework/" + base_act.getUser_2().getUserId() + "/answer/" + mHomework.getId();
					if (paths.size() > 0) {
						// IdentityHashMap compares keys by reference, so path strings that are
						// separate objects stay separate entries even when their text is equal.
						attachments = new IdentityHashMap<String, File>();
						for (String str : paths) {
							attachments.put(str, new File(str));
						}
					}
					String result = UploadUtil.uploadFile(base_act,  RequestURL, mapParams, attachments);
					if (StringUtil.isError(result)) {
						mhandler.sendEmptyMessage(FAIL_UPLOAD);
					} else {
						// A new uuid is created after any non-error response, including one whose
						// success flag is false.
						uuid = StringUtil.getUUID();
						UploadResult mUploadResult = gson.fromJson(result, UploadResult.class);
						if (mUploadResult.isSuccess()) {
							UploadSuccess = true;
							Message msg = new Message();
							msg.what = SUCCESS_UPLOAD;
							msg.obj = mUploadResult;
							mhandler.sendMessage(msg);
						}else {
							mhandler.sendEmptyMessage(FAIL_UPLOAD);
						}
					}
				} else {
					mhandler.sendEmptyMessage(UPLOAD_NOT_BE_NULL);
				}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(FAIL_UPLOAD);
				}finally{
					// Posted on every outcome. The close button is always re-enabled, and the
					// controls hidden by uploadChangeLayout are restored only when the upload did
					// not succeed.
					mhandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (UploadSuccess == false) {
								v.setVisibility(View.VISIBLE);
								if (adtChoosePic != null) {
									adtChoosePic.UploadFail();
								}
								ivAudioClose.setVisibility(View.VISIBLE);
								relUpload.setVisibility(View.VISIBLE);
								btnUpload.setVisibility(View.VISIBLE);
							}
							btnClose.setEnabled(true);
						}
					});
				}
		
			}
		});
	}


	/**
	 * Shows the reference answer returned by the upload, relabels the answer button, and asks the
	 * activity's homework fragment to refresh its list.
	 */
	private void uploadSuccessChangeLayout(UploadResult over) {
        generateReferenceAnswerAndItsAnnexUI(over.getReferenceAnswer() , over.getReferenceAnswerAttachs());
		tvToAnswer.setText(R.string.lookCacheanswer);
		base_act.mHWFrag.updateOverWork();
	}

	/**
	 * Hides the upload controls before the request is sent. upload2Server reverses this on
	 * failure, calling UploadFail on the adapter.
	 */
	private void uploadChangeLayout() {
		if (adtChoosePic != null) {
			adtChoosePic.UploadSuccess();
		}
		ivAudioClose.setVisibility(View.GONE);
		relUpload.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);			
	}

	/**
	 * An answered homework shows its submitted text read-only and hides the editor, picture grid
	 * and recording strip. An unanswered one shows the editor and picture grid.
	 */
	private void lookAnswer() {
		if (mHomework.isAnswered()) {
			etHomeworkContent.setVisibility(View.GONE);
			tvHomeworkAnswerContent.setVisibility(View.VISIBLE);
			tvhomeworkAnswer.setVisibility(View.GONE);
			ll_homework_with_answer_pictures.setVisibility(View.GONE);
			llAnimAudio.setVisibility(View.GONE);
		} else {
			etHomeworkContent.setVisibility(View.VISIBLE);
			tvHomeworkAnswerContent.setVisibility(View.GONE);
			tvhomeworkAnswer.setVisibility(View.VISIBLE);
			ll_homework_with_answer_pictures.setVisibility(View.VISIBLE);
		}
		// The question panel slides up by one screen height while the answer panel slides in from
		// one screen height below. lookQuiz plays the same movement in reverse.
		AnimationUtils.TranslateAnimtion(relQuizUi, 0, 0, 0, -screenHeight);
		AnimationUtils.TranslateAnimtion(relAnswerUi, 0, 0, screenHeight, 0);
		relAnswerUi.setVisibility(View.VISIBLE);
		tvToAnswer.setVisibility(View.GONE);
		relToQuiz.setVisibility(View.VISIBLE);
		relQuizUi.setVisibility(View.GONE);
	}

	private void lookQuiz() {
		AnimationUtils.TranslateAnimtion(relQuizUi, 0, 0, -screenHeight, 0);
		AnimationUtils.TranslateAnimtion(relAnswerUi, 0, 0, 0, screenHeight);
		relQuizUi.setVisibility(View.VISIBLE);
		relAnswerUi.setVisibility(View.GONE);
		tvToAnswer.setVisibility(View.VISIBLE);
		relToQuiz.setVisibility(View.GONE);
	}

	/**
	 * Gson fills this holder from the student-answer response. getContent returns "" instead of
	 * null or empty, and audioFilePath also records the local recording attached on upload.
	 */
	class HomeworkStuAnswer {
		private List<Annex> answer, audioComment;
		private String content, audioFilePath;

		public String getAudioFilePath() {
			return audioFilePath;
		}

		public void setAudioFilePath(String audioFilePath) {
			this.audioFilePath = audioFilePath;
		}

		public List<Annex> getAnswer() {
			return answer;
		}

		public void setAnswer(List<Annex> answer) {
			this.answer = answer;
		}

		public String getContent() {
			return StringUtil.isEmpty(content)?"":content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public List<Annex> getAudioComment() {
			return audioComment;
		}

		public void setAudioComment(List<Annex> audioComment) {
			this.audioComment = audioComment;
		}
	}

	/**
	 * Gson target for the upload response. Only success and the reference-answer fields are read.
	 */
	class UploadResult {
		private String message;
		private String referenceAnswer;
		private List<Annex> referenceAnswerAttachs;
		private boolean success;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

        public String getReferenceAnswer() {
            return referenceAnswer;
        }

        public void setReferenceAnswer(String referenceAnswer) {
            this.referenceAnswer = referenceAnswer;
        }

        public List<Annex> getReferenceAnswerAttachs() {
            return referenceAnswerAttachs;
        }

        public void setReferenceAnswerAttachs(List<Annex> referenceAnswerAttachs) {
            this.referenceAnswerAttachs = referenceAnswerAttachs;
        }
    }

	// 返回选择的满足条件的图片
	AlbumPicPopupWindow.ChoosePicCallback choosePicCallback = new AlbumPicPopupWindow.ChoosePicCallback() {

		@Override
		public int getHasChoosePicsSize() {
			return (adtChoosePic == null) ? 0 : adtChoosePic.getCount();
		}

		@Override
		public void updateChoosePic(List<ImageItem> list) {
			listImageItem.addAll(list);
			if (adtChoosePic == null) {
				adtChoosePic = new HomeworkOverChoosePicAdapter(base_act, listImageItem, HomeWorkOverFragment.this);
				gvAnswerPictures.setAdapter(adtChoosePic);
			} else {
				adtChoosePic.notifyDataSetChanged();
			}
		}

		@Override
		public void setCameraPic(String photoPath) { }
	};
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Merges every segment in the directory into one new file named with a fresh timestamp, then
	 * deletes the segments and points attachmentPath at the merged file.
	 * SYNTHETIC_AUDIO_HIDE_LOADING is always sent, but the success message is sent only if the
	 * directory exists.
	 */
	private void syntheticAudios() {
		base_act.showloadingNotClose();
		new Thread(new Runnable() {

			@SuppressWarnings("resource")
			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					File filePath = new File(FileUtils.getRoot() + audioFilePath);
					if (filePath.exists() && filePath.isDirectory()) {
						attachmentId = StringUtil.getCurrentTimelong();
						String timeStamp =Encry.getCurrentTimeStamp("yyyy_MM_dd_HH_mm_ss");
						File syntheticFile = new File(FileUtils.getRoot() + audioFilePath, app.getUserInfo().getName() + "-" +timeStamp+ ".amr");
						syntheticFile.createNewFile();
						File[] fileArrray = filePath.listFiles();
						
						out = new FileOutputStream(syntheticFile);

						// 使文件排好序可以容易合并
						Arrays.sort(fileArrray);
						// Counts only segments actually copied, because the skip for the merged
						// file happens before the increment. The first copied segment is kept
						// whole, header included.
						int index = 0;
						for (File file : fileArrray) {
							// 跳过新生成的合成文件
							if(new StringBuilder().append(app.getUserInfo().getName()).append("-").append(timeStamp).append(".amr").toString().equals(file.getName())){
								continue;
							}
							FileInputStream fileInputStrem = new FileInputStream(file);
							// The buffer is sized from available() on the freshly opened stream.
							byte[] myByte = new byte[fileInputStrem.available()];
							int length = myByte.length;
							if (index == 0) {
								// 音频头部信息
								while (fileInputStrem.read(myByte) > 0) {
									out.write(myByte, 0, length);
								}
							} else {
								while (fileInputStrem.read(myByte) > 0) {
									// 跳过后续片段开头的6字节AMR头
									out.write(myByte, 6, length - 6);
								}
							}
							out.flush();
							fileInputStrem.close();
							index++;
						}
						// 删除非本文件下的录音片段文件
						for (File file : fileArrray) {
							if(new StringBuilder().append(app.getUserInfo().getName()).append("-").append(timeStamp).append(".amr").toString().equals(file.getName())){
								continue;
							}
							file.delete();
						}
					
						attachmentPath=FileUtils.getRoot() + audioFilePath + "/" + app.getUserInfo().getName() + "-" +timeStamp + ".amr";
						// The handler's syntheticAudioSuccess then adds the last segment's
						// duration to mediaLength and stores the merged path in the answer.
						mhandler.sendEmptyMessage(SYNTHETIC_AUDIO_SUCCESS);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {	
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mhandler.sendEmptyMessage(SYNTHETIC_AUDIO_HIDE_LOADING);
				}
			}
		}).start();
		
	}

	@Override
	public void takephotoResultHandle(String path) {
		// Creates the adapter on first use, sharing listImageItem with the album path.
		if (adtChoosePic == null) {
			adtChoosePic = new HomeworkOverChoosePicAdapter(base_act, listImageItem, HomeWorkOverFragment.this);
			gvAnswerPictures.setAdapter(adtChoosePic);
		}
		// With 8 items the photo is still passed to the adapter, and from 9 items onward it is
		// refused with a toast.
		if (listImageItem != null && listImageItem.size() > 8) {
			CToast.showToast(base_act, R.string.pic_too_more);
		} else {
			adtChoosePic.addCameraPic(path);
		}
	}

}
