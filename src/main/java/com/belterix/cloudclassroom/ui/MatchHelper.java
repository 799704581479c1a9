/*
 * Builds and drives a matching question on screen. It shows a left column of lettered option rows
 * and a right column of answer boxes in shuffled order, and the student joins them by tapping one
 * row and then one box. build keeps the answer list sorted as the key and a shuffled copy for
 * display. init creates the rows, create fills in their HTML text and seeds one empty pairing per
 * row, and reCreate later gives each left box and its right box one shared height. Each pair of
 * taps runs through onClick and match, which update spouse tags on the views, redraw the line view
 * and rewrite stdAnswerList; getAnswerBean then sorts that list and grades it against the key.
 */
package com.belterix.cloudclassroom.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.data.QuestionAnswerBean;
import com.belterix.cloudclassroom.interfaces.IHtmlGetter;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名 MatchHelper 用于实现配伍题的操作
 * 
 */
public class MatchHelper implements OnClickListener {

    /**
     * 左右两边的布局标志
     */
    public static String   TAG_LEFT                 = "left";
    /**
     * TAG_LEFT and TAG_RIGHT are stored under the orietion tag key on each left row and right box,
     * and onClick reads that tag to tell which column was tapped.
     */
    public static String   TAG_RIGHT                = "right";

    private LinearLayout   parent_left_layout;                                       //用于放置左边的题目
    private LinearLayout   parent_right_layout;                                      //用于放置右边的答案
    /**
     * init looks this up only after building rows, so it stays unset when there are no options.
     */
    private DrawLineView   lineView;                                                 //画线的View
    /**
     * Row count, taken from quizOptions in build; it bounds every loop over leftLayouts,
     * rightLayouts and mAnswerList, so those lists must hold at least this many entries.
     */
    private int            childSize;                                                //一边看的item的数量

    /**
     * The last highlighted left row and right box, kept so the next tap in that column can reset
     * the old highlight.
     */
    private View           preLeftTv;
    private View           preRightTv;
    public static int      LINE_MEASURE_WIDTH;
    public static int      screenWidth              = 0;

    /**
     * Views by row index; each view's id equals its list position, so a clicked view's id indexes
     * these lists and, for right boxes, mAnswerList.
     */
    private ArrayList<View> rightLayouts            = new ArrayList<View>();
    private ArrayList<View> leftLayouts             = new ArrayList<View>();
    /**
     * The left row and right box picked but not yet paired; match pairs them once both are set and
     * then clears both.
     */
    private View           l_textview;
    private View           r_textview;
    /**
     * When true, init creates every row and box disabled, and disabled views do not fire onClick,
     * so no pairing can be made.
     */
    private boolean        isAnswer;                                                 //是不是标准答案
    private OpenAttachListener mOpenAttachListener;
    // 标准答案
    private ArrayList<Map<String, String>> correctAnswerList;

    // 试题的选项
    private ArrayList<Map<String, String>> quizOptions;

    // 如果是答案解析，此选项为用户答案,如果为答题时，此选项表示是用户选择的选项
    private ArrayList<Map<String, String>> mAnswerList;
    // 选项与其标准选项配对的结果
    private List<Map<String, String>>      stdAnswerList            = new ArrayList<Map<String, String>>();
    // 服务端返回的需要检验的答案
    private ArrayList<Map<String, String>> tempAnswerList           = new ArrayList<Map<String, String>>();
    private Activity                       activity;
    
    private LayoutInflater inflater;
    private LayoutChangeObserver layoutChangeObserver;
    /**
     * Becomes true at the first completed pairing and is not reset anywhere in this class.
     */
    private boolean                    hasOperate               = false;
    // 记录每个空格Html 的高度
    private Map<Integer, Integer>      mapHight;
    /**
     * Top and bottom margin in pixels given to every box, in init and again in changeLayout.
     */
    private static final int           VERTICAL_SPACING         = 5;
    private static final int           PADDING                  = 10;
    private LinearLayout               parentLayout;
    private ExamCourseDTO              examCourseDTO;

    /**
     * Read from a dimension resource in the constructor; getTotalHeight measures every box at
     * exactly this width.
     */
    private int                        TEXTVIEW_WIDTH;                   //子view的宽度 用来计算子view的真实高度
    private MatchDoChange              mMatchDoChange;

