/*
 * Shows a non-focusable pop-up grid of search results taken from ungrouped students, with a
 * no-data label in place of the grid when nothing matches. The constructor inflates the layout,
 * wires the views and installs one empty adapter. Callers then pass the full group list and the
 * current keyword to update(). update() filters them through filterKeyWord(), which flattens every
 * group's members when the keyword is empty. Tapping a result asks the GroupStudentOperation to
 * move that student, and the cell is removed only when the move reports success.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.SearchListAdapter;
import com.belterix.cloudclassroom.data.UnGroupStudent;
import com.belterix.cloudclassroom.data.UserInfo;
import com.belterix.cloudclassroom.interfaces.GroupStudentOperation;
import com.belterix.cloudclassroom.utils.Hanyu;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：全班学生中的搜索学生窗口
 */
public class SearchUnGroupStudentPopWindow extends BasePopupWindow {
	private Context context;
	private SearchListAdapter adapter;
	private View mView;
	private GridView gridview;
	private TextView tvNodata;
	private GroupStudentOperation operation;
	
	public SearchUnGroupStudentPopWindow(Context c, GroupStudentOperation operation) {
		this.context = c;
		this.operation = operation;
		super.setFocusable(false);//不按键BACK覆盖，不拦截外部事件
		super.setInputMethodMode(INPUT_METHOD_NEEDED);//需要输入法
		super.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.setBackgroundDrawable(new ColorDrawable());
		super.setOutsideTouchable(false);
		
		mView = LayoutInflater.from(c).inflate(R.layout.pop_ungroup_student_search, null);
		setContentView(mView);
		
		// initViews must run before initData, because initData attaches the adapter to gridview.
		initViews();
		
		// Passing null creates the single adapter up front with no list, so later calls only swap
		// its list.
		initData(null);
		
		
	}
	
	/**
	 * 方法描述：按输入的搜索字符串来进行学生搜索
	 */
	public void update(List<UnGroupStudent> userList, String keyWord){
		List<UserInfo> newList = filterKeyWord(userList, keyWord);
		if(null!=newList && newList.size()>0){
			gridview.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			initData(newList);
		} else {
			gridview.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 方法描述：按搜索字符串来进行学生搜索
	 * @param userList 
	 * @description 可以按学生名字搜索，也可以按拼音搜索
	 */
	private List<UserInfo> filterKeyWord(List<UnGroupStudent> userList, String keyWord) {
		List<UserInfo> newList= null;
		// A null group list yields null, which update() treats like no matches.
		if(null == userList){
			return null;
		} else if (StringUtil.isEmpty(keyWord)) {
			newList = getUserList(userList);
			return newList;
		}

		// Matching is a case-sensitive substring test on the name or on the string getStringPinYin
		// returns for it. A student listed in two groups is added twice.
		newList= new ArrayList<UserInfo>();
		Hanyu hanyu = new Hanyu();
		List<UserInfo> list=null;
		for(UnGroupStudent m: userList){
			if(null==m.getList())continue;
			list= m.getList();
			for(UserInfo u: list){
				if(u.getName().contains(keyWord) || hanyu.getStringPinYin(u.getName()).contains(keyWord)){
					newList.add(u);
				}
			}
		}
		return newList;
	}
	
	/**
	 * 功能描述：将分组组成一个数组
	 * @param list
	 */
	private List<UserInfo> getUserList(List<UnGroupStudent> list) {
		if(null == list) return null;
		
		List<UserInfo> userList = new ArrayList<UserInfo>();
		for(UnGroupStudent gp : list) {
			if(null == gp.getList()) continue;
			userList.addAll( gp.getList());
		}
		return userList;
	}
	
	private void initData(List<UserInfo> newList) {
		if (adapter == null) {
			adapter = new SearchListAdapter(context, newList);
			gridview.setAdapter(adapter);
		} else {
			adapter.setList(newList);
		}
	}

	private void initViews() {
		gridview = (GridView) mView.findViewById(R.id.gridview);
		tvNodata = (TextView) mView.findViewById(R.id.tv_nodata);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean success = false;
				if (null != operation) {
					// The student is read back from the adapter at the tapped position, so it is
					// the one the grid currently shows.
					UserInfo user = (UserInfo) gridview.getAdapter().getItem(position);
					success = operation.moveUnGroupStudent2GroupList(user);
					if(success){
						((SearchListAdapter)gridview.getAdapter()).removePosition(position);
					}
				}
			}
		});
	}
}
