/*
 * Runs a quiz pushed to the student: the raw order string is decoded for the exam id and name, and
 * the question list is fetched on the shared executor. The fetch reports back through the handler
 * with INIT_QUIZUI or NETWORK_ERROR, and initQuizExternelUI must then run to build the side list
 * adapter, the ViewPager of question pages and the page indicator. Paging updates per-question
 * start times, selection flags and currentPosition. Confirming the submit dialog builds answerMap
 * and answerDatas first, then sends answerMap over the command channel and uploads answerDatas on
 * a separate thread. After that, isSubmit and isShowAnswer change how later pages are drawn.
 */
package com.belterix.cloudclassroom.process;

import Decoder.BASE64Encoder;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.QuizExternelAdpater;
import com.belterix.cloudclassroom.adapter.QuizPageAdapter;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.QuestionAnswerBean;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.order.OrderDecoder;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.ui.PageNavigation;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.MapUtils;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

public class QuizExternelProcess{
	private LauncherActivity activity;
	private DoQuizFragment quizExternel;
	private Handler mHandler;
	private List<ExamCourseDTO> quizList;
	private QuizExternelAdpater adapterQuiz;
	private String raw;
	private ViewPager vpQuiz;
	private QuizPageAdapter adtQuizPage;
	/**
	 * Index of the page now selected; changeSelectedStatus reads it to clear the old selection
	 * before overwriting it.
	 */
	private int currentPosition=0;
	/**
	 * Message codes posted to mHandler when loading questions or uploading answers.
	 */
	private final int NETWORK_ERROR = -1,
						INIT_QUIZUI = 1;
	private boolean isSubmit;//是否已提交
	private Gson gson;
	private Thread thread;
	private ArrayList<QuestionAnswerBean> answerDatas;
	private PageNavigation nav;
	/**
	 * Millisecond time the quiz was pushed; while it stays 0 the reported answer time is 0.
	 */
	private long currPushTime = 0;
	
	/**
	 * Set only when there are two or more questions, so the indicator is updated only when it was
	 * initialised and shown.
	 */
	private boolean isPageNavVisiable = false;
	public QuizExternelProcess(LauncherActivity activity, Handler mHandler,DoQuizFragment quizExternel,String raw){
		this.activity = activity;
		this.quizExternel = quizExternel;
		this.mHandler = mHandler;
		this.raw = raw;
		isSubmit = false;
		gson = new Gson();
		
		
		// Only the layout is switched here; questions are not fetched until initExtranelData is
		// called.
		initExtranelView();
	}
	
	/** 
	* @Title: initExtranelView 
	* @Description: 获取数据之前布局修改
	*/
	private void initExtranelView(){
		quizExternel.changLayout2Externel();
	}
	