    /**
     * Keeps the question, its key and the container that init will add its scroll view to. The
     * cast throws ClassCastException unless getAnswer returns an ArrayList or null.
     */
    @SuppressLint("UseSparseArrays")
    public MatchHelper(Activity activity, ExamCourseDTO examCourseDTO, LinearLayout parentLayout) {
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.examCourseDTO = examCourseDTO;
        this.correctAnswerList = (ArrayList<Map<String, String>>) examCourseDTO.getAnswer();
        mapHight = new HashMap<Integer, Integer>();
        TEXTVIEW_WIDTH = activity.getResources().getDimensionPixelSize(R.dimen.SIZE_420);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater =(LayoutInflater) activity.getSystemService("layout_inflater");
    }

    /**
     * @param quizOptions
     *            传过来的试题选项
     * @param userAnswerslist
     *            传过来的学生的答案,可能为用户已经做过的答案。或者是用户答题后选择的答案 传过来的答案为打乱的答案
     * @param isAnswer 是不是标准答案
     */
    public void build(ArrayList<Map<String, String>> quizOptions,
            ArrayList<Map<String, String>> userAnswerslist, boolean isAnswer) {
        this.quizOptions = quizOptions;
        this.isAnswer = isAnswer;
        // 给标准答案排序, 规则是从小到大排序
        Collections.sort(userAnswerslist, new Comparator<Map<String, String>>() {
            // This sorts the caller's list in place, comparing "value" by length and then as
            // strings, so "2" sorts before "10". A null value throws here.
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                String value1 = lhs.get("value");
                String value2 = rhs.get("value");
                if (value1.length() != value2.length()) {
                    return value1.length() - value2.length();
                }
                return value1.compareTo(value2);
            }
        });

