/*
 * Shows one classroom quiz to a student, takes the answer and submits it, and opens image or audio
 * attachments of the question. The argument "key_is_single_quiz" picks the mode. Single mode
 * decodes the quiz id from the argument "raw", fetches the quiz on a background executor and
 * passes control to mHandler, whose INIT_QUIZUI case builds the view through
 * QuizAnalysisStuProcess on the main thread. The other mode hands "raw" to QuizExternelProcess,
 * which drives this layout through the IQuizExternel callbacks. Submitting posts the answer over
 * HTTP on its own thread and sends a Netty command holding the Base64 answer and the seconds
 * spent. Downloads and loads never touch views directly; they report through mHandler and share
 * the progress fields and the app-wide download map.
 */
package com.belterix.cloudclassroom.fragment;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.LoadingProgressDialog;
import com.belterix.cloudclassroom.interfaces.AudioPlayActionListener;
import com.belterix.cloudclassroom.interfaces.IQuizExternel;
import com.belterix.cloudclassroom.interfaces.OnLoadingProgressListener;
import com.belterix.cloudclassroom.netty.Netty4ClientHandler;
import com.belterix.cloudclassroom.order.OrderDecoder;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.process.QuizAnalysisStuProcess;
import com.belterix.cloudclassroom.process.QuizExternelProcess;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.ui.RadioGroups;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.MapUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;
import com.belterix.cloudclassroom.utils.download.AttachAnnexDownlad;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 选择题、判断题、填空题、连线题
 */
public class DoQuizFragment extends BaseFragment implements IQuizExternel,QuizAnalysisStuProcess.OnShowPicLinstener,AudioPlayActionListener {

	/**
	 * Root of the inflated layout; setUpView looks up every view from it, so it must be assigned
	 * first.
	 */
	private View mainview = null;
	private QuizAnalysisStuProcess mQuizAnalysisStuProcess;
	private QuizExternelProcess mQuizExternelProcess;
	private ExamCourseDTO mQuizRaw;

	/**
	 * Values for msg.what in mHandler. NETWORK_ERROR and INIT_QUIZUI are sent by loadQuizInfo and
	 * the two size codes by the download listener; the others are not sent here, though
	 * AttachAnnexDownlad is given mHandler.
	 */
	private final int NETWORK_ERROR = -1;
	private   final int INIT_QUIZUI=1;
	private   final int ATTACH_IMAGE_SUCCESS = 102;
	private   final int CAN_NOT_CONNECT_SERVER = 100;
	private   final int TOTAL_FILE_SIZE = 103;
	private   final int CURRENT_FILE_SIZE = 104;
	/**
	 * True in single-quiz mode, read from the arguments; it decides each branch between
	 * QuizAnalysisStuProcess and QuizExternelProcess.
	 */
	private boolean isNotExternel;
	private TextView tvTitle, tvType;
	private ImageView tvTitleAttach;
	private LinearLayout llcontainer;
	private RadioGroups rgOptions;
	private InputMethodManager imm;
	private Button btn_postResult, btn_refresh;
	private FrameLayout iv_big_layout;
	private ImageView iv_big;
	private LinearLayout llQuizSingle,llExternelContainer,llSingleSumit;
	private RelativeLayout relExternelTitle;
	private Button btnExternelRefresh,btnExternelSubmit;
	private TextView tvExternelTitle; 
	
	/**
	 * App-wide map from AppClassClient, keyed by resource id; showAttach adds an entry when a
	 * download starts, and mHandler removes it on success or connection failure.
	 */
	private Map<Long,AttachAnnexDownlad> mapAnnexDownload;
	/** 附件大小 */
	private int totalFileLength;
	/** 附件当前进度 */
	private int currentFileLength;
	//课堂竟赛答案解析
	private TextView tvAnalysis,tvAnswer;
	private AppClassClient app;
	private BitmapManager bitmapManager;
    /**
     * 课堂竞赛接口数据
     */
 
