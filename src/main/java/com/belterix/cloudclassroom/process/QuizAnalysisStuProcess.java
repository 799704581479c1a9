/*
 * Builds and drives the on-screen form for one exam question held in an ExamCourseDTO, for six
 * kinds: single choice, multiple choice, free-text question, fill-in-blanks, matching and
 * true/false. A caller first hands in the views through initView and setTitleType, then calls
 * setQuizExternelTypeView or a setQuizSingleTypeView overload. That call fills the title, builds
 * option widgets into rgOptions or llcontainer, restores any cached answer from the DTO and writes
 * the reference answer into tvAnswer. Each student edit caches an answer back into the DTO and
 * goes through studentDoQuiz, which adds elapsed time and notifies the ProcessStudentDoChange
 * listener when the question turns from not done to done. constructAnswer later reads the built
 * widgets to produce the answer string and sets success; displayAnswer disables the widgets for
 * the type stored by setQuizExternelType.
 */
package com.belterix.cloudclassroom.process;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.ui.Cloze;
import com.belterix.cloudclassroom.ui.MatchHelper;
import com.belterix.cloudclassroom.ui.RadioGroups;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizAnalysisStuProcess {
	// 题型
	private static final int _SingleChoose = 0;
	private static final int _MutilChoose = 1;
	private static final int _Question = 2;
	private static final int _Blanks = 3;
	private static final int _Matching = 4;
	private static final int _Judge = 5;
	// 答题结果
	private static final String _Right = "1";
	private static final String _Wrong = "0";

	private TextView tvTitle;
	private ImageView tvTitleAttach;
	/**
	 * Radio button currently drawn as checked. The change listeners set button drawables by hand,
	 * so they use this reference to redraw the previous choice as unchecked.
	 */
	private RadioButton lastCheckedRbtn;
	/**
	 * Recreated on every constructAnswer call and read afterwards by checkAnswer and
	 * checkPDAnswer.
	 */
	private StringBuilder answer;
	private RadioGroups rgOptions;
	private LinearLayout llcontainer;
	private TextView tvAnswer;
	private EditText etAnswer;
	/**
	 * Grade from the last constructAnswer call; it stays null until that method runs for a graded
	 * type.
	 */
	private String success;
	private OnShowPicLinstener mOnShowPicLinstener;
	private TextView tvType;
	private LauncherActivity activity;
	private ExamCourseDTO examCourseDTO;
	/**
	 * Option maps of the current choice question, set while its view is built. constructAnswer
	 * indexes this list by widget position, so the view must be built first.
	 */
	private List<Map<String, String>> quizOptions = null;
	/**
	 * Read only by displayAnswer; setQuizExternelTypeView takes its type as an argument instead.
	 */
	private int mQuizType;
	private ProcessStudentDoChange mProcessStudentDoChange;// 学生做题的接口,修改右侧数据的接口
	// 连线题
	private List<Map<String, String>> listdrag;
	/**
	 * Reference entries with "value" and "text" keys, compared against the student's entries in
	 * checkStuAnswers for blanks and matching.
	 */
	private List<Map<String, String>> listAnswer;
	private List<Map<String, String>> listQuession;
	private List<Map<String, String>> listdragAfter;
	private MatchHelper matchHelper;
	private OnShowAnswerListener mOnShowAnswerListener;

	/**
	 * Passed as the last argument to Cloze.onCreateView when a blanks view is built, so it must be
	 * set before that build.
	 */
	private boolean isStuAnswer = false;

	/**
	 * Keeps only the DTO and activity; the views must come from initView before any view-building
	 * call.
	 */
	public QuizAnalysisStuProcess(ExamCourseDTO examCourseDTO, LauncherActivity activity) {
		super();
		this.examCourseDTO = examCourseDTO;
		this.activity = activity;
	}

	public OnShowPicLinstener getmOnShowPicLinstener() {
		return mOnShowPicLinstener;
	}

	public void setmOnShowPicLinstener(OnShowPicLinstener mOnShowPicLinstener) {
		this.mOnShowPicLinstener = mOnShowPicLinstener;
	}

	/**
	 * 初始化各view，为其赋值
	 * 
	 * @param tvTitle
	 * @param tvTitleAttach
	 * @param llcontainer
	 * @param rgOptions
	 * @param tvAnswer
	 */
	public void initView(TextView tvTitle, ImageView tvTitleAttach,
			LinearLayout llcontainer, RadioGroups rgOptions,
			TextView tvAnswer) {
		// setQuizExternelTypeView dereferences tvTitleAttach, tvTitle and the containers without
		// null checks, so these references must be set first.
		this.tvTitle = tvTitle;
		this.tvTitleAttach = tvTitleAttach;
		this.llcontainer = llcontainer;
		this.rgOptions = rgOptions;
		this.tvAnswer = tvAnswer;
	}

	/**
	 * 传入题型的view，初始化此view
	 * 
	 * @param tvType
	 */
	public void setTitleType(TextView tvType) {
		this.tvType = tvType;

	}

	/**
	 * 连线的初始化数据
	 * 
	 * @param listdrag
	 * 
	 * @param listQuession
	 * @param listAnswer
	 */
	public void initListData(List<Map<String, String>> listdrag,
			List<Map<String, String>> listQuession,
			List<Map<String, String>> listAnswer) {
		this.listdrag = listdrag;
		this.listQuession = listQuession;
		this.listAnswer = listAnswer;
	}

	/**
	 * 设置题型
	 * 
	 * @param i
	 */
	public void setQuizExternelType(int i) {
		// Must carry the same type code that was passed to setQuizExternelTypeView, or
		// displayAnswer will cast the wrong children.
		this.mQuizType = i;
	}

	/**
	 * 设置对应的单项题的试题视图
	 */
	public void setQuizSingleTypeView(int type) {
		// With a null type view no number is shown. Position 0 is what studentDoQuiz later hands
		// to updateProcessSideAdapter.
		setQuizExternelTypeView(type, null, 0);
	}

	public void setQuizSingleTypeView(int type, TextView tvTYPE) {
		// Position -1 makes the type view show the bare type name, e.g. the single-choice label
		// without "1.".
		setQuizExternelTypeView(type, tvTYPE, -1);
	}

	public void setStudentDoChange(ProcessStudentDoChange mProcessStudentDoChange) {
		this.mProcessStudentDoChange = mProcessStudentDoChange;
	}

	/**
	 * @param type
	 * @param tvTYPE
	 * @param position
	 */
	public void setQuizExternelTypeView(int type, TextView tvTYPE,
			final int position) {
		// Replaced on every build. The file name joins the resource module id and suffix with a
		// dot, e.g. id 42 and suffix "png" give "42.png". It is shown only when a listener is set.
		tvTitleAttach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String resId = String.valueOf(examCourseDTO.getResourceModuleId());
				String mFileName = resId + "." + examCourseDTO.getSuffix();
				String mPath = examCourseDTO.getTransPath();
				if (mOnShowPicLinstener != null) {
					mOnShowPicLinstener.showPic(examCourseDTO.getFileType(), resId, mFileName, mPath);
				}
			}
		});
		switch (type) {
		case _SingleChoose:
			// With a position of 0 or more the label is numbered from one, e.g. position 2 shows
			// "3." before the type name; the same rule repeats in every case below.
			if (tvTYPE != null) {
				if (position < 0) {
					tvTYPE.setText(activity.getString(R.string.Type_singleChoose));
				}else {
					tvTYPE.setText((position+1) + "." + activity.getString(R.string.Type_singleChoose));
				}
			}

			String sxTitleStr = StringUtil.replacePTag(examCourseDTO.getTitle());
			HtmlImageUtils.setHtmlText(tvTitle, sxTitleStr);
			// Each option map holds "text" and "value"; "resource", when present, is read as a
			// list of file maps.
			quizOptions = (List<Map<String, String>>) examCourseDTO.getOptions();
			rgOptions.removeAllViews();
			// Cleared so the listener never redraws a button left over from an earlier question.
			lastCheckedRbtn = null;
			ViewGroup.MarginLayoutParams paramSc = (ViewGroup.MarginLayoutParams) rgOptions.getLayoutParams();
			paramSc.leftMargin = 30;
			paramSc.rightMargin = 50;
			paramSc.height = LayoutParams.WRAP_CONTENT;
			paramSc.width = LayoutParams.MATCH_PARENT;
			rgOptions.setLayoutParams(paramSc);
			rgOptions.removeAllViews();
			rgOptions.setPadding(0, 2, 0, 2);
			int id = 0;
			int SingleCacheId = -1;
			// The cached answer is an option index string, e.g. " 2 " trims to 2, so the third
			// button is drawn checked; -1 matches no option. A non-numeric cache throws
			// NumberFormatException.
			if (examCourseDTO.getCachAnswer() != null) {
				SingleCacheId = Integer.parseInt(((String) examCourseDTO.getCachAnswer()).trim());
			}
			for (Map<String, String> option : quizOptions) {
				RelativeLayout.LayoutParams ridioBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				ridioBtnParams.setMargins(0, 5, 0, 8);
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_80), 5, 60, 8);
				RelativeLayout rtl = new RelativeLayout(activity);
				final Object optionsRes = option.get("resource");
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				ImageView dxAttachImg = new ImageView(activity);
				dxAttachImg.setImageResource(R.drawable.ic_launcher);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				imgParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				imgParams.setMargins(0, 5, 5, 5);
				// Opens the first resource file of this option. The file name is the numeric id
				// directly followed by the stored name, e.g. id "7" and name "a.png" give
				// "7a.png".
				dxAttachImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						@SuppressWarnings("unchecked")
						Map<String, String> resFile = ((List<Map<String, String>>) optionsRes).get(0);
						String type = String.valueOf(resFile.get("fileType"));
						String resId = "" + StringUtil.getLongValueFromStr(resFile.get("id"));
						String mFileName = resId+ resFile.get("name");
						String mPath = resFile.get("transPath");
						if (mOnShowPicLinstener != null) {
							mOnShowPicLinstener.showPic(type, resId, mFileName, mPath);
						}
					}
				});
				// The icon is shown only when the first resource is an image or audio file, with a
				// matching drawable; otherwise it is hidden and cannot be clicked.
				if (optionsRes != null) {
					List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
					if (optionsResList.size() > 0) {
						if ("image".equals(optionsResList.get(0).get("fileType"))) {
							dxAttachImg.setVisibility(View.VISIBLE);
							dxAttachImg.setImageResource(R.drawable.attach_pic);
						} else if ("audio".equals(optionsResList.get(0).get("fileType"))) {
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
				RadioButton rbtn = new RadioButton(activity);
				// Buttons are disabled once the exam has been submitted.
				rbtn.setEnabled(!examCourseDTO.isSubmit());
				// The id equals the option's index. This lets checkedId and
				// getCheckedRadioButtonId map straight to both the quizOptions index and the row's
				// child index in rgOptions. The label letter comes from getEnglishNum, so 0 shows
				// "A".
				rbtn.setId(id);
				rbtn.setText("  " + getEnglishNum(id) + " " + "、");
				rbtn.setTextAppearance(activity, R.style.exam_content);
				if (SingleCacheId == id) {
					rbtn.setButtonDrawable(R.drawable.icon_single_choose_checked);
					lastCheckedRbtn = rbtn;
				} else {
					rbtn.setButtonDrawable(R.drawable.icon_single_choose_unchecked);
				}
				TextView tvContent = new TextView(activity);
				String sxContentStr = StringUtil.replacePTag(option.get("text"));
				HtmlImageUtils.setHtmlText(tvContent, sxContentStr);
				tvContent.setTextAppearance(activity, R.style.exam_content);
				rtl.addView(rbtn, ridioBtnParams);
				rtl.addView(tvContent, contentParams);
				rtl.addView(dxAttachImg, imgParams);
				rgOptions.addView(rtl);
				id++;
			}

			// Marks the question done, widens and redraws the chosen button, unchecks the previous
			// one, then caches the result of constructAnswer, which also sets success.
			rgOptions.setOnCheckedChangeListener(new RadioGroups.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroups group, int checkedId) {
					studentDoQuiz(position);
					// The row at checkedId is the RelativeLayout built above, and its child 0 is
					// the radio button because it was added first.
					RelativeLayout view = (RelativeLayout) group.getChildAt(checkedId);
					RadioButton btn = (RadioButton) view.getChildAt(0);
					android.view.ViewGroup.LayoutParams lp = btn.getLayoutParams();
					lp.width = LayoutParams.MATCH_PARENT;
					btn.setLayoutParams(lp);
					btn.setButtonDrawable(R.drawable.icon_single_choose_checked);
					if (lastCheckedRbtn != null) {
						lastCheckedRbtn.setButtonDrawable(R.drawable.icon_single_choose_unchecked);
					}
					lastCheckedRbtn = btn;
					examCourseDTO.setCachAnswer(constructAnswer(_SingleChoose));
				}
			});

			// The reference answer must be an index string; "1" is shown as the letter "B".
			if (!StringUtil.isEmpty(examCourseDTO.getAnswer().toString())) {
				String singleAnswerStr = activity.getString(R.string.que_answer) + getEnglishNum(Integer.parseInt((String) examCourseDTO.getAnswer()));
				HtmlImageUtils.setHtmlText(tvAnswer, singleAnswerStr);
			}
			break;
		case _MutilChoose:
			if (tvTYPE != null) {
				if (position < 0) {
					tvTYPE.setText(activity.getString(R.string.Type_mutilChoose));
				}else {
					tvTYPE.setText((position+1) + "." + activity.getString(R.string.Type_mutilChoose));
				}
			}

			String dxTitleStr = StringUtil.replacePTag(examCourseDTO.getTitle());
			HtmlImageUtils.setHtmlText(tvTitle, dxTitleStr);
			quizOptions = (List<Map<String, String>>) examCourseDTO.getOptions();
			llcontainer.removeAllViews();
			ViewGroup.MarginLayoutParams dxParamSc = (ViewGroup.MarginLayoutParams) llcontainer.getLayoutParams();
			dxParamSc.leftMargin = 30;
			dxParamSc.rightMargin = 50;
			dxParamSc.height = LayoutParams.WRAP_CONTENT;
			dxParamSc.width = LayoutParams.MATCH_PARENT;
			llcontainer.setLayoutParams(dxParamSc);
			llcontainer.setPadding(0, 2, 0, 2);
			llcontainer.removeAllViews();
			int index = 0;
			// A cached "0|2" splits into ["0","2"] and restores rows A and C. A single value
			// without a bar, like "1", is parsed directly; unparseable parts are logged and
			// ignored.
			String answers = null;
			String[] array = null;
			if (examCourseDTO.getCachAnswer() != null) {
				answers = (String) examCourseDTO.getCachAnswer();
				if(!StringUtil.isEmpty(answers) && answers.indexOf("|")>-1){
					 array = answers.split("\\|");
				}
			}
			for (Map<String, String> option : quizOptions) {
				RelativeLayout rtl = new RelativeLayout(activity);
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_80), 16, 60, 8);
				RelativeLayout.LayoutParams cbBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				cbBtnParams.setMargins(0, 14, 0, 8);
				CheckBox checkBox = new CheckBox(activity);
				checkBox.setText("  " + getEnglishNum(index) + " " + "、");
				checkBox.setTextAppearance(activity, R.style.exam_content);
				boolean isCacheChecked = false;
				if (!StringUtil.isEmpty(answers)) {
					if(array!=null && array.length>0){
						for (int i = 0; i < array.length; i++) {
							try {
								if(Integer.parseInt(array[i])==index){
									isCacheChecked = true;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}else{
						 try {
							 if (Integer.parseInt(answers)==index) {
								 isCacheChecked = true;
							 }
						 } catch (NumberFormatException e) {
							 e.printStackTrace();
						 }
					}
				}
				checkBox.setChecked(isCacheChecked);
				checkBox.setButtonDrawable(R.drawable.cb_bg_selected);
				checkBox.setEnabled(!examCourseDTO.isSubmit());
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// When a box is unchecked, the loop stops at the first box still checked.
						// Only when none remain is the question marked not done.
						if (!isChecked) {
							int optionCount = llcontainer.getChildCount();
							int curCheckedNum = 0;
							for (int i = 0; i < optionCount; i++) {
								// Child 0 of each row is the CheckBox, since it is added to the
								// row first.
								CheckBox checkBox = (CheckBox) ((RelativeLayout) llcontainer.getChildAt(i))
										.getChildAt(0);
								if (checkBox.isChecked()) {
									curCheckedNum++;
									break;
								}
							}
							if (curCheckedNum == 0) {// 如果切换选择时发现，一个都没有选中，则将该题的状态标记为未做
								examCourseDTO.setDone(false);
							}
						} else {
							// Checking any box counts as doing the question; in both branches the
							// cached answer is rebuilt from all boxes.
							studentDoQuiz(position);
						}
						examCourseDTO.setCachAnswer(constructAnswer(_MutilChoose));
					}
				});
				TextView tvContent = new TextView(activity);
				String dxContentStr = StringUtil.replacePTag(option.get("text"));
				HtmlImageUtils.setHtmlText(tvContent, dxContentStr);
				tvContent.setTextAppearance(activity, R.style.exam_content);
				final Object optionsRes = option.get("resource");
				RelativeLayout.LayoutParams attachParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				ImageView attachImg = new ImageView(activity);
				attachImg.setImageResource(R.drawable.ic_launcher);
				attachParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				attachParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				attachParams.setMargins(0, 5, 5, 5);
				attachImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						@SuppressWarnings("unchecked")
						Map<String, String> resFile = ((List<Map<String, String>>) optionsRes).get(0);
						String type = String.valueOf(resFile.get("fileType"));
						String resId = "" + StringUtil.getLongValueFromStr(resFile.get("id"));
						String mFileName = resId + resFile.get("name");
						String mPath = resFile.get("transPath");
						if (mOnShowPicLinstener != null) {
							mOnShowPicLinstener.showPic(type, resId, mFileName, mPath);
						}
					}
				});
				if (optionsRes != null) {
					List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
					if (optionsResList.size() > 0) {
						if ("image".equals(optionsResList.get(0).get("fileType"))) {
							attachImg.setVisibility(View.VISIBLE);
							attachImg.setImageResource(R.drawable.attach_pic);
						} else if ("audio".equals(optionsResList.get(0).get("fileType"))) {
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
				rtl.addView(checkBox, cbBtnParams);
				rtl.addView(tvContent, contentParams);
				rtl.addView(attachImg, attachParams);
				llcontainer.addView(rtl);
				index++;
			}
			// The reference answer is shown as letters, e.g. "0|2" becomes "A、C".
			String dxAnswerStr = activity.getString(R.string.que_answer) + getMutilChooseAnswer();
			HtmlImageUtils.setHtmlText(tvAnswer, dxAnswerStr);
			break;
		case _Question:
			if (tvTYPE != null) {
				if (position < 0) {
					tvTYPE.setText(activity.getString(R.string.Type_question));
				}else{
					tvTYPE.setText((position+1) + "." + activity.getString(R.string.Type_question));
				}
			}

			// For this type the question text is read from the options field, not the title.
			String wdTitleStr = StringUtil.replacePTag((String) examCourseDTO.getOptions());
			HtmlImageUtils.setHtmlText(tvTitle, wdTitleStr);
			llcontainer.removeAllViews();
			ViewGroup.MarginLayoutParams wdParamSc = (ViewGroup.MarginLayoutParams) llcontainer.getLayoutParams();
			wdParamSc.leftMargin = 30;
			wdParamSc.rightMargin = 50;
			wdParamSc.height = LayoutParams.WRAP_CONTENT;
			wdParamSc.width = LayoutParams.MATCH_PARENT;
			llcontainer.setLayoutParams(wdParamSc);
			llcontainer.setPadding(0, 2, 0, 2);
			llcontainer.removeAllViews();
			// The cached text is restored before the watcher is added, so the restore does not
			// count as a student edit.
			etAnswer = (EditText) LayoutInflater.from(activity).inflate(R.layout.layout_blankview_edittext, null);
			etAnswer.setTextSize(25);
			etAnswer.setBackgroundResource(R.drawable.et_bg);
			etAnswer.setHint(R.string.answer);
			etAnswer.setTextColor(Color.BLACK);
			etAnswer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			etAnswer.setSingleLine(false);
			if (examCourseDTO.getCachAnswer() != null) {
				etAnswer.setText((String) examCourseDTO.getCachAnswer());
			}
			// Every change caches the full text. Non-empty text marks the question done; clearing
			// it marks it not done.
			etAnswer.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					examCourseDTO.setCachAnswer(arg0.toString());
					if (arg0.length() > 0) {
						studentDoQuiz(position);
					} else {
						examCourseDTO.setDone(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
			etAnswer.setEnabled(!examCourseDTO.isSubmit());
			llcontainer.addView(etAnswer);
			break;
		case _Blanks:// 填空题
			if (tvTYPE != null) {
				// The title view is hidden only when a type view is passed; createBlanksView still
				// sets its text.
				tvTitle.setVisibility(View.GONE);
				if (position < 0) {
					tvTYPE.setText(activity.getString(R.string.Type_blanks));
				}else{
					tvTYPE.setText((position+1) + "." + activity.getString(R.string.Type_blanks));
				}
			}
			createBlanksView(tvTYPE, position);
			break;
		case _Matching:// 连线题
			if (tvTYPE != null) {
				if (position < 0) {
					tvTYPE.setText(activity.getString(R.string.Type_matches));
				}else{
					tvTYPE.setText((position+1) + "." + activity.getString(R.string.Type_matches));
				}
			}
			createMatchingView(tvTYPE, position);
			break;
		case _Judge:
			if (tvTYPE != null) {
				if (position < 0) {
					tvTYPE.setText(activity.getString(R.string.Type_judge));
				}else{
					tvTYPE.setText((position+1) + "." + activity.getString(R.string.Type_judge));
				}
			}

			// As with free-text questions, the statement comes from the options field.
			String pdTitleStr = StringUtil.replacePTag((String) examCourseDTO.getOptions());
			HtmlImageUtils.setHtmlText(tvTitle, pdTitleStr);
			// Cache "1" restores the true button and "0" the false one; -1 restores neither.
			int CacheId = -1;
			if (examCourseDTO.getCachAnswer() != null) {
				CacheId = Integer.parseInt((String) examCourseDTO.getCachAnswer());
			}
			rgOptions.removeAllViews();
			rgOptions.setOrientation(LinearLayout.HORIZONTAL);
			lastCheckedRbtn = null;
			ViewGroup.MarginLayoutParams paramSc1 = (ViewGroup.MarginLayoutParams) rgOptions.getLayoutParams();
			paramSc1.leftMargin = 30;
			paramSc1.rightMargin = 50;
			paramSc1.height = LayoutParams.WRAP_CONTENT;
			paramSc1.width = LayoutParams.MATCH_PARENT;
			rgOptions.setLayoutParams(paramSc1);
			rgOptions.removeAllViews();
			rgOptions.setPadding(0, 2, 0, 2);
			RadioButton rbtn_yes = new RadioButton(activity);
			// Ids are 1 for true and 0 for false, matching the cached value and what
			// constructAnswer appends. The children, however, are ordered true at 0 and false at
			// 1.
			rbtn_yes.setId(1);
			rbtn_yes.setText("  " + activity.getString(R.string.is_right)
					+ "         ");
			rbtn_yes.setTextAppearance(activity, R.style.exam_content);
			if (CacheId == 1) {
				lastCheckedRbtn = rbtn_yes;
				rbtn_yes.setButtonDrawable(R.drawable.icon_single_choose_checked);
			} else {
				rbtn_yes.setButtonDrawable(R.drawable.icon_single_choose_unchecked);
			}
			RadioButton rbtn_no = new RadioButton(activity);
			rbtn_no.setId(0);
			rbtn_no.setText("  " + activity.getString(R.string.is_wrong));
			rbtn_no.setTextAppearance(activity, R.style.exam_content);
			if (CacheId == 0) {
				lastCheckedRbtn = rbtn_no;
				rbtn_no.setButtonDrawable(R.drawable.icon_single_choose_checked);
			} else {
				rbtn_no.setButtonDrawable(R.drawable.icon_single_choose_unchecked);
			}
			rbtn_no.setEnabled(!examCourseDTO.isSubmit());
			rbtn_yes.setEnabled(!examCourseDTO.isSubmit());
			rgOptions.addView(rbtn_yes);
			rgOptions.addView(rbtn_no);
			rgOptions.setOnCheckedChangeListener(new RadioGroups.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroups group, int checkedId) {
					// Clicks are ignored after submission, so the cache and done state stay fixed.
					if (!examCourseDTO.isSubmit()) {
						studentDoQuiz(position);
						examCourseDTO.setCachAnswer(String.valueOf(checkedId));
						// Maps an id to its child position: id 0 (false) is child 1 and id 1
						// (true) is child 0.
						View view = group.getChildAt(checkedId == 0 ? 1 : 0);
						RadioButton btn = (RadioButton) view;
						btn.setButtonDrawable(R.drawable.icon_single_choose_checked);
						if (lastCheckedRbtn != null) {
							lastCheckedRbtn.setButtonDrawable(R.drawable.icon_single_choose_unchecked);
						}
						lastCheckedRbtn = btn;

					}
				}
			});

			String RightAnswer;
			// Only a reference answer of "1" shows the true label; any other value shows the false
			// label.
			if ("1".equals((String) examCourseDTO.getAnswer())) {
				RightAnswer = activity.getString(R.string.que_answer)
						+ activity.getString(R.string.is_right);
			} else {
				RightAnswer = activity.getString(R.string.que_answer)
						+ activity.getString(R.string.is_wrong);
			}
			HtmlImageUtils.setHtmlText(tvAnswer, RightAnswer);
			break;
		}
	}

	/**
	 * 如果有填空题则创建，则为每一个EditTextle增加监听
	 */
	private void createBlanksView(TextView tvTYPE, final int position) {
		// Clears the container and delegates drawing to Cloze, passing 22, editability (only
		// before submission) and isStuAnswer. Cloze's change callback goes through studentDoQuiz,
		// and the reference answer text comes from Cloze.getAnswer.
		llcontainer.removeAllViews();
		tvTitle.setText(R.string.Type_blanks);
        Cloze bv = new Cloze(examCourseDTO, activity);
		bv.setBlankStudentDoChange(new Cloze.BlankStudentDoChange(){
			@Override
			public void updateBlankSideAdapter() {
				studentDoQuiz(position);
			}

		});
		
		bv.onCreateView(llcontainer,22,!examCourseDTO.isSubmit(),isStuAnswer);
		
		HtmlImageUtils.setHtmlText(tvAnswer, activity.getString(R.string.que_answer)+bv.getAnswer());
	}

	public MatchHelper getMatchHelper() {
		return matchHelper;
	}
	/**
	 * 创建连线题可拖拽视图
	 * 
	 * @param tvTYPE
	 * @param position
	 */
	private void createMatchingView(TextView tvTYPE, final int position) {
		llcontainer.removeAllViews();
		String ppTitleStr = StringUtil.replacePTag(examCourseDTO.getTitle());
		HtmlImageUtils.setHtmlText(tvTitle, ppTitleStr);
		// MatchHelper draws into llcontainer. Its callbacks route edits to studentDoQuiz and
		// replace listdrag whenever a non-null list arrives.
		matchHelper = new MatchHelper(activity,examCourseDTO,llcontainer);
		matchHelper.setMatchDoChange(new MatchHelper.MatchDoChange(){
			
			@Override
			public void updateMacthViewChange() {
				studentDoQuiz(position);
			}

			@Override
			public void setListDrag(List<Map<String, String>> drogList) {
				if(drogList != null){
					listdrag = drogList;
				}
			}
		});
		
		matchHelper.setOpenAttachListener(new MatchHelper.OpenAttachListener(){
			@Override
			public void openAttach(String type, String resId,
					String attachName, String transPath) 
			{
				if (mOnShowPicLinstener != null) {
					// The resource id is passed through getLongValueFromStr and back to a string
					// before reaching the picture listener.
					mOnShowPicLinstener.showPic(type, ""+StringUtil.getLongValueFromStr(resId), attachName, transPath);
				}
			}
		});
		
 		// After submission, a stored student answer is rebuilt with flag true, and
 		// rightAnswer(true) runs once layout finishes. Otherwise the helper is built from the
 		// reference answer with flag false.
 		if(examCourseDTO.isSubmit()){
			if (examCourseDTO.getStdAnswer() != null
					&& ((ArrayList<Map<String, String>>)examCourseDTO.getStdAnswer()).size() > 0) 
			{
				matchHelper.build(
						 (ArrayList<Map<String, String>>) (examCourseDTO.getOptions()),
						 (ArrayList<Map<String, String>>) (examCourseDTO.getStdAnswer())
						 ,true);
				
				matchHelper.setLayoutChangeObserver(new MatchHelper.LayoutChangeObserver() {
					
					@Override
					public void onLayoutChangeFinish(MatchHelper matchHelper) {
						matchHelper.rightAnswer(true);
					}
				});
			}else{
				matchHelper.build(
						 (ArrayList<Map<String, String>>) (examCourseDTO.getOptions()),
						 (ArrayList<Map<String, String>>) (examCourseDTO.getAnswer()),false);
			}
		}else{
			matchHelper.build(
					 (ArrayList<Map<String, String>>) (examCourseDTO.getOptions()),
					 (ArrayList<Map<String, String>>) (examCourseDTO.getAnswer()),false);
		}
		// The helper's drag list becomes both listdrag and the DTO's student answer. This keeps
		// listdrag set for constructAnswer's matching case.
		listdrag = matchHelper.getDrogList();
		examCourseDTO.setStdAnswer(listdrag);
		String matchAnswerStr = activity.getString(R.string.que_answer)+ getMatchAnswer();
		HtmlImageUtils.setHtmlText(tvAnswer, matchAnswerStr);

	}

	/**
	 * 获取A,b,c,d字母
	 * 
	 * @param key
	 * @return
	 */
	private char getEnglishNum(int key) {
		// Adds the code of 'A', so 0 gives 'A' and 2 gives 'C'.
		return (char) (key + 65);
	}

	/**
	 * 构造本题答案：type表示题型
	 * 
	 * @param type
	 * @return
	 */
	public String constructAnswer(int type) {
		// Reads the widgets built for the same type and returns the answer string, setting success
		// on the way. The view must already be built, because the cases index quizOptions,
		// rgOptions and llcontainer.
		Gson json = new Gson();
		answer = new StringBuilder("");
		switch (type) {
		case _SingleChoose:

			// The checked id is the option index. When nothing is checked the cached index is
			// used; if neither exists the answer stays empty.
			int index = rgOptions.getCheckedRadioButtonId();
			if (index > -1 || examCourseDTO.getCachAnswer() != null) {
				if (index == -1)
					index = Integer.parseInt(((String) examCourseDTO
							.getCachAnswer()).trim());
				answer.append(quizOptions.get(index).get("value"));
			}
			checkAnswer();
			break;
		case _MutilChoose:
			// Checked values are joined with "|" in row order, e.g. rows 0 and 2 with values "0"
			// and "2" give "0|2".
			int flag_first = 0;// 标记是否是第一条有效数据
			for (int i = 0; i < llcontainer.getChildCount(); i++) {
				CheckBox checkBox = (CheckBox) ((RelativeLayout) llcontainer
						.getChildAt(i)).getChildAt(0);
				if (checkBox.isChecked()) {
					if (flag_first != 0) {
						answer.append("|" + quizOptions.get(i).get("value"));
					} else {
						answer.append(quizOptions.get(i).get("value"));
						flag_first = 1;
					}
				}
			}
			checkAnswer();
			break;
		case _Question:
			answer = answer.append(etAnswer.getText().toString());
			success = "2";
			break;
		case _Blanks:// 需要判断填空题答案的正确情况
			List<Map<String, String>> blankAnswerList = new ArrayList<Map<String, String>>();
			// Walks the children that carry an Integer tag. Each LinearLayout whose child 1 is an
			// EditText yields its non-empty text with the tag as its value. The loop stops at the
			// first tagged child without that shape, and untagged children are skipped.
			for (int i = 0; i < llcontainer.getChildCount(); i++) {
				if (llcontainer.getChildAt(i).getTag() != null) {
					int tag = (Integer) llcontainer.getChildAt(i).getTag();
					if (llcontainer.getChildAt(i) instanceof LinearLayout) {
						LinearLayout ll = (LinearLayout) llcontainer
								.getChildAt(i);
						if (ll.getChildCount() > 1
								&& ll.getChildAt(1) instanceof EditText) {
							EditText et = (EditText) ll.getChildAt(1);
							String value = et.getText().toString();
							if (et != null && !StringUtil.isEmpty(value)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("text",value);
								map.put("value",tag+"");
								blankAnswerList.add(map);
							}
						} else {
							break;
						}
					} else {
						break;
					}
				}
			}
			// The entries are stored as a JSON array of maps with "text" and "value"; with no
			// entries the answer stays empty.
			if (blankAnswerList.size() > 0) {
				answer.append(json.toJson(blankAnswerList));
			}
			success = checkStuAnswers(blankAnswerList) ? _Right : _Wrong;
			break;
		case _Matching: 
			// The drag pairs become JSON. After submission the JSON is parsed back into the DTO's
			// student answer, and grading compares the pairs with listAnswer.
			if (listdrag.size() > 0) {
				answer.append(json.toJson(listdrag));
			}

			if(examCourseDTO.isSubmit()){
				Gson gson = new Gson();
				Type types = new TypeToken<List<Map<String, String>>>() {}.getType();
				examCourseDTO.setStdAnswer((List<Map<String, String>>) gson.fromJson(answer.toString(), types));
			}
			success = checkStuAnswers(listdrag) ? _Right : _Wrong;
			break;
		case _Judge:
			// Uses the checked id (1 true, 0 false) or falls back to the cache, then compares the
			// digit with the reference, e.g. "1".
			int isRightOrWrong = rgOptions.getCheckedRadioButtonId();
			if (isRightOrWrong > -1 || examCourseDTO.getCachAnswer() != null) {
				if (isRightOrWrong == -1) {
					isRightOrWrong = Integer.parseInt(((String) examCourseDTO.getCachAnswer()).trim());
				}
				answer.append(isRightOrWrong);
			}
			checkPDAnswer();
			break;
		default:
			break;
		}
		return answer.toString();
	}

	public String getSuccess() {
		return success;
	}

	public long getId() {
		return examCourseDTO.getId();
	}

	public String getType() {
		return examCourseDTO.getType();
	}

	/**
	 * Exact string comparison, so order matters: "0|2" against "0|2" is right, while "2|0" is
	 * wrong.
	 */
	private void checkAnswer() {
		if (answer == null) {
			CToast.showToast(activity, R.string.select_answer);
		} else {
            success = answer.toString().equals(((String) examCourseDTO.getAnswer())) ? _Right
                    : _Wrong;

        }
	}

	/**
	 * Same exact comparison for true/false, e.g. "0" against "0" gives _Right.
	 */
	private void checkPDAnswer() {
		if (answer == null) {
			CToast.showToast(activity, R.string.select_answer);
		} else {
			success = answer.toString().equals(((String) examCourseDTO.getAnswer())) ? _Right
					: _Wrong;
		}
	}

	// 判断学生是否做题再判断
	private void studentDoQuiz(int position) {
		// Runs only when a listener is set. Time since the stored start is added to allTime and
		// the start is reset, e.g. start 10 000 ms and now 25 000 ms add 15 000. The listener is
		// told only on the switch from not done to done.
		if (mProcessStudentDoChange != null) {
			examCourseDTO.setAllTime(examCourseDTO.getAllTime() + (StringUtil.getCurrentLongTime() - examCourseDTO.getStartTime()));
			examCourseDTO.setStartTime(StringUtil.getCurrentLongTime());
			LogManager.e("QuizTrace", "QuizTrace-->:" + examCourseDTO.getTitle() + "  " + examCourseDTO.getAllTime() / 1000);
			if (!examCourseDTO.isDone()) {
				examCourseDTO.setDone(true);
				mProcessStudentDoChange.updateProcessSideAdapter(position);
			}
		}
	}

	/**
	 * Returns false if either list is null, the student list is empty or the sizes differ.
	 * Otherwise, every student entry whose value equals a reference value must have the same
	 * trimmed text, e.g. reference {value "0", text "cat"} accepts " cat ". Reference entries with
	 * a null value or text are not checked.
	 */
	private boolean checkStuAnswers(List<Map<String, String>> stuAnswerList) {
		boolean result = true;
		if (stuAnswerList != null && listAnswer != null
				&& stuAnswerList.size() > 0
				&& listAnswer.size() == stuAnswerList.size()) {
			for (int i = 0; i < listAnswer.size(); i++) {
				if (listAnswer.get(i).get("value") != null) {
					for (int j = 0; j < stuAnswerList.size(); j++) {
						if (stuAnswerList.get(j).get("value") != null
								&& stuAnswerList.get(j).get("value")
										.equals(listAnswer.get(i).get("value"))) {
							if (listAnswer.get(i).get("text") != null
									&& !listAnswer.get(i).get("text").trim()
											.equals(stuAnswerList.get(j).get("text").trim())) {
								result = false;
							}
						}
					}
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Only a String answer is converted; any other answer type yields an empty string. "0|2"
	 * becomes "A、C".
	 */
	private String getMutilChooseAnswer() {
		StringBuilder result = new StringBuilder("");
		if (examCourseDTO.getAnswer() instanceof String) {
			String str = (String) examCourseDTO.getAnswer();
			ArrayList<Integer> list = toIntegerArray(str);
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1) {
					result.append(getEnglishNum(list.get(i)) + "、");
				} else {
					result.append(getEnglishNum(list.get(i)));
				}
			}
		}
		return result.toString();
	}

	private ArrayList<Integer> toIntegerArray(String answerStr) {
		ArrayList<Integer> integerArray = new ArrayList<Integer>();

		if (String.valueOf(answerStr) == null) {
			integerArray = null;
		} else {
			// After the bars are removed, each remaining character is read as one digit. So "0|2"
			// gives [0, 2], indexes above 9 cannot be expressed, and a non-digit throws
			// NumberFormatException.
			String answerFormat = answerStr.replace("|", "");
			char[] answerArray = answerFormat.toCharArray();
			int answerArraySize = answerArray.length;
			for (int i = 0; i < answerArraySize; i++) {
				integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
			}
		}
		return integerArray;
	}

	private String getMatchAnswer() {
		StringBuilder result = new StringBuilder("");
		// Sorts the DTO's own answer list in place by numeric "value". Each line then shows the
		// letter of its position, the match label and the text, ending in <br/>.
		if (examCourseDTO.getAnswer() instanceof List) {
			List<Map<String, String>> list = (List<Map<String, String>>) examCourseDTO.getAnswer();
			Collections.sort(list, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> s1, Map<String, String> s2) {
					if((Integer.parseInt(s1.get("value")) < Integer.parseInt(s2.get("value")))){
						return -1;
					}else if(Integer.parseInt(s1.get("value")) == Integer.parseInt(s2.get("value"))){
						return 0;
					}else if(Integer.parseInt(s1.get("value")) > Integer.parseInt(s2.get("value"))){
						return 1;
					}
					return 1;
				}
			});
			for (int i = 0; i < list.size(); i++) {
				result.append(getEnglishNum(i)+""+activity.getString(R.string.match) + StringUtil.replacePTag(list.get(i).get("text"))+"<br/>");
			}
		}
		return result.toString();
	}

	/**
	 * Uses the type stored by setQuizExternelType. With isAnswer true the widgets are disabled;
	 * otherwise most cases leave them alone, but true/false still gets new drawables and loses its
	 * button listeners.
	 */
	public void displayAnswer(boolean isAnswer) {
		switch (mQuizType) {
		case _SingleChoose:// 单项选择题
			 List<Map<String, String>> quizOptions = (List<Map<String, String>>) examCourseDTO.getOptions();
			if (quizOptions != null && quizOptions.size() > 0 && rgOptions != null) {
				int optionSize = quizOptions.size();
				for (int i = 0; i < optionSize; i++) {
					Map<String, String> map = quizOptions.get(i);
					// Row i's child 0 is its radio button, as laid out in the build step.
					RadioButton rbtn = (RadioButton) ((RelativeLayout) rgOptions.getChildAt(i)).getChildAt(0);
					if(isAnswer){
						rbtn.setEnabled(false);
					}
				}
			}
			break;
		case _MutilChoose:// 多项选择题
			List<Map<String, String>> quizOptions1 = (List<Map<String, String>>) examCourseDTO.getOptions();
			if (quizOptions1 != null && quizOptions1.size() > 0 && llcontainer != null) {
				int optionSize = quizOptions1.size();
				for (int i = 0; i < optionSize; i++) {
					Map<String, String> map = quizOptions1.get(i);
					CheckBox checkBox = (CheckBox) ((RelativeLayout) llcontainer.getChildAt(i)).getChildAt(0);
					if(isAnswer){
						checkBox.setEnabled(false);
					}
				}
			}
			break;
		case _Question:// 问答题
			if (llcontainer != null) {
				// Child 0 is the EditText added when the free-text view was built.
				EditText et_answer = (EditText) llcontainer.getChildAt(0);
				if(isAnswer){
					et_answer.setEnabled(false);
				}
			}
			break;
		case _Blanks:// 填空题
			// Acts only when the cached answer is a map.
			Map<String, String> answers = (HashMap<String, String>) examCourseDTO.getCachAnswer();
			if(answers != null && llcontainer != null){
				 // One less than the child count, because the loop starts at child 1.
				 int answerSize = llcontainer.getChildCount() - 1;
				 for (int i = 0; i < answerSize; i++) {
				 	// Starts at child 1, so the container's first child (the title) is skipped.
				 	View view = llcontainer.getChildAt(i+1);
				 	if (view instanceof LinearLayout) {
				 		LinearLayout linear = (LinearLayout) view;
						EditText et = (EditText) linear.getChildAt(1);
						if (isAnswer) {
							et.setEnabled(false);
						}
					}
				}
			}
			break;
		case _Matching:// 连线题
			if (llcontainer != null) {
				// Expects a ScrollView holding a LinearLayout, with the left column at child 0 and
				// the right column at child 2. The right column is walked with the left column's
				// count, so it needs at least that many children.
				ScrollView scrollView = (ScrollView) llcontainer.getChildAt(0);
				LinearLayout matchView = (LinearLayout) scrollView.getChildAt(0);
				LinearLayout leftLayout = (LinearLayout) matchView.getChildAt(0);
				LinearLayout rightLayout = (LinearLayout) matchView.getChildAt(2);
				int viewSize =0;
				if (leftLayout != null) {
					viewSize = leftLayout.getChildCount();
					for (int i = 0; i < viewSize; i++) {
						leftLayout.getChildAt(i).setEnabled(false);
					}
				}
				if (rightLayout != null) {
					for (int i = 0; i < viewSize; i++) {
						rightLayout.getChildAt(i).setEnabled(false);
					}
				}
			}
			break;
		case _Judge:// 判断题
			if (rgOptions != null) {
				// Children 0 and 1 are the true and false buttons, in the order they were added.
				rgOptions.setClickable(false);
				RadioButton rbtn_yes = (RadioButton) rgOptions.getChildAt(0);
				RadioButton rbtn_no = (RadioButton) rgOptions.getChildAt(1);

				rbtn_yes.setButtonDrawable(R.drawable.rb_bg_selected);
				rbtn_no.setButtonDrawable(R.drawable.rb_bg_selected);
				rbtn_yes.setOnCheckedChangeListener(null);
				rbtn_no.setOnCheckedChangeListener(null);
				if(isAnswer){
					rbtn_no.setEnabled(false);
					rbtn_yes.setEnabled(false);
				}
			}
			break;
		}
	}

	public void showAnswer() {
		if (mOnShowAnswerListener != null) {
            // Hands the whole DTO to the listener, if one is set.
            mOnShowAnswerListener.show(examCourseDTO);
        }
	}

	/**
	 * 学生需要做，就需要更新右侧部分的按钮
	 */
	public static interface ProcessStudentDoChange {
		/**
		 * Called from studentDoQuiz with the position given when the view was built: 0, -1 or the
		 * caller's own value.
		 */
		public void updateProcessSideAdapter(int position);
	}

	public static interface OnShowPicLinstener {
		/**
		 * Receives the file type, numeric id string, file name and transfer path of the attachment
		 * to open.
		 */
		public void showPic(String type, String mediaId, String mFileName,
                            String mPath);
	}

	public void setOnShowAnswerListener(OnShowAnswerListener l) {
        this.mOnShowAnswerListener = l;
    }

	public static interface OnShowAnswerListener {
		/**
		 * Receives the question whose answer should be shown.
		 */
		public void show(ExamCourseDTO examCourseDTO);
	}

	public boolean isStuAnswer() {
		return isStuAnswer;
	}

	/**
	 * Read only when a blanks view is built, so it must be set before setQuizExternelTypeView.
	 */
	public void setStuAnswer(boolean isStuAnswer) {
		this.isStuAnswer = isStuAnswer;
	}

	
}