        // tempAnswerList keeps the sorted order and serves as the key for checkStuAnswers and
        // rightAnswer; it is cleared first so a second build does not append to the old key.
        tempAnswerList.clear();
        tempAnswerList.addAll(userAnswerslist);
        // A separate copy, so shuffling it leaves the key order intact; the right column is built
        // in this shuffled order, and a box's id indexes it.
        mAnswerList = new ArrayList<Map<String, String>>();
        mAnswerList.addAll(userAnswerslist);
        Collections.shuffle(mAnswerList);
        // With null options childSize keeps its earlier value, which is zero on a fresh helper.
        if(quizOptions != null){
            this.childSize = quizOptions.size();
        }
        // Order matters: init creates the views that create fills and reCreate measures.
        init();
        create();
        reCreate();
    }

    /**
     * For each row it appends to stdAnswerList an unpaired entry whose value is the row number
     * counted from 1 and whose text is empty. It then writes the option HTML into the left text
     * view and the shuffled answer HTML into the right one. An error reading either side is
     * printed, and that row's text is left blank.
     */
    private void create() {
        for (int i = 0; i < childSize; i++) {
            String options = null;
            String answers = null;
            try {
                options = StringUtil.replacePTag(quizOptions.get(i).get("text"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<String, String>();
            // Row i gets value i+1, the same value match writes when that row is paired, so
            // removeSameMap replaces this placeholder.
            map.put("value", "" + (i + 1));
            map.put("text", "");
            stdAnswerList.add(map);
            try {
                Map<String, String> answerMap = null;
                // Falls back to the key entry at i only when the shuffled list is shorter than the
                // row count.
                if (mAnswerList != null && mAnswerList.size() > i) {
                    answerMap = mAnswerList.get(i);
                } else {
                    answerMap = correctAnswerList.get(i);
                }
                answers = StringUtil.replacePTag(answerMap.get("text"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Child 1 of the left row is the box, since child 0 is the letter label; child 0 of
            // each box is its text view.
            TextView leftText = (TextView) ((RelativeLayout)((LinearLayout)leftLayouts.get(i)).getChildAt(1)).getChildAt(0);
            // getTotalHeight uses this index tag as the key into mapHight, and
            // OnGetterChangeListener reads it back, so it must be set before any measuring.
            leftText.setTag(i);
            TextView rightText = (TextView) ((RelativeLayout)rightLayouts.get(i)).getChildAt(0);
            rightText.setTag(i);

            // A row with missing text keeps its index tag but gets no text.
            if (options == null || answers == null) {
                continue;
            }
            HtmlImageUtils.setHtmlText(leftText,options);
            HtmlImageUtils.setHtmlText(rightText, answers);
        }

    }
    
    /**
     * Rewrites one text view's HTML when reflashView is called, then resizes that view's row,
     * using the Integer tag that create put on the view as the row index.
     */
    class OnGetterChangeListener implements IHtmlGetter{
    	
    	private TextView tv;
    	private String content;
    	
    	public OnGetterChangeListener(TextView tv, String html) {
    		this.tv  = tv;
    		this.content = html;
		}
    	
		@Override
		public void reflashView(int h) {
			HtmlImageUtils.setHtmlText(tv, content);
			// A text view without an Integer tag throws here.
			int key = (Integer)tv.getTag();
			LayoutParams paramsLeftParent = new LayoutParams(
				    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			changeLayout(key, paramsLeftParent);
		}
    	
    }
    
    /**
     * Posts the height pass to the main looper, so it runs in a later message and not inside
     * build. Once every row is resized, the observer is told that the layout is finished.
     */
    private void reCreate() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                LayoutParams paramsLeftParent = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                
                for (int i = 0; i < childSize; i++) {
                    // The same LayoutParams object is handed to every left row.
                    changeLayout(i, paramsLeftParent); 
                }
                if (layoutChangeObserver != null) {
                    layoutChangeObserver.onLayoutChangeFinish(MatchHelper.this);

                }
            }
        });
    }
    
    /**
     * Measures the left box and then the right box of one row, which leaves mapHight holding the
     * taller of the two, and fixes both boxes at that height. For example, a left box measuring
     * 120 pixels and a right box measuring 80 leave 120 in mapHight and make both boxes 120 tall.
     * The outer left row wraps its content around its box.
     */
    private void changeLayout(int key, LayoutParams paramsLeftParent){
    	
    	getTotalHeight((RelativeLayout)((LinearLayout) leftLayouts.get(key)).getChildAt(1));
        getTotalHeight((RelativeLayout)rightLayouts.get(key));
        // 左右两边使用记录的同一高度
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        		mapHight.get(key));
        // A new params object replaces init's, so the margins must be set again.
        params.setMargins(0, VERTICAL_SPACING, 0, VERTICAL_SPACING);
        ((LinearLayout) leftLayouts.get(key)).getChildAt(1).setLayoutParams(params);
        leftLayouts.get(key).setLayoutParams(paramsLeftParent);
        rightLayouts.get(key).setLayoutParams(params);
    }

    private void init() {
        // The inflated view is wrapped in a new ScrollView before it goes into parentLayout, so a
        // tall question can scroll.
        View matchView = inflater.inflate(com.belterix.cloudclassroom.R.layout.matchview, null);
        ScrollView sv = new ScrollView(activity);
        sv.addView(matchView);
        parentLayout.addView(sv);

        parent_left_layout = (LinearLayout) matchView.findViewById(R.id.parent_left_layout);

        parent_right_layout = (LinearLayout) matchView.findViewById(R.id.parent_right_layout);

        // With no options, no rows are built and lineView is not looked up.
        if(quizOptions == null || quizOptions.size() <= 0 ){
            return;
        }
        // One params object is shared by every left box and right box; changeLayout later gives
        // each row's boxes their own.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LayoutParams paramsLeftParent = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, VERTICAL_SPACING, 0, VERTICAL_SPACING);

        for (int i = 0; i < childSize; i++) {
        	 RelativeLayout.LayoutParams lAttachParams = new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             lAttachParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
             
            // The left row is tagged as left, routes its clicks to this helper, and has id i so
            // that onClick and match can index it.
            final LinearLayout leftLlt = new LinearLayout(activity);
            leftLlt.setTag(R.id.orietion,TAG_LEFT);
            leftLlt.setOnClickListener(this);
            leftLlt.setId(i);
            leftLlt.setGravity(Gravity.CENTER_VERTICAL);
            leftLlt.setOrientation(LinearLayout.HORIZONTAL);
            leftLlt.setLayoutParams(paramsLeftParent);
            TextView leftOpText = new TextView(activity);
			leftOpText.setTextAppearance(activity, R.style.exam_content);
            leftOpText.setText(StringUtil.Number2Alphabet(i) + "、");
            leftLlt.addView(leftOpText);
            RelativeLayout leftRtl = new RelativeLayout(activity);
            leftRtl.setBackgroundResource(R.drawable.et_bg);
            leftRtl.setLayoutParams(params);
            
            TextView leftText = new TextView(activity);
			leftText.setTextAppearance(activity, R.style.exam_content);
			leftRtl.addView(leftText);
            try {
            	// Only the first resource entry of an option decides its attachment icon and what
            	// a tap on it opens. A missing fileType, or an entry of another shape, throws
            	// before the icon is added, so the error is printed and the row has no icon.
            	Object optionsInfo = quizOptions.get(i);
                final Object optionsRes = ((Map<String, String>) optionsInfo).get("resource");
                if(optionsRes != null && ((List<Map<String, String>>) optionsRes).size()>0){
                    ImageView leftAttach = new ImageView(activity);
                    if (((List<Map<String, String>>) optionsRes).get(0).get("fileType").equals("image")) {
                        leftAttach.setImageResource(R.drawable.attach_pic);
                    } else if (((List<Map<String, String>>) optionsRes).get(0).get("fileType").equals("audio")) {
                        leftAttach.setImageResource(R.drawable.attach_audio);
                    } else {//视频和文件，不显示缩略
                        // Other file types still get an icon view, but it is hidden and takes no
                        // space.
                        leftAttach.setVisibility(View.GONE);
                    }
                    leftAttach.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // With no listener set, tapping the icon does nothing.
                            if (mOpenAttachListener != null) {
                                Map<String, String> resFile = ((List<Map<String, String>>) optionsRes).get(0);
                                String type = String.valueOf(resFile.get("fileType")); //文件类型
                                // The listener gets the id as returned by getLongValueFromStr, and
                                // a name made by prefixing that id to the file name; for example,
                                // id 42 and name a.png give 42a.png.
                                String resId = new StringBuilder().append(StringUtil.getLongValueFromStr(resFile.get("id"))).toString();
                                String attachName = new StringBuilder().append(resId).append(resFile.get("name")).toString(); //文件名
                                String transPath = resFile.get("transPath");
                                mOpenAttachListener.openAttach(type, resId, attachName, transPath);
                            }
                        }
                    });
                    leftRtl.addView(leftAttach, lAttachParams); 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            leftLlt.addView(leftRtl);
            leftLayouts.add(leftLlt);
            parent_left_layout.addView(leftLlt);
            // The right box is itself the clickable view and has no label, unlike the left row,
            // where the box is child 1.
            RelativeLayout rightRtl = new RelativeLayout(activity);
            rightRtl.setTag(R.id.orietion,TAG_RIGHT);
            rightRtl.setBackgroundResource(R.drawable.et_bg);
            rightRtl.setLayoutParams(params);
            rightRtl.setOnClickListener(this);
            rightRtl.setId(i);
            
            TextView rightText = new TextView(activity);
			rightText.setTextAppearance(activity, R.style.exam_content);
			rightRtl.addView(rightText);
            try {
            	// The right box at position i shows mAnswerList's shuffled entry i, not key entry
            	// i.
            	Object answersInfo = mAnswerList.get(i);
                final Object answersRes = ((Map<String, String>) answersInfo).get("resource");
                if (answersRes != null
                        && ((List<Map<String, String>>) answersRes).size() > 0) {
                    ImageView rightAttach = new ImageView(activity);
                    if (((List<Map<String, String>>) answersRes).get(0).get("fileType").equals("image")) {
                        rightAttach.setImageResource(R.drawable.attach_pic);
                    } else if (((List<Map<String, String>>) answersRes).get(0).get("fileType").equals("audio")) {
                        rightAttach.setImageResource(R.drawable.attach_audio);
                    } else {//视频和文件，不显示缩略
                        rightAttach.setVisibility(View.GONE);
                    }
                    rightAttach.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mOpenAttachListener != null) {
                                Map<String, String> resFile = ((List<Map<String, String>>) answersRes).get(0);
                                String type = String.valueOf(resFile.get("fileType")); //文件类型
                                String resId = new StringBuilder().append(StringUtil.getLongValueFromStr(resFile.get("id"))).toString();
                                String attachName = new StringBuilder().append(resId).append(resFile.get("name")).toString(); //文件名
                                String transPath = resFile.get("transPath");
                                mOpenAttachListener.openAttach(type, resId, attachName, transPath);
                            }
                        }
                    });
                    RelativeLayout.LayoutParams rAttachParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rAttachParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rightRtl.addView(rightAttach, rAttachParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rightLayouts.add(rightRtl);
            parent_right_layout.addView(rightRtl);            
            
            // Review mode disables both sides, so taps are ignored.
            if (isAnswer) {
                leftLlt.setEnabled(false);
                rightRtl.setEnabled(false);                 
            } else{
                leftLlt.setEnabled(true);
                rightRtl.setEnabled(true);                
            }

        }
        lineView = (DrawLineView) matchView.findViewById(R.id.lineview);

    }

    /**
     * A left tap and a right tap, in either order, complete a pair; a second tap in the same
     * column only moves that column's highlight to the new view. Every tap calls match, which acts
     * only when both sides are chosen.
     */
    @Override
    public void onClick(View view) {
        // Only the rows and boxes built in init get this listener, and each carries the orietion
        // tag read here.
        if (view.getTag(R.id.orietion).equals(TAG_LEFT)) {
            if (preLeftTv != null) {
                ((LinearLayout) preLeftTv).getChildAt(1).setBackgroundResource(R.drawable.et_bg);
            }
            // On a left row the highlight goes on child 1, the box, not on the whole row.
            l_textview = view;
            ((LinearLayout) l_textview).getChildAt(1).setBackgroundResource(R.drawable.et_bg_checked);
            preLeftTv = l_textview;
        } else {
            if (preRightTv != null) {
                preRightTv.setBackgroundResource(R.drawable.et_bg);
            }
            r_textview = view;
            r_textview.setBackgroundResource(R.drawable.et_bg_checked);
            preRightTv = r_textview;
        }
        match();
    }

    /**
     * Drops every entry that shares the new pair's value or its text. The value match removes the
     * placeholder or an earlier pairing of that left row. The text match removes an earlier
     * pairing of that right text. Each option and each non-empty answer text then appears at most once. It
     * walks backwards so that removing an entry does not skip the next one.
     */
    private void removeSameMap(Map<String, String> map) {

        for (int j = stdAnswerList.size() - 1; j > -1; j--) {
            // 如果配对之前的标准答案与配对之后的标准答案相同（避免出现重复配对）
            if (stdAnswerList.get(j).get("value").equals(map.get("value"))
                    || (!"".equals(map.get("text"))
                            && stdAnswerList.get(j).get("text").equals(map.get("text")))) {
                stdAnswerList.remove(j);
            }
        }

    }

    /**
     * Links the chosen left row and right box through spouse tags in both directions, records the
     * pair in stdAnswerList and redraws the lines. Before linking, it clears the spouse tag of
     * each side's former partner, so no view stays linked to one that has been paired elsewhere.
     */
    private void match() {
        if (l_textview != null && r_textview != null) {

            // 连接线上的两边有交换，所以将左右的文字都用tag 标上与对方相连

            View tv = (View) r_textview.getTag(R.id.spouse);
            // For example, if box B was paired with row 1 and is now chosen for row 2, row 1 loses
            // its link here.
            if (tv != null) {
                tv.setTag(R.id.spouse, null);
            }

            View tv2 = (View) l_textview.getTag(R.id.spouse);
            if (tv2 != null) {
                tv2.setTag(R.id.spouse, null);
            }
            l_textview.setTag(R.id.spouse, r_textview);
            r_textview.setTag(R.id.spouse, l_textview);

            // 将用户配对的结果保存
            Map<String, String> map = new HashMap<String, String>();
            // The value is the position of the clicked left row.
            for (int i = 0; i < childSize; i++) {
                // i runs only over row indexes, so a left id outside 0..childSize-1 would leave
                // the map with no value.
                if (i == l_textview.getId()) {
                    map.put("value", "" + (i + 1));
                }
            }
            // The right box's id indexes the shuffled list, which is the order the right column
            // was built in.
            map.put("text", mAnswerList.get(r_textview.getId()).get("text"));
            // Example with three rows, starting from placeholders 1, 2 and 3 with empty text.
            // Pairing row 1 with text B removes placeholder 1 and appends {1,B}. Pairing row 2
            // with B then removes placeholder 2 by value and {1,B} by text, leaving {3,""} and
            // {2,B}. Row 1 now has no entry, and the list is one shorter than the row count.
            removeSameMap(map);
            stdAnswerList.add(map);
           
            // 这给的是下标为 i的view
            lineView.draw(leftLayouts);
            hasOperate = true;
            if (mMatchDoChange != null) {
                mMatchDoChange.updateMacthViewChange();
                // The listener gets stdAnswerList itself, so later pairings and getAnswerBean's
                // sort change what it holds.
                mMatchDoChange.setListDrag(stdAnswerList);
            }
           

            ((LinearLayout)l_textview).getChildAt(1).setBackgroundResource(R.drawable.et_bg);
            // Both highlights are cleared and both picks reset, so the next pair starts from
            // scratch.
            r_textview.setBackgroundResource(R.drawable.et_bg);
            l_textview = null;
            r_textview = null;

        }
    
    }

    /**
     * True once any pair has been made on this helper.
     */
    public boolean hasOperate() {
        return hasOperate;

    }

    // 计算布局的高度，并记录同一行的最大高度
    public void getTotalHeight(ViewGroup v) {

        if (v == null) {
            return;
        }
        // The width is fixed at TEXTVIEW_WIDTH and the height unbounded, so the measured height is
        // what the content needs at that width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(TEXTVIEW_WIDTH,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        v.measure(widthSpec, heightSpec);
        int tempHeigh = v.getMeasuredHeight();
        // The key comes from the box's first child, the text view that create tagged with its row
        // index; both boxes of a row share it.
        int key = (Integer)((TextView) v.getChildAt(0)).getTag();
        // The stored height only grows. A smaller measurement keeps the earlier value, so after a
        // row's second box is measured the entry holds the taller of the two, and later
        // remeasuring never shrinks a row.
        if (mapHight.get(key) != null && tempHeigh <= mapHight.get(key)) {
            tempHeigh = mapHight.get(key);
        }
        mapHight.put(key, tempHeigh);
    }

    /**
     * 监听用户操作
     */
    public interface MatchDoChange {
        /**
         * Called after each pairing, before setListDrag.
         */
        void updateMacthViewChange();

        /**
         * Receives stdAnswerList itself after each pairing.
         */
        void setListDrag(List<Map<String, String>> dragAnswer);
    }

    /**
     * 监听配伍题的创建结束
     * 
     * 
     */
    public interface LayoutChangeObserver {
        /**
         * Called once per reCreate, on the main thread, after every row has been resized.
         */
        public void onLayoutChangeFinish(MatchHelper helper);
    }

    public interface OpenAttachListener {

        /**
         * The arguments come from the first resource entry of the tapped option or answer.
         */
        public void openAttach(String type, String id, String name, String webpath);
    }

    /**
     * @param mMatchDoChange the mMatchDoChange to set
     */
    public void setMatchDoChange(MatchDoChange mMatchDoChange) {
        this.mMatchDoChange = mMatchDoChange;
    }

    /**
     * @param layoutChangeObserver
     */
    public void setLayoutChangeObserver(LayoutChangeObserver layoutChangeObserver) {
        this.layoutChangeObserver = layoutChangeObserver;
    }

    /**
     * With true, links left row i to each right box whose text equals the text of entry i of the
     * sorted key list, then redraws to show the key's pairing. With false, it clears every row's
     * and box's link and redraws. Empty or null box texts never match. An error on one pair is
     * printed, and the loop goes on.
     */
    public void rightAnswer(boolean isAnswer) {
 
        for (int i = 0; i < childSize; i++) {
            if (isAnswer) {
                for (int j = 0; j < childSize; j++) {
                    try {
                        String userAnswer = mAnswerList.get(j).get("text");
                        if (userAnswer != null && !"".equals(userAnswer)
                                && userAnswer.equals(tempAnswerList.get(i).get("text"))) {
                            // If two boxes hold the same text, row i ends up linked to the later
                            // one, while both boxes point back to row i.
                            leftLayouts.get(i).setTag(R.id.spouse, rightLayouts.get(j));
                            rightLayouts.get(j).setTag(R.id.spouse, leftLayouts.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                leftLayouts.get(i).setTag(R.id.spouse, null);
                rightLayouts.get(i).setTag(R.id.spouse, null);
            }
        }
        // Relies on lineView, which init looks up only when there is at least one option.
        lineView.draw(leftLayouts);
    }

    /**
     * 获取拖拽答案
     */
    public List<Map<String, String>> getDrogList() {
        // Returns the live list, so its order changes when getAnswerBean sorts it.
        return this.stdAnswerList;
    }

    /**
     * Sorts stdAnswerList in place by value and puts it, with the question id and a success flag,
     * into a new bean. The flag is 1 for a fully correct pairing and 0 otherwise.
     */
    public QuestionAnswerBean getAnswerBean() {
        //此时排序安装value从小到大的顺序
        Collections.sort(stdAnswerList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                // Sorts stdAnswerList in place, comparing "value" as strings.
                String value1 = lhs.get("value");
                String value2 = rhs.get("value");
                // With ten or more rows, plain string order puts "10" before "2", unlike the
                // length-first sort in build.
                return value1.compareTo(value2);
            }
        });
        
        QuestionAnswerBean bean = new QuestionAnswerBean();
        bean.setId(examCourseDTO.getId());
        bean.setAnswer(stdAnswerList);
        // The bean holds the same list object that was graded.
        bean.setSuccess(checkStuAnswers(stdAnswerList) ? 1 : 0);
        return bean;
    }

    /**
     * 核对学生的回答
     * 
     * @param stuAnswerList 学生的答案
     * @return true 完全答对
     */
    private boolean checkStuAnswers(List<Map<String, String>> stuAnswerList) {
        // The result starts as correct. It turns false on an empty list, a size mismatch, or any
        // key value whose student entry has different trimmed text. An unpaired row's placeholder
        // text is empty, so it fails against non-empty key text; for example, key {1,A},{2,B}
        // against student {1,A},{2,""} gives false.
        boolean result = true;

        // A pairing that dropped a row's entry leaves the student list shorter than the key, which
        // fails here.
        if (stuAnswerList == null || tempAnswerList == null || stuAnswerList.size() <= 0
                || tempAnswerList.size() != stuAnswerList.size()) {
            result = false;
        } else {
            for (int i = 0; i < tempAnswerList.size(); i++) {
                String value1 = tempAnswerList.get(i).get("value");
                // Key entries with no value are skipped, and so are student entries with no value.
                if (value1 == null) {
                    continue;
                }

                for (int j = 0; j < stuAnswerList.size(); j++) {
                    String value2 = stuAnswerList.get(j).get("value");
                    if (value2 == null) {
                        continue;
                    }

                    if (value2.equals(value1)) {
                        String answer1 = tempAnswerList.get(i).get("text");
                        String answer2 = stuAnswerList.get(j).get("text");
                        // A key entry with null text counts as matched, whatever the student
                        // chose.
                        if (answer1 == null || answer1.trim().equals(answer2.trim())) {
                            continue;
                        } else {
                            // There is no break, so the loops run to the end, but result never
                            // returns to true.
                            result = false;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 关闭可选操作
     */
    public void setEnabled() {
        // Disables every row and box so taps are ignored; lineView is not redrawn, so any lines
        // already drawn stay as they are.
        for(int i=0; i<childSize; i++) {
            leftLayouts.get(i).setEnabled(false);
            rightLayouts.get(i).setEnabled(false); 
        }
    }

    /**
     * @return the mOpenAttachListener
     */
    public OpenAttachListener getOpenAttachListener() {
        return mOpenAttachListener;
    }

    /**
     * @param mOpenAttachListener the mOpenAttachListener to set
     */
    public void setOpenAttachListener(OpenAttachListener mOpenAttachListener) {
        this.mOpenAttachListener = mOpenAttachListener;
    }

}