	private String quizId, analysis,studentno;
	/**
	 * Filled only for matching (type 4: answers, questions and a shuffled copy) and fill-in (type
	 * 3: answers); other types leave them as they were.
	 */
	private List<Map<String, String>> listQuession, listAnswer, listdrag;
	/**
	 * Numeric quiz type parsed from the DTO in initQuizUI; it is also passed to constructAnswer
	 * and the type view builder.
	 */
	private int KEY_TYPE;
	private Gson gson=  new Gson();
	
	/**
	 * Built anew on each submit tap and kept so dismissSubmitDialog can close it.
	 */
	public CommonSubmitDialog submitDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_ERROR:
				CToast.showToast(base_act, R.string.network_error);
				base_act.hideloading();
				break;
			case INIT_QUIZUI:
				initQuizUI();
				break;
			case CAN_NOT_CONNECT_SERVER:
				CToast.showToast(base_act,R.string.network_error);
				// msg.obj carries the resource id of the failed download, which is dropped from
				// the shared map.
				mapAnnexDownload.remove((Long)msg.obj);
				break;
			case ATTACH_IMAGE_SUCCESS:
				Bundle data = msg.getData();
				if(data!=null){
					long resourceId=data.getLong("id");
					mapAnnexDownload.remove((Long)msg.obj);
					LoadingProgressDialog.getInstance(base_act).dismiss();
				 // Images open in the full-size overlay; audio opens the player dialog only while
				 // isPlayAudio is still true.
				 if("image".equals(data.getString("fileType"))){
						iv_big_layout.setVisibility(View.VISIBLE);
						bitmapManager.loadBitmap(DownloadUtil.buildDownloadUrl(resourceId), data.getString("filePath"), data.getString("name"), iv_big);
					}else if("audio".equals(data.getString("fileType"))&&base_act.isPlayAudio){
						showAudioDialog(resourceId,data.getString("filePath"));
					}
				}
				break;
			case TOTAL_FILE_SIZE:
				// Sizes travel through fields rather than the message, so the dialog shows the
				// latest value written by the download listener.
				LoadingProgressDialog.getInstance(base_act).setMaxProgress(totalFileLength);
				break;
			case CURRENT_FILE_SIZE:
				LoadingProgressDialog.getInstance(base_act).setProgress(currentFileLength);
			break;
			}
		}
	};

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the application's map, not a copy of it, so entries persist beyond this fragment.
		mapAnnexDownload=AppClassClient.getInstance().mapAnnexDownlad;
		mainview = inflater.inflate(R.layout.layout_subject, null, false);
		// Allows audio attachments to play; the audio dialog's dismiss listener and onStop clear
		// it again.
		base_act.isPlayAudio=true;
		setUpView();
		isNotExternel=getArguments().getBoolean("key_is_single_quiz");
		bitmapManager= new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.bg_transparent));
		app=(AppClassClient) base_act.getApplication();
		app.addAudioListenner(this);
		// A clickable root consumes touches so that they do not fall through to views under the
		// fragment.
		mainview.getRootView().setClickable(true);
		// The indicator stays until initQuizUI or a NETWORK_ERROR message hides it.
		base_act.showloading();
		//设置点击事件
		
		if(isNotExternel){
			// formatQuizInfo sets the quizId that the refresh listener from setClickListener
			// reuses.
			formatQuizInfo();
			setClickListener();
		}else{
			mQuizExternelProcess = new QuizExternelProcess(base_act, mHandler,
					this, getArguments().getString("raw"));
			mQuizExternelProcess.initExtranelData();
			// Start time in milliseconds, handed to the external process for answer timing.
			currPushTime = System.currentTimeMillis();
			mQuizExternelProcess .setCurrPushTime(currPushTime);
		}
	
		return mainview;
	}

	private void setUpView() {
		tvTitle = (TextView) mainview
				.findViewById(R.id.layout_student_doquiz_tv_title);
		tvType = (TextView) mainview
				.findViewById(R.id.layout_student_doquiz_tv_type);
		tvTitleAttach = (ImageView) mainview
				.findViewById(R.id.layout_student_doquiz_tv_title_attach);
		iv_big_layout = (FrameLayout) mainview.findViewById(R.id.iv_big_layout);
		iv_big = (ImageView) mainview.findViewById(R.id.iv_big);
		// Tapping the enlarged image closes the overlay.
		iv_big.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_big_layout.setVisibility(View.GONE);
			}
		});
		llcontainer = (LinearLayout) mainview
				.findViewById(R.id.layout_student_doquiz_cbg_answeroptions);
		rgOptions = (RadioGroups) mainview
				.findViewById(R.id.layout_student_doquiz_rg_answeroptions);
		btn_postResult = (Button) mainview.findViewById(R.id.id_doquiz_btn_ok);
		btn_postResult.setBackgroundColor(base_act.getResources().getColor(
				R.color.green_btn));
		btn_refresh = (Button) mainview.findViewById(R.id.id_doquiz_btn_refresh);
		tvAnalysis=(TextView) mainview.findViewById(R.id.id_doquiz_tvAnalysis);
		tvAnswer =(TextView) mainview.findViewById(R.id.id_doquiz_tvAnswer);
		llQuizSingle =(LinearLayout) mainview.findViewById(R.id.ll_quiz_single);
		llExternelContainer=(LinearLayout) mainview.findViewById(R.id.ll_quiz_externel_container);
		relExternelTitle =(RelativeLayout) mainview.findViewById(R.id.rel_externel_quiz_title);
		btnExternelRefresh =(Button) mainview.findViewById(R.id.btn_quiz_externel_refresh);
		tvExternelTitle =(TextView) mainview.findViewById(R.id.tv_quiz_externel_title);
		btnExternelSubmit =(Button) mainview.findViewById(R.id.btn_quiz_externel_start);
		llSingleSumit = (LinearLayout) mainview.findViewById(R.id.ll_quiz_single_sumit);
		imm = (InputMethodManager) base_act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 设置按钮的点击事件
	 */
	private void setClickListener() {
		// 设置ok按钮的点击事件
		btn_postResult.setBackgroundColor(base_act.getResources().getColor(R.color.green_btn));
		btn_postResult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showSubmitDialog(v);
			}
		});

		btn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				base_act.showloading();
				// Reloads with the stored id; the result again goes through INIT_QUIZUI, which
				// rebuilds the quiz view.
				loadQuizInfo(quizId);
			}
		});
	}


	/**
	 * Single mode fills the analysis text, using a fixed "no analysis" message when it is empty,
	 * and reveals the analysis and answer views. External mode delegates to showExtraAnswer.
	 */
	public void showAnswer() {
		if(isNotExternel){
			try {
				if (tvAnalysis!=null) {
					if (StringUtil.isEmpty(analysis)) {
						tvAnalysis.setText(Html.fromHtml(base_act.getString(R.string.analysis)+"此题无解析"));
					}else{
						HtmlImageUtils.setHtmlText(tvAnalysis,base_act.getString(R.string.analysis)+analysis);
					}
					tvAnalysis.setVisibility(View.VISIBLE);
					tvAnswer.setVisibility(View.VISIBLE);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showExtraAnswer();
		}	
	}

	@Override
	public void hideSoftInput(View v) {
		// imm is set in setUpView; if it is null, nothing is done.
		if (imm != null) {
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 格式化课题数据
	 */

	private void formatQuizInfo() {
		// A numeric id decoded as a Double such as 1234.0 becomes "1234" through longValue, not
		// "1234.0"; other values use toString.
		String raw = getArguments().getString("raw");
		Map<String, Object> data = OrderDecoder.decode(raw);
		Object objId = data.get("quizId");
		if (objId instanceof Double) {
			Double dbl = (Double) data.get("quizId");
			Long l = dbl.longValue();
			quizId = "" + l;
		} else {
			// Without an id no load starts, so the quiz UI is never built.
			if (objId == null)
				return;
			quizId = objId.toString();
		}
		studentno=""+(base_act.getUser_2().getUserId());
		// Answer time is measured from this moment when the answer is submitted.
		currPushTime=System.currentTimeMillis();
		loadQuizInfo(quizId);
	}

	// 销毁定时线程
	@Override
	public void onDestroyView() {
		// Stops the external process's thread and unregisters the audio listener, so callbacks
		// stop reaching this view.
		super.onDestroyView();
		if (mQuizExternelProcess != null)
			mQuizExternelProcess.destoryThread();
		app.getAudioListenners().remove(this);
	}

	/***
	 * 根据类型构造题型视图
	 */
	private void setQuizTypeView(int type) {
		// A fresh process is built each call; after submit it renders from mQuizRaw, which is then
		// marked as submitted.
		mQuizAnalysisStuProcess= new QuizAnalysisStuProcess(mQuizRaw , base_act);
		mQuizAnalysisStuProcess.initView(tvTitle,tvTitleAttach,llcontainer, rgOptions, tvAnswer);
		mQuizAnalysisStuProcess.initListData(listdrag,listQuession, listAnswer);
		mQuizAnalysisStuProcess.setQuizSingleTypeView(KEY_TYPE,tvType);
		mQuizAnalysisStuProcess.setmOnShowPicLinstener(this);
	}

	// 向服务器提交答案
	private void postAnswer(final String quizId, final String studentno,final String answer, final String success,final long currPushTime,final int type) {
		// The HTTP post runs on its own thread, and its failures are only logged; the Netty
		// message and local state below are updated regardless.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateData.postQuizAnswer(quizId, studentno, answer,success,base_act);
				} catch (HttpException e) {
					e.printStackTrace();
					LogManager.d("DTO", e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		CommandSender.getIC().sendMessage(
				constructNettyJsonAnswer(quizId,base_act.getUser_2().getName(), answer, studentno,success,currPushTime,type));
		mQuizRaw.setSubmit(true); 
		//连线题
		if(KEY_TYPE==4){
			Type types = new TypeToken<List<Map<String,String>>>(){}.getType();
			mQuizRaw.setStdAnswer(gson.fromJson(answer,types)); 
			if(mQuizAnalysisStuProcess!=null){
				mQuizAnalysisStuProcess.getMatchHelper().setEnabled();
			}	
		}else{
			setQuizTypeView(KEY_TYPE);
		}
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * "time" receives whatever was passed as currPushTime, which showSubmitDialog supplies as
	 * elapsed seconds; the type argument does not appear in the map.
	 */
	private Map constructNettyJsonAnswer(String quizId, String name,String answer, String studentno,String success,long currPushTime,int type) {
		BASE64Encoder b64 = new BASE64Encoder();
		String bString ;
		// The answer bytes use the platform default charset, and any newlines from the encoder are
		// removed so the value is a single line.
		bString =new String(b64.encodeBuffer(answer.getBytes()));
		if(bString.indexOf("\n")>-1){
			bString=bString.replaceAll( "\n", "");
		}
		// MapUtils.toMapWithUUID takes alternating keys and values; "command" marks the message as
		// a quiz answer using OrderMark.QUIZ_START.
		Map map = MapUtils.toMapWithUUID(
				"command" ,OrderMark.QUIZ_START,
				"quizId", quizId,
				"name", name,
				"answer", bString,
				"studentno", studentno,
				"time", currPushTime,
				"success", success);
		return map;
	}

	/**
	 * 隐藏原来的视图
	 */
    
	@Override
	public void changLayout2Externel() {
		// Called back by QuizExternelProcess; hides the single-quiz areas, shows the external
		// title and routes both external buttons to the process.
		llSingleSumit.setVisibility(View.GONE);
		llQuizSingle.setVisibility(View.GONE);
		relExternelTitle.setVisibility(View.VISIBLE);
		btnExternelRefresh.setOnClickListener(externelOnClickListener);
		btnExternelSubmit.setOnClickListener(externelOnClickListener);
	}

	@Override
	public void setExternelTitle(String title) {
		tvExternelTitle.setText(title);
	}
	
	@Override
	public ListView getExternelSideListView() {
		// This fragment supplies no side list to the external process.
		return null;
	}

	@Override
	public LinearLayout getExternelQuizLinearLayout() {
		return llExternelContainer;
	}
	
	/**
	 * Only attached in changLayout2Externel, which runs after mQuizExternelProcess exists.
	 */
	private OnClickListener externelOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mQuizExternelProcess.onClick(v);
		}
	}; 
	
	
	
	/**
	 * Milliseconds when the quiz was opened; answer time is measured from this.
	 */
	private long currPushTime=0; 
	/**
	 * The last audio handed to the audio service, kept so onStop can address the same item.
	 */
	String tempAudioId = "";
	String tempAudioPath = "";
	/**
	 * Confirming builds the answer from the current process, submits it and fills the analysis
	 * text. It then saves the command id, hides the keyboard and greys out both buttons with their
	 * listeners removed, so neither submit nor reload can happen again; nothing is done if the
	 * quiz view was never built.
	 */
	private void showSubmitDialog(final View v){
		submitDialog= new CommonSubmitDialog(base_act);
    	submitDialog.setTitle(R.string.notice_msg);
    	submitDialog.setMessage(R.string.submit_tips).setPositiveButton(R.string.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mQuizAnalysisStuProcess != null) {
					String answer = mQuizAnalysisStuProcess.constructAnswer(KEY_TYPE);
					// Example: confirming 95,400 ms after currPushTime gives 95, because integer
					// division drops the fraction.
					long answerTime = (System.currentTimeMillis()-currPushTime)/1000;
					postAnswer(quizId, studentno, answer,mQuizAnalysisStuProcess.getSuccess(),answerTime,KEY_TYPE);
					btn_postResult.setOnClickListener(null);
					btn_postResult.setBackgroundColor(Color.GRAY);
					if(StringUtil.isEmpty(analysis)){
						tvAnalysis.setText(Html.fromHtml(base_act.getString(R.string.analysis)+"此题无解析"));
					}else{
						HtmlImageUtils.setHtmlText(tvAnalysis,base_act.getString(R.string.analysis)+analysis);
					}
					Netty4ClientHandler.saveCommandIdToSP();
					hideSoftInput(v);
					submitDialog.dismiss();
					btn_refresh.setOnClickListener(null);
					btn_refresh.setBackgroundColor(Color.GRAY);
				}
			}
		});
        submitDialog.setNegativeButton(R.string.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Re-enables the tapped submit button; cancelling leaves the quiz open for another
				// attempt.
				v.setEnabled(true);
				submitDialog.dismiss();
			}
		});
        submitDialog.show();
	}
	/**
	 * Created once and reused; the listeners are set again on each call so the stop button uses
	 * the current id and path.
	 */
	private Dialog audioDialog;
	private void showAudioDialog(final long id,final String filePath) {
		tempAudioId=String.valueOf(id);
		tempAudioPath=filePath;
		// The service is started with operation code 1 before the dialog appears.
		app.startAudioService(1,String.valueOf(id),filePath);
		if(audioDialog==null){
			audioDialog = new Dialog(base_act, R.style.Updatedialog);
			audioDialog.setContentView(R.layout.dialog_playing_attach_audio);	
			audioDialog.setCanceledOnTouchOutside(false);
		}
		audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop sends operation 4 for the same item, stops the service and closes the
				// dialog.
				app.startAudioService(4,String.valueOf(id),filePath);
				app.stopAudioService();
				audioDialog.dismiss();
			}
		});
		audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing by any route clears isPlayAudio, so later audio attachments do not
				// open the dialog until showPic or onProvideView sets it again.
				base_act.isPlayAudio=false;

			}
		});
		audioDialog.show();

	}
	@Override
	public void onPlayActionListenner(int op, String itemId, String path) {
		// Locks on HomeWorkOverFragment's class object, serialising state changes with any other
		// code that locks the same object.
		synchronized (HomeWorkOverFragment.class) {
			audioStateChange(op,itemId,path);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if(app!=null){
			// Sends operation 2 for the last played audio and stops the service, so playback does
			// not outlive the visible screen.
			app.startAudioService(2,tempAudioId,tempAudioPath);
			app.stopAudioService();
		}	
		if(audioDialog!=null){
			audioDialog.dismiss();
		}
		base_act.isPlayAudio=false;
	}
	/**
	 * 更改UI状态
	 * @param op
	 */
	private void audioStateChange(int op,String itemId,String path){
		// Only operation 2 has an effect: the service is stopped and the dialog is closed; other
		// codes are ignored.
		switch (op) {
		case 2:
			app.stopAudioService();
			if(audioDialog!=null){
				audioDialog.dismiss();
			}
			break;
		}
	}
	
	//附件下载回调
		@Override
		public void showAttach(String type,String id, String name, String transPath) {
			// Repeated quick taps are ignored, and attachments whose conversion failed show an
			// error instead.
			if(UIhelper.ignoreQuicklyClick()){
				return;
			}
			if(FileOpeningHelper.isFileTransFail(name,transPath)){
				CToast.showToast(base_act, R.string.cannot_open_file);
				return ;
			}
				long resourceId=Long.valueOf(id);
				String downloadUrl = DownloadUtil.buildDownloadUrl(resourceId);
				// When casting, audio is sent to the cast manager by URL as an mp3 element instead
				// of being downloaded.
				if(AppClassClient.IS_CAST_SCREEN && "audio".equals(type)) {
					CourseElement element = new CourseElement();
					element.setPlayUrl(downloadUrl);
					element.setName(name);
					element.setType("mp3");
					CastScreenManager.getInstance(base_act).castCourseFile(element,true);
					return;
				}
				AttachAnnexDownlad annexdownload = new AttachAnnexDownlad(resourceId,
						0, name, type,transPath,mHandler);
	            // A file already on disk is shown at once with no progress dialog or map entry.
	            if(annexdownload.exits()){
	            	if("image".equals(type)){
	            		iv_big_layout.setVisibility(View.VISIBLE);
	            		bitmapManager.loadBitmap(downloadUrl, annexdownload.getFilePath(),name, iv_big);
	            	}else if("audio".equals(type)&&base_act.isPlayAudio){
						showAudioDialog(resourceId,annexdownload.getFilePath());
					}
					return;	
	            }else{
	            	// Progress reaches the UI only through the shared fields and mHandler
	            	// messages.
	            	annexdownload.setOnLoadingProgressListener(new OnLoadingProgressListener() {
						@Override
						public void totalFileSize(int total,long id) {
								totalFileLength = total;
							mHandler.sendEmptyMessage(TOTAL_FILE_SIZE);
						}
						@Override
						public void currentFileSize(int current,long id) {
								currentFileLength = current;
							mHandler.sendEmptyMessage(CURRENT_FILE_SIZE);
						}
					});
	            	annexdownload.startDownload();	            	
	        		// The progress dialog is a shared instance; it is given this download, reset
	        		// to 0 and shown.
	        		final LoadingProgressDialog progressDilaog = LoadingProgressDialog.getInstance(base_act);
	    			progressDilaog.setAnnexDownloadInstance(annexdownload);
	                progressDilaog.setProgress(0);
					progressDilaog.show();
					mapAnnexDownload.put(resourceId, annexdownload);
	            }
		}
		//答案解析
		public void showExtraAnswer() {				
			// External analysis is shown one second later; exceptions are only printed.
			mHandler.postDelayed(new Runnable() {	
					@Override
					public void run() {
						try {			
							if (mQuizExternelProcess!=null) {
								mQuizExternelProcess.showAnlysis();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}		
					}
				},1000);
				
			}

	    //图片显示
		@Override
		public void showPic(String type,String id, String name, String transPath) {
			// isPlayAudio is set first so an audio attachment plays even after an earlier audio
			// dialog cleared the flag.
			base_act.isPlayAudio=true;
			showAttach(type,id, name,  transPath);		
		}
		
		public void dismissSubmitDialog() {
			if(submitDialog!=null  && submitDialog.isShowing()){
				submitDialog.dismiss();
			}
		}
		
		public void dismisseXtraSubmitDialog() {
			if(mQuizExternelProcess!=null){
				mQuizExternelProcess.dismissSubmitDialog();
			}
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The keyboard is hidden using the activity side bar's window token.
			hideSoftInput(base_act.getSideBar());
		}
	
		/*****************************************************************课堂竟赛********************************************************************************************************/
		private void loadQuizInfo(final String quizId){		
			// The fetch and the JSON parse run on the app executor; any exception, including a
			// parse error, becomes NETWORK_ERROR.
			AppClassClient.getExecutorService().execute(new Runnable(){
				@Override
				public void run() {
					try {
						String result= OperateData.getQuizInfo(quizId,base_act);
						// mQuizRaw is written on the worker thread and read on the main thread
						// after INIT_QUIZUI arrives.
						mQuizRaw=gson.fromJson(result, ExamCourseDTO.class);			
						mHandler.sendEmptyMessage(INIT_QUIZUI);
					} catch (Exception e) {	
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				}		
			});
		}
		
		/**
		 * Runs on the main thread through mHandler. Single mode reads the analysis and type,
		 * prepares the matching or fill-in lists, sets the attachment icon and builds the type
		 * view; external mode asks the process to build its UI. Either way the answer may be
		 * revealed before loading is hidden.
		 */
		private void initQuizUI(){
			if(isNotExternel){
				if (mQuizRaw == null ) return;				
				analysis = mQuizRaw.getAnalysis();
				KEY_TYPE= Integer.parseInt(mQuizRaw.getType());
				//连线题
				if(KEY_TYPE==4){
					listAnswer = (List<Map<String,String>>)mQuizRaw.getAnswer();
					// The copy is shuffled so the left column appears in random order while
					// listAnswer keeps the original order.
					listdrag  = new ArrayList<Map<String,String>>(listAnswer);
					//连线题左边乱序显示
					Collections.shuffle(listdrag);
					listQuession=(List<Map<String,String>>)mQuizRaw.getOptions(); 			
				}else if(KEY_TYPE==3){//填空题数据源
					listAnswer = (List<Map<String,String>>)mQuizRaw.getAnswer();
				}
				if(mQuizRaw!=null){
					String type =mQuizRaw.getFileType();
					if(type!=null&&type.equals("image")){
						tvTitleAttach.setVisibility(View.VISIBLE);
						tvTitleAttach.setBackgroundResource(R.drawable.attach_pic);
					}else if(type!=null&&type.equals("audio")){
						tvTitleAttach.setVisibility(View.VISIBLE);
						tvTitleAttach.setBackgroundResource(R.drawable.attach_audio);
					}else{
						tvTitleAttach.setVisibility(View.GONE);
					}
				}
				setQuizTypeView(KEY_TYPE);		
			}else{
				if(mQuizExternelProcess!=null){
					mQuizExternelProcess.initQuizExternelUI();
				}
			}
			// When the caller asks for answers to be shown, they are revealed right after the quiz
			// is built.
			boolean isShowAnswer=getArguments().getBoolean("key_is_showanswer");
			if(isShowAnswer){
				showAnswer();
			}
			base_act.hideloading();
		}

		public Button getBtnExternelRefresh() {
			return btnExternelRefresh;
		}
		
}
