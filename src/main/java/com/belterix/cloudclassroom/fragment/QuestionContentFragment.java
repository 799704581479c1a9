/*
 * Shows one exercise's questions for the current user and lets them answer and submit. A
 * background thread fetches the ExamCourseDTO list, and mHandler then has createView build one
 * card per question, chosen by question type. Choices made in those views are written into
 * QuestionAnswerBean objects: answerDatas holds single-choice, multi-choice, essay and judgment
 * answers, while listblank and listmatch hold cloze and match helpers. submitDatas gathers and
 * filters these beans on another thread and posts them; mHandler then reports the outcome in a
 * dialog. Attachment icons route to showAttach, which opens a cached file, casts audio, or
 * downloads the file while progress flows back through mHandler.
 */
package com.belterix.cloudclassroom.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Annex;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.QuestionAnswerBean;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.LoadingProgressDialog;
import com.belterix.cloudclassroom.interfaces.AudioPlayActionListener;
import com.belterix.cloudclassroom.interfaces.OnLoadingProgressListener;
import com.belterix.cloudclassroom.system.FileOpeningHelper;
import com.belterix.cloudclassroom.ui.Cloze;
import com.belterix.cloudclassroom.ui.MatchHelper;
import com.belterix.cloudclassroom.ui.MatchHelper.LayoutChangeObserver;
import com.belterix.cloudclassroom.ui.MatchHelper.OpenAttachListener;
import com.belterix.cloudclassroom.ui.RadioGroups;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;
import com.belterix.cloudclassroom.utils.download.AttachAnnexDownlad;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionContentFragment extends BaseFragment implements OnClickListener ,AudioPlayActionListener{
	
	/**
	 * Message codes for mHandler; background threads and click listeners send them so that UI work
	 * runs on the handler's thread.
	 */
	private static final int NETWORK_ERROR = -1;
	private static final int BACK = 0;
	private static final int INIT_VIEW = 1;
	private AppClassClient app;
	private TextView prompt;
	private ScrollView scrollView;
	private View back;
	
	private LinearLayout parent_layout;
	
	/**
	 * Question list from the latest fetch. It is refilled in place by the request thread and read
	 * by setView when INIT_VIEW is handled.
	 */
	private ArrayList<ExamCourseDTO> object = new ArrayList<ExamCourseDTO>();
	/**
	 * One String.valueOf(getStdAnswer()) per built question. setView uses it to decide whether the
	 * submit button stays visible.
	 */
	ArrayList<String> stdAnswers = new ArrayList<String>();
	
	/**
	 * Compared against a result value after strDoubleToInteger turns it into an integer string, so
	 * a result sent as 1.0 still matches "1".
	 */
	private final static String QUESTION_RESULT_SUCCESS = "1";//正确
	private final static String QUESTION_RESULT_WRONG = "0";//错误
	private final static String QUESTION_RESULT_FIT = "2";//待批阅
	
	//0单选，1多选，2问答，3填空，4匹配，5判断
	private static final int QUESTION_TYPE_DANXUAN = 0;
	private static final int QUESTION_TYPE_DUOXUAN = 1;
	private static final int QUESTION_TYPE_WENDA = 2;
	private static final int QUESTION_TYPE_TIANKONG = 3;
	private static final int QUESTION_TYPE_PIPEI = 4;
	private static final int QUESTION_TYPE_PUANDUAN = 5;
	
	/**
	 * Handler codes for submit outcomes; showDialog receives the same code so the dialog's confirm
	 * button knows whether to refetch or rebuild.
	 */
	private static final int SUBMIT_FAIL = 1000;
	private static final int SUBMIT_SUCCESS = 1001;
	private static final int QUESTION_NOT_FINISH = 1002;//题目未做
	private static final int NO_DATAS = 10001;//无数据
	
	private TextView tv_title;
	private Button btnSubmit;
	private LinearLayout layoutContent;
	private TextView tvExamName;
	private Resources res;
	/**
	 * Pixel text size, read in onActivityCreated and passed to essay edit boxes and cloze views.
	 */
	private int titleSize;
	private Dialog audioDialog;
	/**
	 * Cloze helpers for unanswered fill-in questions only; submitDatas reads their answer beans.
	 */
	private List<Cloze> listblank;
	/**
	 * Match helpers for unanswered match questions only; submitDatas adds those with hasOperate()
	 * true.
	 */
	private List<MatchHelper> listmatch;
	/**
	 * Format string with one placeholder; createView fills it with the question's type to build
	 * the header label.
	 */
	private String questType;
	/**
	 * Application-wide map of active attachment downloads keyed by resource id; entries are added
	 * in showAttach and removed by the download result cases in mHandler.
	 */
	private Map<Long,AttachAnnexDownlad> mapAnnexDownload;
	/**
	 * Full-screen overlay for an opened image attachment; tapping the image hides it again.
	 */
	private FrameLayout iv_big_layout;
	private ImageView iv_big;
	private BitmapManager bitmapManager;
	
	/**
	 * Written by the download progress listener in showAttach and read when mHandler handles the
	 * matching size message.
	 */
	private int totalFileLength,currentFileLength;
	/**
	 * Left margin for option text so it starts to the right of the radio or check button placed at
	 * the option's left edge.
	 */
	private int rb_margin_left;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Loads resources that createView depends on (res, titleSize, questType) and shows the loading
	 * indicator, which the INIT_VIEW, NO_DATAS and NETWORK_ERROR handler cases hide.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		res = base_act.getResources();
		titleSize = res.getDimensionPixelSize(R.dimen.TEXT_SIZE_20);
		questType = res.getString(R.string.que_item_type);
		base_act.showloading();
	}

	/**
	 * Wires the views, registers this fragment as an audio listener (removed again in
	 * onDestroyView) and starts the question fetch.
	 */
	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapAnnexDownload = AppClassClient.getInstance().mapAnnexDownlad;
		View mainview = inflater.inflate(R.layout.layout_question_content_layout, null);
		
		tv_title = (TextView) mainview.findViewById(R.id.tv_course_title);
		parent_layout = (LinearLayout) mainview.findViewById(R.id.parent_layout);
		iv_big_layout = (FrameLayout) mainview.findViewById(R.id.iv_big_layout);
		iv_big = (ImageView) mainview.findViewById(R.id.iv_big);
		iv_big.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				iv_big_layout.setVisibility(View.GONE);
			}});
		rb_margin_left = getResources().getDimensionPixelSize(R.dimen.SIZE_80);
		tv_title.setText(base_act.getBarTitle());
		
		tvExamName = (TextView)mainview.findViewById(R.id.tvExamName);
		prompt = (TextView) mainview.findViewById(R.id.prompt);
		scrollView = (ScrollView) mainview.findViewById(R.id.scrollView);
		btnSubmit = (Button) mainview.findViewById(R.id.btnSubmit);
		back = mainview.findViewById(R.id.tv_course);
		layoutContent = (LinearLayout)mainview.findViewById(R.id.layoutContent);
		// The bitmap decoded from the transparent drawable is handed to BitmapManager for use
		// while the big image loads.
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_transparent));
		app = (AppClassClient) base_act.getApplication();
		app.addAudioListenner(this);
		back.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		listblank = new ArrayList<Cloze>();
		listmatch = new ArrayList<MatchHelper>();
		
		// This listener replaces the one set a few lines above; both routes send BACK to mHandler.
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(BACK);
			}
		});
		// The fetch runs on its own thread; its result reaches the UI only through mHandler
		// messages.
		requestQueContentList();
		getScreenWidth();
		return mainview;
	}

	/**
	 * Unregisters the audio listener added in onProvideView, so playback callbacks stop reaching a
	 * fragment whose views are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		app.getAudioListenners().remove(this);
	}
	
	
	/**
	 * Fetches questions for the user and quest held by the activity. A null result sends NO_DATAS;
	 * otherwise object is replaced and INIT_VIEW is sent. HTTP or IO failures send NETWORK_ERROR.
	 */
	private void requestQueContentList() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ArrayList<ExamCourseDTO> tempObject = OperateData.getQuestionContentList(base_act.getUser_2().getUserId(), base_act.getQuestId(), base_act);

					if (tempObject == null) {
						mHandler.sendEmptyMessage(NO_DATAS);
					} else {
						object.clear();
						object.addAll(tempObject);
						mHandler.sendEmptyMessage(INIT_VIEW);
					}
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * Running number shown before each question. createView increments it, and it is reset to 1 in
	 * showDialog before the list is rebuilt.
	 */
	private int questNum = 1;
	/**
	 * Appends a result label to the question header. For example, success "1.0" becomes 1, then
	 * "1", giving name plus question_success. "null" returns the name alone. Any other number
	 * returns an empty string.
	 */
	private String  tvResultView(String success,String name){
		
		String queResult = "";
		if(!"null".equals(success)){
			
			String successStr = String.valueOf(strDoubleToInteger(success));
			if(QUESTION_RESULT_WRONG.equals(successStr)){
				queResult =  
						name + 
						(res.getString(R.string.question_wrong));
			}else if(QUESTION_RESULT_SUCCESS.equals(successStr)){
				queResult =  
						name +
						(res.getString(R.string.question_success));
			}else if(QUESTION_RESULT_FIT.equals(successStr)){
				queResult =  
						name +
						(res.getString(R.string.question_fit));
			}
		}else{
			queResult =  name;
		}
		
		return queResult;
	}
	
	/**
	 * Builds one question card: a header row with the numbered label and an optional attachment
	 * icon, then a white panel with title, divider, type-specific controls, analysis and answer
	 * line. The card is appended to layoutContent. A stdAnswer other than "null" locks the
	 * controls to that stored choice. In that case tvAnswer shows the option at index `answer`,
	 * and user picks are scored by comparison with `answer`.
	 */
	private void createView(int type,final ExamCourseDTO examCourseDTO){
		LinearLayout parentLayout = new LinearLayout(base_act);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		parentParams.setMargins(10, 0, 10, 0);
		parentLayout.setLayoutParams(parentParams);
		
		LinearLayout rtLayout = new LinearLayout(base_act);
		rtLayout.setOrientation(LinearLayout.HORIZONTAL);
		rtLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// success, stdAnswer and answer are turned into strings with String.valueOf, so a missing
		// value becomes the text "null". The branches below test for that text.
		final String success = String.valueOf(examCourseDTO.getSuccess());
		final String successCode = String.valueOf(strDoubleToInteger(success));
		final String stdAnswer = String.valueOf(examCourseDTO.getStdAnswer());
		final String answer = String.valueOf(examCourseDTO.getAnswer());
		
		String queName = questNum + ". " + String.format(questType, String.valueOf(examCourseDTO.getType()));
		TextView tvName = new TextView(base_act);
		tvName.setText(Html.fromHtml(tvResultView(success, queName)));
		tvName.setTextAppearance(base_act, R.style.exam_type);
		tvName.setSingleLine(true);
		
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvParams.setMargins(15, 0, 5, 0);
		
		rtLayout.addView(tvName,tvParams);
		
		parentLayout.addView(rtLayout);
		LinearLayout childLayout = new LinearLayout(base_act);
		childLayout.setBackgroundColor(Color.WHITE);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams.topMargin = 10;
		childParams.bottomMargin = 10;
		childLayout.setLayoutParams(childParams);
		
		ImageView img = new ImageView(base_act);
		img.setId(1);
		// The header icon appears only for image or audio questions that have a file path; tapping
		// it builds a name of the form resourceModuleId.suffix for showAttach.
		if(examCourseDTO.getFileType()!=null && (examCourseDTO.getFileType().equals("image") || examCourseDTO.getFileType().equals("audio")) && examCourseDTO.getFilePath() != null){//是附件题
			LinearLayout.LayoutParams attachParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			attachParams.leftMargin = 10;
			attachParams.bottomMargin = 5;
			
			if(examCourseDTO.getFileType().equals("image"))
				img.setBackgroundResource(R.drawable.attach_pic);
			else if(examCourseDTO.getFileType().equals("audio"))
				img.setBackgroundResource(R.drawable.attach_audio);
			rtLayout.addView(img,attachParams);
			img.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					final String resId = String.valueOf(examCourseDTO.getResourceModuleId());
					final String attachName = resId + "." +(examCourseDTO.getSuffix());
					final String transPath = examCourseDTO.getTransPath();
					final String suffix = examCourseDTO.getSuffix();
					showAttach(examCourseDTO.getFileType(), resId, attachName, transPath, suffix);
				}
			});
		}
		TextView tvTitle = new TextView(base_act);
		LinearLayout.LayoutParams tvtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvtParams.setMargins(20, 0, 20, 0);
		tvTitle.setLayoutParams(tvtParams);
		tvTitle.setTextAppearance(base_act, R.style.exam_title);
		View line = new View(base_act);
		line.setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		lineParams.setMargins(10, 5, 10, 5);
		line.setLayoutParams(lineParams);
		
		childLayout.addView(tvTitle);
		childLayout.addView(line);
		
		// Hidden until setAnswerView fills it. In most types it is added to the card only when the
		// result code is not "1".
		final TextView tvAnswer = new TextView(base_act);
		tvAnswer.setVisibility(View.GONE);
		tvAnswer.setTextAppearance(base_act, R.style.exam_answer);
		
		TextView tvAnalysis = new TextView(base_act);
		// Analysis is filled only for questions with a recorded stdAnswer; otherwise an empty
		// TextView is still added to the card.
		if(examCourseDTO.getAnalysis() != null && !"".equals(stdAnswer) && !"null".equals(stdAnswer)){
			tvAnalysis.setVisibility(View.VISIBLE);
			String analysisStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag(examCourseDTO.getAnalysis()));
			HtmlImageUtils.setHtmlText(tvAnalysis, base_act.getString(R.string.analysis) + analysisStr);
			tvAnalysis.setMaxLines(2);
			tvAnalysis.setTextAppearance(base_act, R.style.exam_answer);
		}
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpp.setMargins(20, 5, 20, 5);
		
		// One bean per question, keyed by the question id; listeners below update its answer and
		// success as the user interacts.
		final QuestionAnswerBean answerBean = new QuestionAnswerBean();
		answerBean.setId(examCourseDTO.getId());
		
		switch(type){
		case QUESTION_TYPE_DANXUAN:{//0单选
			
			String sxTitleStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag(String.valueOf(examCourseDTO.getQuestionTitle())));
			HtmlImageUtils.setHtmlText(tvTitle, sxTitleStr);
			
			//多选一
			List<Map<String,String>> quizOptions = (List<Map<String,String>>) examCourseDTO.getOptions();
			final RadioGroups rgButton = new RadioGroups(base_act);
			rgButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Each radio id equals its option index (0, 1, 2 …), so the checked id is also the
			// answer stored and compared.
			int id = 0;
			int optionsSize = quizOptions.size();
			for (int i=0;i<optionsSize;i++) {
				RelativeLayout.LayoutParams ridioBtnParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ridioBtnParams.setMargins(0, 5, 0, 0);
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(rb_margin_left, 5, 60, 0);
				
				RelativeLayout rtl = new RelativeLayout(base_act);
				
				/*attach*/
				final Object optionsRes = quizOptions.get(i).get("resource");
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView dxAttachImg = new ImageView(base_act);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
				imgParams.setMargins(0, 5, 5, 5);
				
				// The click reads only the first resource entry. The icon is made GONE below
				// whenever there is no first entry of a known type, and a GONE view receives no
				// clicks.
				dxAttachImg.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						Map<String, String> resFile = (Map) ((List) optionsRes).get(0);
						final String type = String.valueOf(resFile.get("fileType"));
						final String resId = ""+(StringUtil.getLongValueFromStr(resFile.get("id")));
						final String attachName = resId + resFile.get("name");
						final String transPath = resFile.get("transPath");
						final String suffix = resFile.get("suffix");
						showAttach(type, resId, attachName, transPath, suffix);
					}
				});
				if(optionsRes != null){
					List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
					if(optionsResList.size() > 0) {
						if ("image".equals(optionsResList.get(0).get("fileType"))) {
							dxAttachImg.setVisibility(View.VISIBLE);
							dxAttachImg.setImageResource(R.drawable.attach_pic);
						} else if("audio".equals(optionsResList.get(0).get("fileType"))){
							dxAttachImg.setVisibility(View.VISIBLE);
							dxAttachImg.setImageResource(R.drawable.attach_audio);
						} else {
							dxAttachImg.setVisibility(View.GONE);
						}
					} else {
						dxAttachImg.setVisibility(View.GONE);
					}
				} else {
					dxAttachImg.setVisibility(View.GONE);
				}
				RadioButton rbtn = new RadioButton(base_act);
				rbtn.setButtonDrawable(R.drawable.rb_bg_selected);
				rbtn.setId(id);
				// Option label: index 0 gives 'A', 1 gives 'B', via getEnglishNum.
				rbtn.setText("  "+getEnglishNum(i)+" 、   ");
				rbtn.setTextAppearance(base_act, R.style.exam_content);
				
				if(!"null".equals(stdAnswer))
				{

					// For example, stdAnswer "2.0" checks the third option and disables all
					// options.
					if(i==strDoubleToInteger(stdAnswer))
					{
						rbtn.setChecked(true);
					}
					else
					{
						rbtn.setChecked(false);
					}
					rbtn.setEnabled(false);
					
					if(i == strDoubleToInteger(answer)){
						setAnswerView(tvAnswer, Const.getQuestOptions()[i]);
					}
				}
				
				final TextView sxTvContent = new TextView(base_act);
				String sxContentStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag(quizOptions.get(i).get("text")));
				HtmlImageUtils.setHtmlText(sxTvContent, sxContentStr);
				sxTvContent.setTextAppearance(base_act, R.style.exam_content);
				
				rtl.addView(rbtn, ridioBtnParams);
				rtl.addView(sxTvContent,contentParams);
				rtl.addView(dxAttachImg, imgParams);
				rgButton.addView(rtl);
				rtl.setLayoutParams(lpp);
				++id;
			}
			
			childLayout.addView(rgButton);
			
			// Finds the row whose first child is the radio with checkedId. The bean changes only
			// for questions still open (stdAnswer "null"); success is 1 when the index equals
			// answer, else 0.
			rgButton.setOnCheckedChangeListener(new RadioGroups.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(RadioGroups group, int checkedId) {
					
					for(int i=0;i<group.getChildCount();i++){
						RelativeLayout linearLayout = (RelativeLayout) group.getChildAt(i);
						RadioButton rb = (RadioButton) linearLayout.getChildAt(0);
						if(rb.getId() == checkedId){
							if("null".equals(stdAnswer)){
								answerBean.setAnswer(String.valueOf(rb.getId()));
							
								if(rb.getId() == strDoubleToInteger(answer)){
									answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_SUCCESS));
								}else{
									answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_WRONG));
								}
							}
						}
					}
				}});
			
			// Added even if the user never picks, leaving its answer empty; submitDatas drops such
			// beans before posting.
			answerDatas.add(answerBean);
			
			childLayout.addView(tvAnalysis);
			if(!QUESTION_RESULT_SUCCESS.equals(successCode))
				childLayout.addView(tvAnswer);
			
			break;
			}
		case QUESTION_TYPE_DUOXUAN:{//1多选
			
			String dxTitleStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag(String.valueOf(examCourseDTO.getQuestionTitle())));
			HtmlImageUtils.setHtmlText(tvTitle, dxTitleStr);
			
			List<Map<String,String>> dxQuizOptions = (List<Map<String, String>>) examCourseDTO.getOptions();
			int dxOptionsSize = dxQuizOptions.size();
			
			// Selected option ids for this question only, shared by all its checkboxes' listeners.
			final List<String> strList=new ArrayList<String>();
			
			for (int i=0;i<dxOptionsSize;i++) {
				
				RelativeLayout rtl = new RelativeLayout(base_act);
				
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(rb_margin_left, 5, 60, 0);
				
				RelativeLayout.LayoutParams cbBtnParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cbBtnParams.setMargins(0, 5, 0, 0);
				
				CheckBox checkBox = new CheckBox(base_act);
				checkBox.setButtonDrawable(R.drawable.cb_bg_selected);
				// Checkbox id is the option index, matching the digits that toIntegerArray parses
				// from stored answers.
				checkBox.setId(i);
				checkBox.setText("  "+getEnglishNum(i)+" 、 ");
				checkBox.setTextAppearance(base_act, R.style.exam_content);
				checkBox.setBackgroundColor(Color.WHITE);
				
				if(null != stdAnswer && !"null".equals(stdAnswer)){
					
					checkBox.setEnabled(false);
					
					// For example, stdAnswer "0|2" gives [0, 2], so the first and third boxes are
					// checked. The change listener is attached later in the loop, so these
					// setChecked calls do not touch strList.
					ArrayList<Integer> stdAnswerArray = toIntegerArray(stdAnswer);
					if(stdAnswerArray == null)
						return;
					
					for(int j=0;j<stdAnswerArray.size();j++){
						if(checkBox.getId() == stdAnswerArray.get(j)){
							checkBox.setChecked(true);
						}
					}
				}
				
				if(!"null".equals(answer) && stdAnswer != "null"){
					ArrayList<Integer> answerArray = toIntegerArray(answer);
					if(answerArray == null)
						return;
					
					// Builds the answer key text from the option letters at each index in answer,
					// e.g. "0|2" gives the labels for indexes 0 and 2 separated by spaces.
					final StringBuffer sb = new StringBuffer();
					for(int j=0;j<answerArray.size();j++){
						sb.append(Const.getQuestOptions()[answerArray.get(j)]).append(" ");
					}
					setAnswerView(tvAnswer, sb.toString());
				}
				
				// Keeps strList in step with the boxes and stores the sorted, pipe-joined ids.
				// Checking 2 then 0 stores "0|2", which is compared as a whole string with answer
				// to set success 1 or 0.
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						
						if(isChecked){
							String addStr = String.valueOf(buttonView.getId());
							strList.add(addStr);
						}else{
							String delStr = String.valueOf(buttonView.getId());
							strList.remove(delStr);
						}
						String answerFormatStr = multipleAnswer(strList);
						answerBean.setAnswer(answerFormatStr);
						
						if(answer.equals(answerFormatStr)){
							answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_SUCCESS));
						}else{
							answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_WRONG));
						}
					}
				});
				
				final TextView tvContent = new TextView(base_act);
				String dxContentStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag(dxQuizOptions.get(i).get("text")));
				HtmlImageUtils.setHtmlText(tvContent,dxContentStr );
				tvContent.setTextAppearance(base_act, R.style.exam_content);
				
				/*attach*/
				final Object optionsRes = dxQuizOptions.get(i).get("resource");

				RelativeLayout.LayoutParams attachParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView attachImg = new ImageView(base_act);
				attachImg.setId(i+1);
				attachImg.setImageResource(R.drawable.ic_launcher);
				attachParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				attachParams.addRule(RelativeLayout.CENTER_VERTICAL);
				attachParams.setMargins(0, 5, 5, 5);
				
				attachImg.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						Map<String, String> resFile = (Map) ((List) optionsRes).get(0);
						final String type = String.valueOf(resFile.get("fileType"));
						final String resId = "" +(StringUtil.getLongValueFromStr(resFile.get("id")));
						final String attachName = resId + resFile.get("name");
						final String transPath = resFile.get("transPath");
						final String suffix = resFile.get("suffix");
						showAttach(type, resId, attachName, transPath, suffix);
					}
				});
				
				if(optionsRes != null){
					List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
					if(optionsResList.size() > 0) {
						if ("image".equals(optionsResList.get(0).get("fileType"))) {
							attachImg.setVisibility(View.VISIBLE);
							attachImg.setImageResource(R.drawable.attach_pic);
						} else if("audio".equals(optionsResList.get(0).get("fileType"))){
							attachImg.setVisibility(View.VISIBLE);
							attachImg.setImageResource(R.drawable.attach_audio);
						} else {
							attachImg.setVisibility(View.GONE);
						}
					} else {
						attachImg.setVisibility(View.GONE);
					}
				} else {
					attachImg.setVisibility(View.GONE);
				}
				
				rtl.addView(checkBox,cbBtnParams);
				rtl.addView(tvContent,contentParams);
				rtl.addView(attachImg,attachParams);
				childLayout.addView(rtl,lpp);
			}
			
			answerDatas.add(answerBean);
			
			childLayout.addView(tvAnalysis);
			if(!QUESTION_RESULT_SUCCESS.equals(successCode))
				childLayout.addView(tvAnswer);
			
			break;
			}
		case QUESTION_TYPE_WENDA:{//2问答
			
			// The essay prompt is taken from getOptions() cast to String rather than from
			// getQuestionTitle().
			String wdTitleStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag((String) examCourseDTO.getOptions()));
			HtmlImageUtils.setHtmlText(tvTitle, wdTitleStr);
			
			EditText editText = (EditText) LayoutInflater.from(base_act).inflate(R.layout.layout_blankview_edittext, null);
			editText.setBackgroundResource(R.drawable.et_bg);
			editText.setHint(R.string.answer);
			editText.setTextColor(Color.BLACK);
			editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			editText.setSingleLine(false);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			
			//按标准答案设置
			if(!"null".equals(stdAnswer)){
				editText.setEnabled(false);
				HtmlImageUtils.setHtmlText(editText, stdAnswer);
			}
			
			editText.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					
					String editStr = String.valueOf(s);
					// Every edit stores the full text and marks the result as 2, awaiting grading,
					// since essays are not scored here.
					answerBean.setAnswer(editStr);
					answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_FIT));
				}
				
			});
			
			childLayout.addView(editText,lpp);
			
			answerDatas.add(answerBean);
			
			// Only the first standard-answer attachment is shown, as a label with a 50×50
			// file-type icon and its formatted size; tapping it goes through dealAnnexFile.
			if(examCourseDTO.getStdAnswerAttach()!=null && examCourseDTO.getStdAnswerAttach().size()>0)
			{
				final Annex annex = examCourseDTO.getStdAnswerAttach().get(0);
				TextView attach = new TextView(base_act);
				attach.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(FileOpeningHelper.getFileTypeResource(annex));
				drawable.setBounds(0, 0, 50, 50); //第一0是距左边距离，第二0是距上边距离，50分别是长宽
				attach.setCompoundDrawables(drawable, null, null, null); //只放单个图片，哪个都行，但必须排除其他三个
				attach.setVisibility(View.VISIBLE);
				attach.setTextAppearance(base_act, R.style.exam_content);
				String resourceName = annex.getResourceName();
				if(StringUtil.isEmpty(resourceName))
					resourceName = "附件";
				attach.setText(resourceName + "(" + StringUtil.getFileSizeFormat(annex.getSize()) + ")");
				attach.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						dealAnnexFile(annex);
					}
				});
				childLayout.addView(attach);
			}
			
			childLayout.addView(tvAnalysis);
			childLayout.addView(tvAnswer);
			break;
			}
		case QUESTION_TYPE_TIANKONG:{//3填空
			// Cloze questions hide the shared title and divider; Cloze draws its own text and
			// blanks into the layout.
			tvTitle.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			
			LinearLayout layout = new LinearLayout(base_act);
			layout.setBackgroundColor(Color.WHITE);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = 10;
			layoutParams.leftMargin = 10;
			layout.setLayoutParams(layoutParams);
			
			tvTitle.setText("");
			Cloze bv = new Cloze(examCourseDTO,base_act);
			// Unanswered cloze is built with the third argument true and kept in listblank for
			// submission. An answered one is built with false and shows its answer, analysis and,
			// unless correct, the answer line.
			if("null".equals(stdAnswer)){
				bv.onCreateView(layout,titleSize,true,false);
				childLayout.addView(layout);
				listblank.add(bv);
			}else{
				bv.onCreateView(layout,titleSize,false,false);
				childLayout.addView(layout);
				setAnswerView(tvAnswer, bv.getAnswer());
				childLayout.addView(tvAnalysis);
				if(!QUESTION_RESULT_SUCCESS.equals(successCode))
					childLayout.addView(tvAnswer);
			}
			break;
			}
		case QUESTION_TYPE_PIPEI:{//4匹配
			
			final String ppTitleStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag(examCourseDTO.getQuestionTitle()));
			HtmlImageUtils.setHtmlText(tvTitle,ppTitleStr);
			
			// MatchHelper appends its views to childLayout, after the title and divider already
			// added, and reports attachment taps back through showAttach with the question's
			// suffix.
			final MatchHelper matchHelper = new MatchHelper(base_act,examCourseDTO,childLayout);
			matchHelper.setOpenAttachListener(new OpenAttachListener() {
				@Override
				public void openAttach(String type, String resId, String attachName,String transPath) {
					resId = "" + StringUtil.getLongValueFromStr(resId);
					showAttach(type, resId, attachName, transPath, examCourseDTO.getSuffix());
				}
			});
			// Unanswered: build from the answer data and keep the helper for submitDatas.
			// Answered: build from stdAnswer and call rightAnswer(true) once layout finishes.
			if("null".equals(stdAnswer)){
				
				matchHelper.build((ArrayList)examCourseDTO.getOptions(), (ArrayList) examCourseDTO.getAnswer(),false);
				listmatch.add(matchHelper);
			}
			else
			{
				matchHelper.build((ArrayList)examCourseDTO.getOptions(), (ArrayList) examCourseDTO.getStdAnswer(),true);
				matchHelper.setLayoutChangeObserver(new LayoutChangeObserver() {
					@Override
					public void onLayoutChangeFinish(MatchHelper helper) {
						helper.rightAnswer(true);
					}
				});
				childLayout.addView(tvAnalysis);
				// When the stored result is not correct, an empty answer label is followed by a
				// second helper built from answer, so the key is drawn below the user's match.
				if(!QUESTION_RESULT_SUCCESS.equals(successCode)){
					setAnswerView(tvAnswer, "");
					childLayout.addView(tvAnswer);
					MatchHelper helper =new MatchHelper(base_act,examCourseDTO,childLayout);
					helper.build((ArrayList)examCourseDTO.getOptions(), (ArrayList) examCourseDTO.getAnswer(),true);
					helper.setLayoutChangeObserver(new LayoutChangeObserver() {
						@Override
						public void onLayoutChangeFinish(MatchHelper helper) {
							helper.rightAnswer(true);
						}
					});
				}
			}
			
			break;
			}
		case QUESTION_TYPE_PUANDUAN:{//5判断
			
			String pdTitleStr = StringUtil.replaceEndBrTag(StringUtil.replacePTag((String) examCourseDTO.getOptions()));
			HtmlImageUtils.setHtmlText(tvTitle, pdTitleStr);
			
			// Judgment uses two radios: id 1 for the true option and id 0 for the false one. Those
			// ids are the values stored in the bean and compared with answer.
			final RadioGroup pdRgButton = new RadioGroup(base_act);
			pdRgButton.setOrientation(LinearLayout.HORIZONTAL);
			pdRgButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			final RadioButton rbtnSuccess = new RadioButton(base_act);
			rbtnSuccess.setButtonDrawable(R.drawable.rb_bg_selected);
			rbtnSuccess.setId(1);
			rbtnSuccess.setText(Const.getQuestOptions()[0]+res.getString(R.string.success));
			rbtnSuccess.setTextAppearance(base_act, R.style.exam_content);
			
			final RadioButton rbtnWrong = new RadioButton(base_act);
			rbtnWrong.setButtonDrawable(R.drawable.rb_bg_selected);
			LinearLayout.LayoutParams rbtnWrongParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rbtnWrongParams.setMargins(30, 0, 0, 0);
			rbtnWrong.setId(0);
			rbtnWrong.setText(Const.getQuestOptions()[1]+res.getString(R.string.wrong));
			rbtnWrong.setTextAppearance(base_act, R.style.exam_content);
			
			//按标准答案设置
			if(!"null".equals(stdAnswer)){
				if(rbtnSuccess.getId() == strDoubleToInteger(stdAnswer)){
					rbtnSuccess.setChecked(true);
				}else{
					rbtnSuccess.setChecked(false);
				}
				if(rbtnWrong.getId() == strDoubleToInteger(stdAnswer)){
					rbtnWrong.setChecked(true);
				}else{
					rbtnWrong.setChecked(false);
				}
				
				rbtnSuccess.setEnabled(false);
				rbtnWrong.setEnabled(false);
				
				if(rbtnSuccess.getId() == strDoubleToInteger(answer)){
					setAnswerView(tvAnswer, res.getString(R.string.success));
				}else if(rbtnWrong.getId() == strDoubleToInteger(answer)){
					setAnswerView(tvAnswer, res.getString(R.string.wrong));
				}
			}
			pdRgButton.addView(rbtnSuccess);
			pdRgButton.addView(rbtnWrong);
			rbtnWrong.setLayoutParams(rbtnWrongParams);
			// Stores "1" or "0" to match the radio ids. Success is 1 when answer, read as an
			// integer, equals the chosen id, else 0.
			pdRgButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					if(checkedId == rbtnSuccess.getId()){
						answerBean.setAnswer("1");
						
						if(strDoubleToInteger(answer) == rbtnSuccess.getId()){
							answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_SUCCESS));
						}else{
							answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_WRONG));
						}
					}else if(checkedId == rbtnWrong.getId()){
						answerBean.setAnswer("0");
						
						if(strDoubleToInteger(answer) == rbtnWrong.getId()){
							answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_SUCCESS));
						}else{
							answerBean.setSuccess(Integer.valueOf(QUESTION_RESULT_WRONG));
						}
					}
				}});
			
			childLayout.addView(pdRgButton,lpp);
			
			answerDatas.add(answerBean);
			
			childLayout.addView(tvAnalysis);
			if(!QUESTION_RESULT_SUCCESS.equals(successCode))
				childLayout.addView(tvAnswer);
			
			break;
		}
		default:
			break;
		}
		// questNum is incremented even for unknown types, whose card then shows only the header
		// and an empty panel.
		parentLayout.addView(childLayout);
		layoutContent.addView(parentLayout);
		questNum++;
	}
	
	/**
	 * Rebuilds every card from object. The answer, cloze and match lists are cleared first so
	 * beans from an earlier build are not submitted. The submit button stays visible only if some
	 * question has stdAnswer "null". For example, ["1.0","null"] shows it. An empty list hides it,
	 * because contains finds nothing.
	 */
	public void setView(){
		
		stdAnswers.clear();
		answerDatas.clear();
		listblank.clear();
		listmatch.clear();
		for(ExamCourseDTO examCourseDTO : this.object){
			
			final int type = Integer.valueOf(examCourseDTO.getQuestionType()).intValue();
			createView(type, examCourseDTO);
			addStdAnswer(String.valueOf(examCourseDTO.getStdAnswer()));
		}
		
		if(!getStdAnswer().contains("null")){
			btnSubmit.setVisibility(View.GONE);
		}else{
			btnSubmit.setVisibility(View.VISIBLE);
		}
	}
	
	private void addStdAnswer(String answerStr){
		stdAnswers.add(answerStr);
	}
	
	private ArrayList<String> getStdAnswer(){
		return stdAnswers;
	}
	
	/**
	 * Reveals the answer line with the que_answer label plus the given text, rendered as HTML.
	 */
	private void setAnswerView(TextView tv, String answerStr){
		
		tv.setVisibility(View.VISIBLE);
		HtmlImageUtils.setHtmlText(tv, res.getString(R.string.que_answer)+answerStr);
	}

	/**
	 * Created with the fragment, so its messages run on the thread that constructed the fragment;
	 * every view update from the worker threads goes through here.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Shows the list, sets the exam name from the activity, builds the cards, then hides
			// the loading indicator.
			case INIT_VIEW: {
				prompt.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				tvExamName.setText(base_act.getQuestName());
				setView();
				base_act.hideloading();
				break;
			}
			case NO_DATAS:
				prompt.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				btnSubmit.setVisibility(View.GONE);
				base_act.hideloading();
				break;
			case SUBMIT_FAIL:
				showDialog(res.getString(R.string.fail_msg),SUBMIT_FAIL);
				break;
			case SUBMIT_SUCCESS:
				showDialog(res.getString(R.string.success_msg),SUBMIT_SUCCESS);
				break;
			case QUESTION_NOT_FINISH:{
				showDialog(res.getString(R.string.quest_not_finish_msg),QUESTION_NOT_FINISH);
				break;
			}
			case NETWORK_ERROR:{
				base_act.hideloading();
				networkError(R.string.network_error);
				break;
			}
			// Asks the course element fragment to reload its question list, then pops this
			// fragment from the "questionElement" navigation stack.
			case BACK:{
				base_act.showloading();
				base_act.cFrag.getCourseElementFragment().requestQuestionList();
				
				FragmentNavController fh = new FragmentNavController("questionElement");
				fh.popChildFragment(QuestionContentFragment.this);
				break;
			}
			case AttachAnnexDownlad.DOWNLOAD_NET_DATA_EXECPTION:
			{
				CToast.showToast(base_act, R.string.network_error);
				// msg.obj carries the resource id as a Long, the same key showAttach used when
				// adding to mapAnnexDownload.
				mapAnnexDownload.remove((Long)msg.obj);
				break;
			}
			case AttachAnnexDownlad.DOWNLOAD_NET_DATA_SUCCESS:
			{
				// Bundle holds id, fileType, filePath and name for the finished file. Images open
				// in the overlay; audio plays only when the activity allows audio playback.
				Bundle data = msg.getData();
				if(data != null)
				{
					long resourceId = data.getLong("id");
					mapAnnexDownload.remove((Long)msg.obj);
					LoadingProgressDialog.getInstance(base_act).dismiss();
					if("image".equals(data.getString("fileType")))
					{
						iv_big_layout.setVisibility(View.VISIBLE);
						bitmapManager.loadBitmap(DownloadUtil.buildDownloadUrl(resourceId),data.getString("filePath"), data.getString("name"), iv_big);
					}
					else if("audio".equals(data.getString("fileType")))
					{
						if(base_act.isPlayAudio)
							showAudioDialog(resourceId, data.getString("filePath"));
					}	
				}
				break;
			}
			// FILE_TOTAL_SIZE and FILE_CURRENT_SIZE are sent by the progress listener in showAttach
			// after it stores totalFileLength or currentFileLength. Only the latest stored value is
			// shown.
			case AttachAnnexDownlad.FILE_TOTAL_SIZE:
			{
				LoadingProgressDialog.getInstance(base_act).setMaxProgress(totalFileLength);
				break;
			}
			case AttachAnnexDownlad.FILE_CURRENT_SIZE:
			{
				LoadingProgressDialog.getInstance(base_act).setProgress(currentFileLength);
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Only the submit button reaches here in practice for back, since back's listener was replaced
	 * in onProvideView; submit first asks for confirmation.
	 */
	@Override
	public void onClick(View v) {
		if(v == back)
		{
			mHandler.sendEmptyMessage(BACK);
		}
		else if(v == btnSubmit){
			showSubmitDialog(v);
		}
	}
	
	/**
	 * Sorts the list in place and joins it with "|". ["2","0"] gives "0|2"; an empty list gives
	 * "". Ids are compared as text, so "10" would sort before "2".
	 */
	private String multipleAnswer(List<String> strList){
		
		Collections.sort(strList);
		
		final int multipleOptionsSize = strList.size();
		String s = "";
		if(multipleOptionsSize == 0){
			s = "";
		}else{
			StringBuffer sb = new StringBuffer();
			for(String string : strList){
				sb.append(string).append("|");
			}
			String answerStr = sb.toString();
			s = answerStr.substring(0,answerStr.length()-1);
		}
		return s;
	}
	
	/**
	 * Parses a numeric string and truncates it to int; "null" gives 0. For example "2.0" gives 2
	 * and "1.7" gives 1. Dividing by 1.0F leaves the value unchanged. A non-numeric string throws
	 * NumberFormatException.
	 */
	private int strDoubleToInteger(String strDouble){
		return "null".equals(String.valueOf(strDouble)) ? 0 : 
			(int)(Double.valueOf(strDouble) / 1.0F);
	}
	
	/**
	 * Drops every "|" and parses each remaining character as one digit: "0|2" gives [0, 2]. Each
	 * digit is read on its own, so "12" gives [1, 2].
	 */
	private ArrayList<Integer> toIntegerArray(String answerStr){
		ArrayList<Integer> integerArray = new ArrayList<Integer>();
		
		if(String.valueOf(answerStr) == null){
			integerArray = null;
		}else{
			String answerFormat = answerStr.replace("|", "");
			char[] answerArray = answerFormat.toCharArray();
			int answerArraySize = answerArray.length;
			for(int i=0;i<answerArraySize;i++){
				integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
			}
		}
		
		return integerArray;
	}
	
	/**
	 * Filled by createView for single-choice, multi-choice, essay and judgment questions as their
	 * views are built; submitDatas sends a copy with cloze and match added.
	 */
	private ArrayList<QuestionAnswerBean> answerDatas = new ArrayList<QuestionAnswerBean>();
	/**
	 * Runs on a worker thread. It copies answerDatas, adds cloze beans whose blanks hold any text
	 * and match beans the user touched, and removes beans with a null or empty answer. The rest go
	 * to OperateData, and the outcome reaches mHandler. v is re-enabled on the handler's thread in
	 * the finally block.
	 */
	private void submitDatas(final View v){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A local copy, so removing unanswered beans below never changes the list the
				// views keep updating.
				ArrayList<QuestionAnswerBean> answerDatas = new ArrayList<QuestionAnswerBean>(QuestionContentFragment.this.answerDatas);
				//填空
				if(!listblank.isEmpty()){
					for(Cloze bv : listblank){
						
						List<Map<String,String>> listMap = (List<Map<String, String>>) bv.getAnswerBean().getAnswer();
						StringBuffer sb = new StringBuffer();
						int mapSize = listMap.size();
						// Concatenates the text of every blank; the bean is skipped only when all
						// blanks are empty.
						for(int i=0;i<mapSize;i++){
							sb.append(listMap.get(i).get("text"));
						}
						
						if(!"".equals(sb.toString())){
							answerDatas.add(bv.getAnswerBean());
						}
					}
				}
				//匹配题
				if(!listmatch.isEmpty()){
					for(MatchHelper mv : listmatch){
						if(mv.hasOperate())
						answerDatas.add(mv.getAnswerBean());
					}
				}
				
				try {
					
					
					int ansDatasSize = answerDatas.size();
					// Walks backward so each remove(i) leaves the indexes still to be visited
					// unchanged.
					for(int i=ansDatasSize-1;i>-1;i--){
						
						if(answerDatas.get(i).getAnswer() == null ||
								"".equals(answerDatas.get(i).getAnswer())){
							answerDatas.remove(i);
						}
					}
					//如果答案为0，表示 未做题
					if(answerDatas.size() == 0){
						mHandler.sendEmptyMessage(QUESTION_NOT_FINISH);
						return;
					}
					
					String resutlStr = OperateData.submitAnswerDatas(base_act.getUser_2().getUserId(), answerDatas, base_act);
					
					// A null response sends no message; only the finally block's re-enable runs.
					if (resutlStr != null) {
						try {
							// The reply must be JSON with result equal to "success"; anything
							// else, or unparsable JSON, counts as a failed submit.
							String result = new JSONObject(resutlStr).optString("result");  

							if(result != null && "success".equals(result)){
								mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
							}
							else{
								mHandler.sendEmptyMessage(SUBMIT_FAIL);
							}
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(SUBMIT_FAIL);
							e.printStackTrace();
						}
					}
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} finally{
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							v.setEnabled(true);
						}});
				}
			}
		}).start();
		
	}
	
	/**
	 * Shows a one-button notice. On confirm, SUBMIT_SUCCESS clears the cards and refetches from
	 * the server. QUESTION_NOT_FINISH clears and rebuilds from the cached object via INIT_VIEW, so
	 * new views and beans replace the old ones.
	 */
	private void showDialog(String msgStr, final int result){
		final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
		dialog.setTitle(R.string.notice_msg);
		dialog.setCancelable(false);
		dialog.setMessage(msgStr).setPositiveButton(R.string.sure).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				switch(result){
				case SUBMIT_SUCCESS:{
					layoutContent.removeAllViews();
					// Reset before refetching so the rebuilt list is numbered from 1 again.
					questNum = 1;
					requestQueContentList();
					layoutContent.invalidate();
					break;
				}
				case QUESTION_NOT_FINISH:{
					
					dialog.dismiss();
					layoutContent.removeAllViews();
					questNum = 1;
					layoutContent.invalidate();
					mHandler.sendEmptyMessage(INIT_VIEW);
					break;
				}
				default:
					break;
				}
				dialog.dismiss();
			}});
		dialog.setNegativeButton(R.string.cancel).setVisibility(View.GONE);
		dialog.show();
	}
	
	private void networkError(int risd) {
		CToast.showToast(base_act, risd);
	}
	
	/**
	 * 数字转换为英文字符
	 */
	private char getEnglishNum(int key){
		// ASCII offset: 0 gives 'A', 1 gives 'B', 2 gives 'C'.
		return (char) (65+key);
	}
	
	/**
	 * Asks for confirmation before submitting. Inside the confirm listener, v is that listener's
	 * own parameter (the dialog button), and that is what submitDatas re-enables.
	 */
	private void showSubmitDialog(final View v){
		final CommonSubmitDialog dialog = new CommonSubmitDialog(base_act);
		dialog.setTitle(R.string.notice_msg);
		dialog.setCancelable(false);
		dialog.setMessage(R.string.submit_tips).setPositiveButton(R.string.sure).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submitDatas(v);
				v.setEnabled(true);
				dialog.dismiss();
			}});
		dialog.setNegativeButton(R.string.cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(true);
					dialog.dismiss();
				}
			});
		dialog.show();
	}
	
	/**
	 * Starts playback for the file and shows a reusable dialog, created once and kept in
	 * audioDialog. Its stop button calls the audio service with op 4, stops the service and closes
	 * the dialog.
	 */
	private void showAudioDialog(final long id,final String filePath){
		
		app.startAudioService(1, String.valueOf(id), filePath);
		if(audioDialog==null){
			audioDialog = new Dialog(base_act, R.style.Updatedialog);
			audioDialog.setContentView(R.layout.dialog_playing_attach_audio);
			audioDialog.setCanceledOnTouchOutside(false);	
		}
		audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				app.startAudioService(4, String.valueOf(id), filePath);
				app.stopAudioService();
				audioDialog.dismiss();
			}
			
		});
		audioDialog.show();
		
	}
	
	/**
	 * Locks on HomeWorkOverFragment.class, so this callback is serialized with any other code
	 * holding that same class lock.
	 */
	@Override
	public void onPlayActionListenner(int op, String itemId, String path) {
		 synchronized(HomeWorkOverFragment.class) {
			 audioStateChange(op,itemId,path);
		}
	}
	
	/**
	 * Only op 2 acts here: it stops the audio service and closes the playing dialog if one exists.
	 */
	private void audioStateChange(int op,String itemId,String path){
        switch (op) {
        case 2:
        	app.stopAudioService();
        	if(audioDialog!=null)
        		audioDialog.dismiss();
            break;
        default:
            break;
        }
    }
	
	/**
	 * Opens an attachment by type. Quick repeat taps and files whose conversion failed stop early.
	 * Audio goes to the cast screen when casting is on. Otherwise a file already on disk opens at
	 * once (image overlay, audio dialog, or the local opener for office, video or file), and a
	 * missing file is downloaded. id must parse as a long, or Long.valueOf throws.
	 */
	private void showAttach(final String type,final String id,final String name,final String transPath,final String suffix)
	{
		if(UIhelper.ignoreQuicklyClick()) return;
		if(FileOpeningHelper.isFileTransFail(name, transPath)){
			CToast.showToast(base_act, R.string.cannot_open_file);
			return;
		}
		long resourceId = Long.valueOf(id);
		final String downloadUrl = DownloadUtil.buildDownloadUrl(resourceId);
		if(AppClassClient.IS_CAST_SCREEN && "audio".equals(type)) {
			CourseElement element = new CourseElement();
			element.setPlayUrl(downloadUrl);
			element.setName(name);
			element.setType("mp3");
			CastScreenManager.getInstance(base_act).castCourseFile(element, true);
		} else {
			AttachAnnexDownlad annexdownload = new AttachAnnexDownlad(resourceId, 0L,name, type, transPath, mHandler);
			if(annexdownload.exits())
			{
				if("image".equals(type))
				{
					iv_big_layout.setVisibility(View.VISIBLE);
					bitmapManager.loadBitmap(downloadUrl,annexdownload.getFilePath(), name, iv_big);
				}
				else if("audio".equals(type))
				{
					if(base_act.isPlayAudio)
						showAudioDialog(resourceId, annexdownload.getFilePath());
				}
				else if("office".equals(type) || "video".equals(type) || "file".equals(type))
				{
					FileOpeningHelper.OpenLocalFile(annexdownload.getFilePath(), suffix, base_act);
				}

			}
			else
			{
				// Progress callbacks may come from the download's thread, so they only store the
				// size and send a message; mHandler updates the progress dialog.
				annexdownload.setOnLoadingProgressListener(new OnLoadingProgressListener() {
					@Override
					public void totalFileSize(int total,long id) {
						totalFileLength =total;
						mHandler.sendEmptyMessage(AttachAnnexDownlad.FILE_TOTAL_SIZE);
					}
					
					@Override
					public void currentFileSize(int current, long id) {
						currentFileLength = current;
						mHandler.sendEmptyMessage(AttachAnnexDownlad.FILE_CURRENT_SIZE);
					}
				});
				annexdownload.startDownload();
				// The progress dialog is a shared instance tied to this download; the success case
				// in mHandler dismisses it.
				LoadingProgressDialog progressDilaog = LoadingProgressDialog.getInstance(base_act);
				progressDilaog.setAnnexDownloadInstance(annexdownload);
				progressDilaog.setProgress(0);
				progressDilaog.show();
				// Keyed by resource id so that handler cases DOWNLOAD_NET_DATA_EXECPTION and
				// DOWNLOAD_NET_DATA_SUCCESS can remove the entry using the Long in msg.obj.
				mapAnnexDownload.put(resourceId, annexdownload);
			}
		}
	}
	
	/**
	 * Reads the current display width in pixels from the activity's default display.
	 */
	private int getScreenWidth(){
		DisplayMetrics metrics = new DisplayMetrics();
		base_act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/**
	 * Builds a local name of the form id.suffix for an annex. When the converted file is the one
	 * to download, the extension is swapped for the converted type: "12.doc" becomes "12." plus
	 * the type returned by getTransFileType. The annex is then opened through showAttach.
	 */
	public void dealAnnexFile(Annex annex)
	{
		String fileName = annex.getId() + "." + annex.getSuffix();
		String transPath = annex.getTransPath();
		if(FileOpeningHelper.isFileTransDownload(fileName, transPath)){
			fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + FileOpeningHelper.getTransFileType(fileName, transPath);
		}
		showAttach(annex.getFileType(), String.valueOf(annex.getId()), fileName, transPath, annex.getSuffix());
	}
	
}
