/*
 * Shows a matching question as two side-by-side lists: fixed question items in a grid, and answer
 * items in a drag-sort list the student reorders. Callers pass the data through setList or
 * setObject, the question through setDataMap and the width through initArgum, all before
 * createMatchingView. createMatchingView builds both lists, measures every row and gives all rows
 * the tallest measured height. It then adds the view to the container. Each drop swaps two answers
 * in the shared listdragAfter, and getAnswerBean scores that order against listAnswer.
 */
package com.belterix.cloudclassroom.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.data.QuestionAnswerBean;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MatchView {
	private Context context;
	private View matchView;
	private LinearLayout llcontainer;
	private Activity activity;// activity引用
	/**
	 * Static, so the width set by one instance's initArgum is what every instance measures rows
	 * with.
	 */
	public static int screenWidth;// 屏幕总宽度
	private List<Map<String, String>> listAnswer;// 参考答案数据
	private List<Map<String, String>> listQuession;// 题目字源总数据
	/**
	 * Order shown in the drag list. When shuffled it is a new list holding the same map objects as
	 * listAnswer, so writes to its maps also show up in listAnswer.
	 */
	private List<Map<String, String>> listdragAfter;
	private ExamCourseDTO examCourseDTO;
	private QuessionListAdapter adtQuession;
	private DragSortListView lvdrag;
	private DragListAdapter adtdrag;
	private MyGridView gvQuession;
	/**
	 * Set by the QuessionListAdapter constructor to the list it wraps, which createMatchingView
	 * passes as listQuession.
	 */
	private List<Map<String, String>> list;
	private int viewIndex;

	private int firstMaxHeight;
	private int itemMaxHeight;
	private int imageMaxHeight;

	private MatchStudentDoChange mMatchStudentDoChange;

	/**
	 * Becomes true on the first drop that changes positions and is never reset.
	 */
	private boolean hasMove = false;

	public MatchView(LinearLayout llcontainer, Context mContext) {
		this.llcontainer = llcontainer;
		this.context = mContext;
	}

	public void setObject(Object listdrag, Object listQuession) {
		setList((List<Map<String, String>>) listdrag,
				(List<Map<String, String>>) listQuession);
	}

	/**
	 * Must run before createMatchingView, because getTotalHeightofListView measures each row at
	 * exactly this width.
	 */
	public void initArgum(Activity activity, int metrics, int viewIndex) {
		this.activity = activity;
		this.screenWidth = metrics;
		this.viewIndex = viewIndex;
	}

	/**
	 * 重新给list赋值
	 *
	 * @param listAnswer
	 * @param listQuession
	 */
	public void setList(List<Map<String, String>> listAnswer,
			List<Map<String, String>> listQuession) {
		this.listAnswer = listAnswer;
		this.listQuession = listQuession;
	}

	/**
	 * When canTouchListView is false the drag list is listAnswer itself rather than a shuffled
	 * copy.
	 */
	private void shuffle(boolean beshuffle) {
		if (beshuffle)
			listdragAfter = shuffle(listAnswer);
		else
			listdragAfter = listAnswer;
	}

	public void setDataMap(ExamCourseDTO examCourseDTO) {
		this.examCourseDTO = examCourseDTO;
	}

	public boolean hasMove() {
		return hasMove;
	}

	public void createMatchingView(Context context, boolean canTouchListView) {
		shuffle(canTouchListView);// 打乱拖动顺序
		matchView = LayoutInflater.from(context).inflate(
				R.layout.layout_subject_matchview, null);
		lvdrag = (DragSortListView) matchView.findViewById(R.id.id_lv_subject_drag);
		// 适配数据源
		adtdrag = new DragListAdapter(context);
		lvdrag.setAdapter(adtdrag);
		lvdrag.setDropListener(onDrop);// 设置drop监听
		lvdrag.setEnabled(canTouchListView);

		gvQuession = (MyGridView) matchView.findViewById(R.id.id_gv_subject_quession);
		// 适配数据源
		adtQuession = new QuessionListAdapter(context, listQuession);
		gvQuession.setAdapter(adtQuession);

		int height = getItemHeight(0);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// getItemHeight already counts one divider per row; this adds another divider height for
		// each row on top of that.
		layoutparams.height = height + lvdrag.getDividerHeight()
				* lvdrag.getCount();
		llcontainer.addView(matchView, layoutparams);
		llcontainer.invalidate();

	}

	private boolean isFirstHeightFlag = true;// 第一次加载
	/**
	 * 获取所有content的高度部分
	 *
	 * @return
	 */
	@SuppressLint("NewApi")
	private int getItemHeight(int h) {
		// Measures both columns, which raises itemMaxHeight to the tallest row of either. It
		// writes that height into every row map of both lists and refreshes both adapters so the
		// rows redraw at one height.
		int size = lvdrag.getCount();
		getTotalHeightofListView(lvdrag, lvdrag.getDividerHeight() * size);
		getTotalHeightofListView(gvQuession, gvQuession.getVerticalSpacing()
				* size);

		// itemMaxHeight holds the tallest row of both columns, because it keeps growing across
		// both getTotalHeightofListView calls. A larger h is added to it, not substituted.
		int mHeight = itemMaxHeight;
		if (h > itemMaxHeight) {
			mHeight = itemMaxHeight + h;
		}

		if (listdragAfter != null) {
			int sizeStr = listdragAfter.size();
			for (int i = 0; i < sizeStr; i++) {
				Map<String, String> map = listdragAfter.get(i);
				// Height is stored as a string, and each adapter's getView reads it back with
				// Integer.parseInt.
				map.put("height", "" + mHeight);
			}
		}

		if (list != null) {
			int sizeStr = list.size();
			for (int i = 0; i < sizeStr; i++) {
				Map<String, String> map = list.get(i);
				map.put("height", "" + mHeight);
			}

		}
		adtQuession.notifyDataSetChanged();
		adtdrag.notifyDataSetChanged();
		// For example, 4 rows with a tallest row of 80 and dividers of 2 give (80 + 2) * 4 = 328.
		return (itemMaxHeight + lvdrag.getDividerHeight()) * size;

	}

	/**
	 * 获取ListView总高度
	 *
	 * @param listView
	 */
	@SuppressLint("NewApi")
	public void getTotalHeightofListView(AbsListView listView,
			int verticalSpacing) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			// Builds a fresh row through the adapter and measures it at the exact screen width
			// with unbounded height, so the result is the row's natural height.
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(screenWidth,
							View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));

			int tempHeigh = mView.getMeasuredHeight();
			// itemMaxHeight only grows and is never reset, so a second measuring pass can only
			// keep or raise it.
			tempHeigh = tempHeigh > itemMaxHeight ? tempHeigh : itemMaxHeight;
			itemMaxHeight = tempHeigh;
		}

		// firstMaxHeight keeps the maximum found by the first call, which covers only the drag
		// list.
		if (isFirstHeightFlag) {
			firstMaxHeight = itemMaxHeight;
		}
		isFirstHeightFlag = false;
	}

	public List<Map<String, String>> getDrogList() {
		return adtdrag.getAdapterList();
	}

	/**
	 * 将数值字符串转换为整数,为"null"时返回0
	 *
	 * @param strDouble
	 * @return
	 */
	private int strDoubleToInteger(String strDouble) {
		if ("null".equals(String.valueOf(strDouble))) {
			return 0;
		}
		return (int) (Double.valueOf(strDouble) / 1);
	}

	/**
	 * 获取所有答案Bean
	 *
	 * @return
	 */
	public QuestionAnswerBean getAnswerBean() {
		List<Map<String, String>> answer = new ArrayList<>();
		for (int i = 0; i < listdragAfter.size(); i++) {
			Map<String, String> map = new HashMap<>();
			// value is the 1-based position in the current drag order, so three rows get "1", "2"
			// and "3" with their texts in that order.
			map.put("value", "" + (i + 1));
			map.put("text", listdragAfter.get(i).get("text"));
			answer.add(map);
		}
		QuestionAnswerBean bean = new QuestionAnswerBean();
		bean.setId(examCourseDTO.getId());
		bean.setAnswer(answer);
		List<Map<String, String>> reference = new ArrayList<>();
		for (Map<String, String> item : listAnswer) {
			Map<String, String> copy = new LinkedHashMap<>(item);
			// getItemHeight wrote height into these same map objects, so it is removed before the
			// comparison.
			copy.remove("height");
			reference.add(copy);
		}
		// 1 only when this rebuilt list equals listAnswer without its height entries. Key sets
		// must match, not just the order of the texts.
		bean.setSuccess(reference.equals(answer) ? 1 : 0);
		return bean;
	}

	/**
	 * 拖动适配器
	 */
	public class DragListAdapter extends ArrayAdapter<Map<String, String>> {
		public DragListAdapter(Context context) {
			// ArrayAdapter keeps the list it is given, so the swaps in onDrop on listdragAfter
			// change what this adapter shows.
			super(context, 0, listdragAfter);
		}

		public List<Map<String, String>> getAdapterList() {
			return listdragAfter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a new row.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_subject_matchview_item, null);
			TextView tv = (TextView) view.findViewById(R.id.drag_handle);
			if (listdragAfter.get(position).get("height") != null)
				tv.setHeight(Integer.parseInt(listdragAfter.get(position).get(
						"height")));
			buildImageGetter(tv, listdragAfter.get(position).get("text"));
			return view;
		}

		@Override
		public Map<String, String> getItem(int position) {
			return super.getItem(position);
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Collections.swap exchanges the two rows instead of moving one. Dragging row 0 onto
			// row 2 in [A, B, C] gives [C, B, A].
			if (from != to) {
				hasMove = true;
				Collections.swap(adtdrag.getAdapterList(), from, to);
				adtdrag.notifyDataSetChanged();
				if (mMatchStudentDoChange != null) {
					mMatchStudentDoChange.updateMacthViewChange();
					mMatchStudentDoChange.setListDrag(adtdrag.getAdapterList());
				}
			}
		}
	};

	/**
	 * 分类适配器
	 */
	public class QuessionListAdapter extends ArrayAdapter<Map<String, String>> {

		public QuessionListAdapter(Context context, List<Map<String, String>> lists) {
			super(context, 0, lists);
			list = lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_subject_matchview_quession, null);
			TextView tv = (TextView) view.findViewById(R.id.id_tv_subject_item);
			TextView textA = (TextView) view.findViewById(R.id.id_tv_subject_item_before);

			textA.setText(list.get(position).get("value"));

			if (list.get(position).get("height") != null)
				tv.setHeight(Integer.parseInt(list.get(position).get("height")));
			buildImageGetter(tv, list.get(position).get("text"));
			return view;
		}

		@Override
		public Map<String, String> getItem(int position) {
			return super.getItem(position);
		}
	}

	/**
	 * 打乱排序方法
	 *
	 * @param <T>
	 * @param l
	 * @return 返回打乱后的List集合
	 */
	public <T> List<T> shuffle(List<T> l) {
		List<T> list = new ArrayList<T>();
		// The array holds each of 1 to size exactly once in random order, so subtracting 1 gives
		// every index of l exactly once.
		int[] ints = randomCommon(0, l.size() + 1, l.size());
		for (int i = 0; i < l.size(); i++) {
			list.add(l.get(ints[i] - 1));
		}
		return list;
	}

	/**
	 * 生成n个不同随机数,从min到max之间的整数
	 *
	 * @param min
	 * @param max
	 * @param n
	 * @return
	 */
	private int[] randomCommon(int min, int max, int n) {
		// Returns null when n distinct values cannot fit in the range or the range is reversed.
		if (n > (max - min + 1) || max < min) {
			return null;
		}
		int[] result = new int[n];
		int count = 0;
		while (count < n) {
			// With min 0 this picks from 0 to max - 1. result starts filled with zeros, so 0
			// always looks taken, and only 1 to max - 1 are ever accepted.
			int num = (int) (Math.random() * (max - min)) + min;
			boolean flag = true;
			// Scans all n slots, including unfilled ones, which is why the zeros count as taken.
			for (int i = 0; i < n; i++) {
				if (num == result[i]) {
					flag = false;
					break;
				}
			}
			if (flag) {
				result[count] = num;
				count++;
			}
		}
		return result;
	}

	/**
	 * 以HTML方式显示内容(含图片)
	 *
	 * @param v
	 * @param content
	 */
	@SuppressLint("NewApi")
	private void buildImageGetter(TextView v, String content) {
		HtmlImageUtils.setHtmlText(v, content);
	}

	public void setMatchStudentDoChange(MatchStudentDoChange mMatchStudentDoChange) {
		this.mMatchStudentDoChange = mMatchStudentDoChange;
	}
	
	public interface MatchStudentDoChange{
		void updateMacthViewChange();
		void setListDrag(List<Map<String, String>> listdrag);
	}
}
