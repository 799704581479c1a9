/*
 * Turns a list of ExamCourseDTO questions into ViewPager pages, one page per list element.
 * instantiateItem copies each DTO's questionType and questionTitle into type and title, then
 * builds a QuizAnalysisStuProcess bound to that page's views and stores it by position in
 * mapQuizAnalysisStuProcess. updateAfterSubmit and displayAnswer use that map to reach a page's
 * processor later. Image attachments open in an overlay on the page and audio attachments go to
 * IQuizExternel. Side-panel changes go to the IStudentDoChange listener, so setStudentDoChange
 * must be called before any processor reports one.
 */
package com.belterix.cloudclassroom.adapter;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.interfaces.IQuizExternel;
import com.belterix.cloudclassroom.process.QuizAnalysisStuProcess;
import com.belterix.cloudclassroom.ui.RadioGroups;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class QuizPageAdapter extends PagerAdapter{
	
	/**
	 * Backing questions indexed by page position; formatQuiz changes these elements in place when
	 * their pages are built.
	 */
	private List<ExamCourseDTO> list;
	private LauncherActivity activity;
	private BitmapManager bitmapManager;
	private LayoutInflater inflater;
	private IQuizExternel quizExternel;
	/**页码与该页题目处理器的映射*/
	private Map<Integer, QuizAnalysisStuProcess> mapQuizAnalysisStuProcess;
	
	/**
	 * Entries are appended each time a page is instantiated and removed when that page is
	 * destroyed.
	 */
	private ArrayList<QuizAnalysisStuProcess> analysisProcess = new ArrayList<QuizAnalysisStuProcess>();
	private Handler mHandler;
	public QuizPageAdapter(List<ExamCourseDTO> list,Handler mHandler,LauncherActivity activity,IQuizExternel quizExternel) {
		this.list = list;
		this.activity = activity;
		this.mHandler = mHandler;
		this.quizExternel = quizExternel;
		// The BitmapManager is built once per adapter from a bitmap decoded from bg_transparent
		// and is shared by every page's image overlay.
		this.bitmapManager = new BitmapManager(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_transparent));
		inflater = LayoutInflater.from(activity.getBaseContext());
		mapQuizAnalysisStuProcess = new HashMap<Integer, QuizAnalysisStuProcess>();
	}
	
	
	/**
	 * Detaches the page view and drops its processor from analysisProcess, but the position stays
	 * in mapQuizAnalysisStuProcess. updateAfterSubmit and displayAnswer can still reach a
	 * destroyed page's processor until that position is instantiated again and its entry is
	 * overwritten.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		analysisProcess.remove(mapQuizAnalysisStuProcess.get(position));
	}


	
	/**
	 * A page position with no processor is ignored.
	 */
	public void updateAfterSubmit(int index,boolean isAnswer){
		// The index is a page position, the same key instantiateItem used when it stored the
		// processor.
		QuizAnalysisStuProcess process = mapQuizAnalysisStuProcess.get(index);
		if(process == null)
			return;
		process.displayAnswer(isAnswer);
	}
	
	public void displayAnswer(int index){
		QuizAnalysisStuProcess process = mapQuizAnalysisStuProcess.get(index);
		if(process == null)
			return;
		process.showAnswer();		
	}



	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is identified by its own root view, because instantiateItem returns the view it
		// adds.
		return view == object;
	}

	@Override
	public void startUpdate(View view) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and re-create every page on
		// notifyDataSetChanged. Each re-creation replaces the page's processor in analysisProcess
		// and mapQuizAnalysisStuProcess.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no page state is kept, and restoreState does nothing, so pages are
		// always rebuilt from the list.
		return null;
	}

	@Override
	public int getCount() {
		return list.size();
	}



	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// The layout is inflated without a parent and attached to the container only after the
		// processor and all listeners are set up.
		final View view = inflater.inflate(R.layout.item_quize_xertnel_quiz_ui, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.item_student_doquiz_tv_title);
		ImageView tvTitleAttach = (ImageView) view.findViewById(R.id.layout_student_doquiz_tv_title_attach);
		final FrameLayout iv_big_layout=(FrameLayout) view.findViewById(R.id.iv_big_layout);
		final ImageView iv_big=(ImageView) view.findViewById(R.id.iv_big);
		TextView tvTYPE = (TextView) view.findViewById(R.id.tv_item_student_doquiz_tv_type);
		RadioGroups rgOptions = (RadioGroups) view.findViewById(R.id.layout_student_doquiz_rg_answeroptions);
		LinearLayout llcontainer = (LinearLayout) view.findViewById(R.id.layout_student_doquiz_cbg_answeroptions);
		TextView tvAnalysis = (TextView) view.findViewById(R.id.id_doquiz_tvAnalysis);
		TextView tvAnswer = (TextView) view.findViewById(R.id.id_doquiz_tvAnswer);
		// formatQuiz mutates the list element itself, so later reads of the same DTO see the
		// normalized type and title.
		ExamCourseDTO mExamCourseDTO = formatQuiz(list.get(position));
		
		// Integer.parseInt throws NumberFormatException when questionType is null or not numeric.
		// A value of "4" selects the drag branch below and "3" the question-and-answer branch.
		int type = Integer.parseInt(mExamCourseDTO.getType());
		//添加附件
		tvTitleAttach.setVisibility(View.GONE);
		// The attachment icon appears only when fileType is exactly "image" or "audio" and
		// filePath is non-null; any other combination leaves it GONE.
		if(mExamCourseDTO.getFileType() != null && 
				(mExamCourseDTO.getFileType().equals("image") || mExamCourseDTO.getFileType().equals("audio")) && 
				mExamCourseDTO.getFilePath() != null){
			tvTitleAttach.setVisibility(View.VISIBLE);
			if(mExamCourseDTO.getFileType().equals("image")){
				tvTitleAttach.setBackgroundResource(R.drawable.attach_pic);
			}else if(mExamCourseDTO.getFileType().equals("audio")){
				tvTitleAttach.setBackgroundResource(R.drawable.attach_audio);
			}
		}
		
		QuizAnalysisStuProcess mQuizAnalysisStuProcess = new QuizAnalysisStuProcess(mExamCourseDTO,activity);
		mQuizAnalysisStuProcess.setStuAnswer(true);
		mQuizAnalysisStuProcess.initView(tvTitle, tvTitleAttach, llcontainer, rgOptions, tvAnswer);
		analysisProcess.add(mQuizAnalysisStuProcess);
		
	
		// Runs when the processor reports an attachment tap. isPlayAudio is set on the activity
		// for both kinds before branching. Image bytes are loaded from the download URL built from
		// the id, using the stu folder and the given name, into this page's overlay.
		mQuizAnalysisStuProcess.setmOnShowPicLinstener(new QuizAnalysisStuProcess.OnShowPicLinstener() {
			
			@Override
			public void showPic(String type, String id, String name,String transPath) {
				activity.isPlayAudio = true;
				String filePath = FileUtils.getRoot() + "cloudclassroom/courseelement/stu";
				if(type.equals("image")){
					iv_big_layout.setVisibility(View.VISIBLE);
					bitmapManager.loadBitmap(DownloadUtil.buildDownloadUrl(id), filePath, name, iv_big);	
				}else if(type.equals("audio")){
					quizExternel.showAttach(type, id,name,transPath);
				}
				
			}
		});
		
		//点击大图关闭
		iv_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the enlarged image hides the overlay again; the loaded bitmap stays in
				// the ImageView.
				iv_big_layout.setVisibility(View.GONE);
				
			}
		});
		
		// For types other than 3 and 4, all three lists stay null and are passed to initListData
		// as null. Type 3 receives only the answer list.
		List<Map<String, String>> listdrag = null;
		List<Map<String, String>> listQuession = null;
		List<Map<String, String>> listAnswer = null;
		//拖拽
		if (type == 4) {
			//答案选项
			listAnswer = (List<Map<String, String>>) mExamCourseDTO.getAnswer();
			// listdrag is a copy of listAnswer, so the shuffle leaves the answer list stored on
			// the DTO in order.
			listdrag = new ArrayList<Map<String, String>>(listAnswer);
			// Shuffling the copy presents the drag choices in random order each time the page is
			// created, including re-creations triggered by POSITION_NONE.
			Collections.shuffle(listdrag);
			listQuession = (List<Map<String, String>>) mExamCourseDTO.getOptions();
			}else
			//问答
			if(type == 3) {
				listAnswer = (List<Map<String, String>>) mExamCourseDTO.getAnswer();
			}
		mQuizAnalysisStuProcess.initListData(listdrag, listQuession, listAnswer);
		
		
		
		mQuizAnalysisStuProcess.setStudentDoChange(new QuizAnalysisStuProcess.ProcessStudentDoChange() {
			
			@Override
			public void updateProcessSideAdapter(int position) {
				// mIStudentDoChange is read when the callback fires, not when the page is built,
				// so it only has to be set before the first change.
				mIStudentDoChange.updateSideAdapter(position);//改变侧边栏
			}
		});
		// Each page gets its own ShowAnswerListener holding that page's analysis and answer views.
		mQuizAnalysisStuProcess.setOnShowAnswerListener(new ShowAnswerListener(tvAnalysis,tvAnswer));
		mQuizAnalysisStuProcess.setQuizExternelTypeView(type, tvTYPE,position);
		mQuizAnalysisStuProcess.setQuizExternelType(type);
		// put replaces any earlier processor stored for this position, such as one from a page
		// that was destroyed and re-created.
		mapQuizAnalysisStuProcess.put(position, mQuizAnalysisStuProcess);
		container.addView(view);
		return view;
	}

	

	
	
	/**
	 * Returns the live map, not a copy, so callers see pages added or replaced afterwards.
	 */
	public Map<Integer,QuizAnalysisStuProcess> getAnalysisMap(){
		return mapQuizAnalysisStuProcess;
	}


	/**
	 * Reveals a page's analysis and answer views. An empty analysis shows the analysis label
	 * followed by a fixed no-analysis message through Html.fromHtml. A non-empty analysis goes
	 * through HtmlImageUtils with the same label prefix.
	 */
	class ShowAnswerListener implements QuizAnalysisStuProcess.OnShowAnswerListener{
		private TextView tvAnalysis;
		private TextView tvAnswer;
		public ShowAnswerListener(TextView tvAnalysis,TextView tvAnswer){
			this.tvAnalysis = tvAnalysis;
			this.tvAnswer = tvAnswer;
		}
		@Override
		public void show(ExamCourseDTO mExamCourseDTO) {
			tvAnalysis.setVisibility(View.VISIBLE);
			if(StringUtil.isEmpty(mExamCourseDTO.getAnalysis()))
				tvAnalysis.setText(Html.fromHtml(activity.getString(R.string.analysis) +"此题无解析"));
			else
				HtmlImageUtils.setHtmlText(tvAnalysis, activity.getResources().getString(R.string.analysis)+ mExamCourseDTO.getAnalysis());
			tvAnswer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies questionType into type and questionTitle into title on the same object and returns
	 * it.
	 */
	private ExamCourseDTO formatQuiz(ExamCourseDTO mExamCourseDTO) {
		mExamCourseDTO.setType(mExamCourseDTO.getQuestionType());
		mExamCourseDTO.setTitle(mExamCourseDTO.getQuestionTitle());
		return mExamCourseDTO;
	}

	/**
	 * Receives the position reported by a page's processor so the side panel can be updated.
	 */
	public interface IStudentDoChange{
		void updateSideAdapter(int position);
	}

	private IStudentDoChange mIStudentDoChange;

	public void setStudentDoChange(IStudentDoChange mIStudentDoChange) {
		this.mIStudentDoChange = mIStudentDoChange;
		
	}
}