	/** 
	* @Title: initExtranelData 
	* @Description: 设置测验标题并获取测验数据
	*/
	public void initExtranelData(){
		// With a blank examId no fetch runs and no handler message is sent.
		Map<String,Object> map = OrderDecoder.decode(raw);
		final String examId = (String) map.get("examId");
		//需处理测验标题
		if (StringUtils.isNotBlank(examId)) {
			quizExternel.setExternelTitle((String)map.get("examName"));
			
			AppClassClient.getExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					try{
						String uid= AppClassClient.getInstance().getUserInfo()
								.getUserId();
						// quizList is written on the worker thread and read on the handler side
						// only after INIT_QUIZUI is posted.
						quizList = OperateData.getQuestionContentList(uid,examId,activity);
						mHandler.sendEmptyMessage(INIT_QUIZUI);
					}catch(Exception e){
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
						
				}
				
			});
		}
	}
	
	/** 
	* @Title: setUpQuizView 
	* @Description: 初始化点号跳转
	*/
	private void setUpQuizView(){
		View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.layout_quiz_exertnel_ui, null);
		vpQuiz = (ViewPager)view.findViewById(R.id.vp_quiz_externel);
		
		adtQuizPage = new QuizPageAdapter(quizList,mHandler,activity,quizExternel);
		adtQuizPage.setStudentDoChange(new QuizPageAdapter.IStudentDoChange() {
			
			@Override
			public void updateSideAdapter(int position) {
				// Marking the question done lets the side list redraw and lowers the unanswered
				// count in showSubmitDialog.
				quizList.get(position).setDone(true);
				adapterQuiz.notifyDataSetChanged();
			}
		});
		if(vpQuiz!=null){
			// A limit equal to the question count keeps every question page alive instead of
			// letting off-screen pages be destroyed.
			vpQuiz.setOffscreenPageLimit(quizList.size());
			vpQuiz.setAdapter(adtQuizPage);
			vpQuiz.setCurrentItem(currentPosition);
			vpQuiz.setOnPageChangeListener(mOnPageChangeListener);
			
			quizExternel.getExternelQuizLinearLayout().removeAllViews();
			quizExternel.getExternelQuizLinearLayout().addView(view);
			//首次进入，默认第一页选项首次选中时
			if(quizList.size()>0){
				// onPageSelected does not fire for the initial page, so the first question's start
				// time is set here.
				quizList.get(0).setStartTime(StringUtil.getCurrentLongTime());
			}
			
			nav = (PageNavigation)view.findViewById(R.id.ll_pagination);
			final int childPagerCount = quizList.size();  
			if(childPagerCount>1){
				isPageNavVisiable = true;
				nav.setVisibility(View.VISIBLE);
				// Total pages, then 5 indicators shown per group.
				nav.setInitData(childPagerCount, 5);//总数/每页显示的页面指示数  
				nav.setPageNavigationClickListener(new PageNavigation.PageNavigationClickListener() {  
	    
					@Override  
					public void onToLastPageClick() {  
						vpQuiz.setCurrentItem(childPagerCount - 1);//末页  
					}  
	    
					@Override  
					public void onToFirstPageClick() {  
						vpQuiz.setCurrentItem(0);//首页  
					}

					@Override
					public void onPageIndicatorClick(int postion) {
						vpQuiz.setCurrentItem(postion);//指定页  
					}  
				});  
			}
			
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			vpQuiz.setCurrentItem(position);
		}
	};
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			
			//测验跳页时记录起始时间
			quizList.get(position).setStartTime(StringUtil.getCurrentLongTime());
			
			// After this call currentPosition equals position, so displayAnswer below shows the
			// newly selected page.
			changeSelectedStatus(position);
			// Once submitted, each page the student moves to is redrawn in its submitted state.
			if (isSubmit) {
				adtQuizPage.updateAfterSubmit(position,isSubmit);
			}
			//切换页时，扩展区显示答案
			if (isShowAnswer) {
				adtQuizPage.displayAnswer(currentPosition);
			}
			
			if (quizExternel!=null) {
				quizExternel.hideSoftInput(vpQuiz);
			}
		}
	};
	
	/**
	 * Order matters: for a move from page 2 to 5, item 2 is cleared, item 5 is set and only then
	 * currentPosition becomes 5.
	 */
	private void changeSelectedStatus(int position){
		if(isPageNavVisiable){
			nav.setPageIndicatorSelected(position);
		}
		quizList.get(currentPosition).setSelected(false);
		quizList.get(position).setSelected(true);
		adapterQuiz.notifyDataSetChanged();

		currentPosition = position;
	}
	
	public void onClick(View v){
		switch(v.getId()){
		// Refresh shows the loading view and refetches the questions.
		case R.id.btn_quiz_externel_refresh:
			activity.showloading();
			initExtranelData();
			break;
		case R.id.btn_quiz_externel_start:
			quizExternel.hideSoftInput(v);
			showSubmitDialog((Button)v);
			break;
		}
	}
	
	/** 
	* @Title: submitAnswer2Netty 
	* @Description: 提交答案到netty服务器
	*/
	private void submitAnswer2Netty(){
		// answerMap must already be built by constructJsonAnswer; this method only serialises it.
		String answer = gson.toJson(answerMap);
		long answerTime = 0;
		if(currPushTime>0){
			// Elapsed time in whole seconds, e.g. 95400 ms since the push gives 95.
			answerTime = (System.currentTimeMillis()-currPushTime)/1000;
		}
		BASE64Encoder b64 = new BASE64Encoder();
		String transForAnswer = new String(b64.encodeBuffer(answer.getBytes()));
		
		// Line breaks from the encoder are stripped so the answers field is one continuous string.
		if(transForAnswer.indexOf("\n")>-1){
			transForAnswer = transForAnswer.replaceAll("\n", "");
		}
		// Arguments alternate key and value; answers carries the Base64 form of the answer JSON.
		Map<String, Object> senderMap = MapUtils.toMapWithUUID("command",
				OrderMark.SECTIONTEST_START, "name", activity.getUser_2()
						.getName(), "role", "student", "time",
						answerTime,
				"userId", activity.getUser_2().getUserId(), "teacherId",
				activity.getTeacherId(), "answers", transForAnswer);
		CommandSender.getIC().sendMessage(senderMap);
	}
	
	private Map<String,Object> answerMap;
	
	/** 
	* @Title: constructJsonAnswer 
	* @Description: 收集所有答案 
	*/
	private void constructJsonAnswer(){
		
		// Both collections are rebuilt on each call, so earlier answers do not carry over.
		answerMap = new HashMap<String,Object>();
		answerDatas = new ArrayList<QuestionAnswerBean>(); 
		//每一题的答案
		for(int i=0;i<quizList.size();i++){
			// Every question is flagged submitted, answered or not.
			quizList.get(i).setSubmit(true);//点击提交可以查看答案解析
			// Only questions that are done and have an analysis entry give a full answer; the rest
			// store a literal string of two quote characters. Keys are page indexes as strings,
			// e.g. "0", "1".
			if(adtQuizPage.getAnalysisMap().get(i)!=null && quizList.get(i).isDone()){
				QuizAnalysisStuProcess qasp = adtQuizPage.getAnalysisMap().get(i);
				Map<String,Object> map = new HashMap<String,Object>();
				// 题型 3、4 的答案为 JSON 列表
				if(Integer.parseInt(qasp.getType())==4||
						Integer.parseInt(qasp.getType())==3){
					// For types 3 and 4 the built answer text is parsed into a list of maps so it
					// nests as a JSON array.
					Type type = new TypeToken<List<Map<String, String>>>(){}.getType();  
					List<Map<String, String>> list = gson.fromJson(qasp.constructAnswer(Integer.parseInt(qasp.getType())), type);
					map.put("answer",list);
					answerDatas.add(new QuestionAnswerBean(qasp.getId(),Integer.parseInt(qasp.getSuccess()),list));
				}else{
					map.put("answer",qasp.constructAnswer(Integer.parseInt(qasp.getType())));
					answerDatas.add(new QuestionAnswerBean(qasp.getId(),Integer.parseInt(qasp.getSuccess()),qasp.constructAnswer(Integer.parseInt(qasp.getType()))));
				}
				map.put("id", ""+qasp.getId());
				map.put("type", qasp.getType());
				map.put("success",qasp.getSuccess());
				LogManager.e("Dana-constructJsonAnswer", "QuizTime:"+quizList.get(i).getAllTime()/1000);
				// Time is reported in seconds, e.g. 12500 becomes "12".
				map.put("time", ""+quizList.get(i).getAllTime()/1000);
				answerMap.put(""+i, map);
			}else{
				answerMap.put(""+i, "\"\"");
			}	
		}
	}
	
	private CommonSubmitDialog submitDialog;
	private String [] builderstrs;
	/** 
	* @Title: showSubmitDialog 
	* @Description: 展示提交对话框
	*/
	private void showSubmitDialog(final Button bt){
		// Counts questions not yet marked done, for the dialog text.
		int nodoNum = 0;
		for(ExamCourseDTO dto:quizList){
			if(!dto.isDone()){
				nodoNum++;
			}
		}
		
		// The dialog is built once and reused; its confirm listener keeps the button passed on the
		// first call.
		if(submitDialog==null){
			submitDialog = new CommonSubmitDialog(activity);
			builderstrs = activity.getResources().getStringArray(R.array.submit_title_array);
			submitDialog.setMessage(R.string.submit_system);
			submitDialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitDialog.dismiss();
					// Removing the listener and greying the button stops a second submission from
					// it.
					bt.setOnClickListener(null);
					bt.setBackgroundColor(Color.GRAY);
					
					// This order is required: both senders read the answerMap and answerDatas
					// built by constructJsonAnswer.
					constructJsonAnswer();
					submitAnswer2Netty();
					submitAnswer2Net();
					
					isSubmit = true;
					//修改ui
					adtQuizPage.updateAfterSubmit(currentPosition,isSubmit);
					//隐藏刷新按钮
					quizExternel.getBtnExternelRefresh().setOnClickListener(null);
					quizExternel.getBtnExternelRefresh().setBackgroundColor(Color.GRAY);
				}
			});
			submitDialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitDialog.dismiss();
				}
			});
		}
		// With all questions done the formatted tip shows the total; otherwise three array pieces
		// are joined, e.g. 10 questions with 3 unanswered.
		if(nodoNum==0){
			submitDialog.setMessage(String.format(activity.getResources().getString(R.string.quiz_submit_tip),quizList.size()));
		}else{
			submitDialog.setMessage(builderstrs[0]+quizList.size()+
					builderstrs[1]+nodoNum+builderstrs[2]);
		}
		submitDialog.show();
	}
	
	/** 
	* @Title: submitAnswer2Net 
	* @Description: 提交答案到web服务器
	*/
	private void submitAnswer2Net() {
	
		// Runs on its own thread so destoryThread can interrupt it. A failed upload posts
		// NETWORK_ERROR, which the fragment shows as a toast.
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(100L);
					OperateData.submitAnswerDatas(activity.getUser_2().getUserId(), answerDatas,activity);
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Stops the upload thread only while it is still running.
	 */
	public void destoryThread(){
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
	}
	
	/** 
	* @Fields isShowAnswer : 是否显示答案
	*/
	private boolean isShowAnswer = false;
	/** 
	* @Title: showAnlysis 
	* @Description: 查看答案与分析 
	*/
	public void showAnlysis(){
		if(adtQuizPage!=null){
			// isShowAnswer stays true, so later page changes also show answers.
			isShowAnswer = true;
			adtQuizPage.displayAnswer(currentPosition);
		}
	}
	
	/** 
	* @Title: dismissSubmitDialog 
	* @Description: 销毁提交dialog
	*/
	public void dismissSubmitDialog(){
		if(submitDialog!=null&&submitDialog.isShowing()){
			submitDialog.dismiss();
		}
	}
	
	/** 
	* @Title: initQuizExternelUI 
	* @Description:初始化测验扩展区
	*/
	public void initQuizExternelUI(){
		// A null quizList (an exam with no questions) is shown as an empty one. A selection is set
		// only when at least one question exists.
		if(quizList==null){
			quizList = new ArrayList<ExamCourseDTO>();
		}
		// adapterQuiz must exist before any page change or done-callback calls
		// notifyDataSetChanged on it.
		adapterQuiz = new QuizExternelAdpater(quizList,activity);
		if(quizList!=null&& quizList.size()>0){
			quizList.get(0).setSelected(true);
			currentPosition = 0;
		}
		
		setUpQuizView();
	}
	
	/**
	 * Clears the activity's reference to this fragment, then pops it off the back stack.
	 */
	private void close(){
		activity.otherFrag = null;
		activity.popBackStackImmediate();
	}

	
	public long getCurrPushTime() {
		return currPushTime;
	}

	public void setCurrPushTime(long currPushTime) {
		this.currPushTime = currPushTime;
	}
}
