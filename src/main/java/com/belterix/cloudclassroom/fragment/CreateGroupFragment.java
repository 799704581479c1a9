/*
 * Lets a teacher build a student group by moving students from an ungrouped list into a member
 * grid and then submitting it. The class's student list loads on an executor thread and is
 * bucketed by the uppercased first pinyin letter of each name into a sorted list, and the current
 * user is then moved into the group. Worker threads report back only through mHandler, which hides
 * the loading indicator and updates the views. The GroupStudentOperation callbacks move users
 * between unGroupList and groupList and keep two counters in step with the count labels.
 * Submitting sends the comma-joined member ids, and a reply naming duplicates marks those members
 * in the grid.
 */
package com.belterix.cloudclassroom.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.StudentGroupAdapter;
import com.belterix.cloudclassroom.adapter.UnGroupStudentListAdapter;
import com.belterix.cloudclassroom.data.CreateStudentGroupInfo;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.UnGroupStudent;
import com.belterix.cloudclassroom.data.UserInfo;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.interfaces.GroupStudentOperation;
import com.belterix.cloudclassroom.popupwindows.SearchUnGroupStudentPopWindow;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Hanyu;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpException;

@SuppressLint("InflateParams") public class CreateGroupFragment extends BaseFragment implements GroupStudentOperation {

	private View view;
	private TextView tvBack;
	private TextView tvTitle;
	private GridView gridView;
	private TextView tvGroupMemberCount;
	private TextView tvUnGroupStudentCount;
	private ListView listView;
	private EditText etSearch;
	private ImageView ivEdit;
	private Button btnOK;
	private EditText etGroupName;
	private String groupName;
	private TextView btnCancelSearch;

	private UnGroupStudentListAdapter listAdapter;
	private StudentGroupAdapter adapter;
	/**
	 * Raw users from the last successful load; it starts empty and is replaced on the worker
	 * thread before LOAD_DATA_SUCCESS is posted, so the handler reads the new list.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	/**
	 * One bucket per header letter, rebuilt by groupList on each load; the list adapter and the
	 * search popup both read it.
	 */
	private List<UnGroupStudent> unGroupList = new ArrayList<UnGroupStudent>();
	/**
	 * Members chosen for the new group; their ids form the uids string sent on submit.
	 */
	private List<UserInfo> groupList = new ArrayList<UserInfo>();
	/**
	 * Counters shown in the two labels; groupList resets the ungrouped count to list.size() but
	 * leaves the group count as it is.
	 */
	private int unGroupStudentCount = 0;
	private int groupStuddentCount = 0;

	private SearchUnGroupStudentPopWindow searchPop;
	private CommonSubmitDialog dialog;

	private String groupId;
	private String classId;
	private String teacherId;

	/**
	 * Values of Message.what exchanged between the worker threads and mHandler.
	 */
	private final int LOAD_DATA_SUCCESS = 1;
	private final int LOAD_DATA_NETERROR = 2;
	private final int SUBMIT_GROUP_SUCCESS = 3;
	private final int SUBMIT_GROUP_DUAL = 4;
	private final int SUBMIT_GROUP_NETERROR = 5;

	/**
	 * After a successful submit the back button skips the confirm dialog, and the returned id is
	 * sent with any later submit.
	 */
	private boolean isSubmited = false;
	private String createdStudentGroupId;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so each load or submit ends the loading indicator, whatever
			// its outcome.
			base_act.hideloading();
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				doLoadDataSuceess();
				break;
			case LOAD_DATA_NETERROR:
				CToast.showException(base_act, base_act.getString(R.string.
						create_group_load_err));
				break;
			case SUBMIT_GROUP_SUCCESS:
				// This case also carries refusals that have no duplicate list, so isSuccess is
				// checked again and a refusal only shows the server's message.
				final CreateStudentGroupInfo check = (CreateStudentGroupInfo)msg.obj;
				if(check.isSuccess()){
					base_act.isStartCreateGroup = false;
					if(base_act.clsFrag.getStudentGroupFragment()!= null){
						base_act.clsFrag.getStudentGroupFragment().reLoad(true);
					}
					isSubmited = true;
					createdStudentGroupId = check.getId();
					CToast.showWarning(base_act, base_act.getString(R.string.success_msg));
					//发送创建分组通知
					CommandSender.getIC().sendCreateStudentGroup();	//学生端通知
				}else{
					CToast.showWarning(base_act, check.getMsg());
				}
				break;
			case SUBMIT_GROUP_NETERROR:
				CToast.showException(base_act, base_act.getString(R.string.submit_group_err));
				break;
			case SUBMIT_GROUP_DUAL:
				CToast.showException(base_act, base_act.getString(R.string.dual_member));
				// Only sent when the parsed reply is non-null, so msg.obj can be read here without
				// a null check.
				CreateStudentGroupInfo dual = (CreateStudentGroupInfo) msg.obj;
				showDualMember(dual.getList());
				break;
			default:
				break;
			}
		}
	};


	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so inflation, init, listeners and the first load run once per
		// fragment instance even if the view is requested again.
		if(view == null){
			view = inflater.inflate(R.layout.layout_create_group_view, null, false);
			tvBack = (TextView) view.findViewById(R.id.id_btn_back);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
			// A null tag means edit mode is off; the tag "edit" means it is on and the icon shows
			// as selected.
			ivEdit.setTag(null);
			tvUnGroupStudentCount = (TextView) view.findViewById(R.id.tv_ungroup_student);
			tvGroupMemberCount = (TextView) view.findViewById(R.id.tv_group_member_count);
			listView = (ListView) view.findViewById(R.id.listview);
			gridView = (GridView) view.findViewById(R.id.gridview);
			etSearch = (EditText) view.findViewById(R.id.et_search);
			etGroupName = (EditText) view.findViewById(R.id.et_student_group_name);
			btnOK = (Button) view.findViewById(R.id.btn_ok);
			btnCancelSearch = (TextView) view.findViewById(R.id.btn_cancel_search);
			init();
			setListener();
			this.loadData();
		}
		return view;
	}

	private void init(){
		// list is still empty on this first call, so this yields no buckets and sets both labels
		// to zero until the load finishes.
		unGroupList = groupList(list);
		listAdapter = new UnGroupStudentListAdapter(base_act,unGroupList,this);
		listView.setAdapter(listAdapter);
		adapter = new StudentGroupAdapter(base_act,groupList,this);
		gridView.setAdapter(adapter);
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle; getArguments() returning null
		// would throw here.
		groupId = bundle.getString("groupId");
		classId = bundle.getString("classId");
		teacherId = bundle.getString("teacherId");
		groupName = bundle.getString("groupName");
		tvTitle.setText(groupName);
	}

	/**
	 * Groups the users by the first letter of the pinyin of their names.
	 */
	@SuppressLint("DefaultLocale") 
	private List<UnGroupStudent> groupList(List<UserInfo> list ){
		Hanyu hanyu = new Hanyu();
		List<UnGroupStudent> unGroupList = new ArrayList<UnGroupStudent>();
		for (UserInfo userInfo : list) {
			if(userInfo.getName() == null) continue;
			// The header is the first character of the name's pinyin, uppercased; a name whose
			// pinyin starts with "zhang" gets header "Z".
			String headers = hanyu.getStringPinYin(userInfo.getName()).substring(0,1).toUpperCase();
			boolean isHave = false;
			// Headers are unique within unGroupList, so at most one bucket matches even though the
			// loop does not break.
			for (UnGroupStudent unGroupInfo : unGroupList) {
				if(headers.equals(unGroupInfo.getHeader())){
					unGroupInfo.getList().add(userInfo);
					isHave = true;
				}
			}

			if(!isHave){
				UnGroupStudent unGroupStudent = new UnGroupStudent();
				unGroupStudent.setHeader(headers);
				unGroupStudent.getList().add(userInfo);
				unGroupList.add(unGroupStudent);
			}
		}
		
		// Buckets are ordered by header string, so "A" comes before "Z"; users inside a bucket
		// keep their load order.
		Collections.sort(unGroupList, new Comparator<UnGroupStudent>() {
			public int compare(UnGroupStudent lhs, UnGroupStudent rhs) {
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});

		// Counts every loaded user, including those skipped above for having a null name.
		unGroupStudentCount = list.size();
		setUnGroupStudentCount(unGroupStudentCount);
		setGroupStudentCount(groupStuddentCount);
		return unGroupList;
	}

	private void setUnGroupStudentCount(int count){
		tvUnGroupStudentCount.setText(base_act.getString(R.string.class_member,count));
	}

	private void setGroupStudentCount(int count){
		tvGroupMemberCount.setText(base_act.getString(R.string.student_group_member,count));
	}

	/**
	 * Rebuilds the buckets from the new list, then adds the logged-in user to the group. Removal
	 * from a bucket depends on UserInfo equality with this fresh object, but the append and the
	 * count shift happen either way: with 30 users loaded and an empty group, the labels end at 29
	 * and 1.
	 */
	private void doLoadDataSuceess() {
		unGroupList = groupList(list);
		if(listAdapter == null){
			listAdapter = new UnGroupStudentListAdapter(base_act,unGroupList,this);
			listView.setAdapter(listAdapter);
		}else{
			listAdapter.setList(unGroupList);
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setId(AppClassClient.getInstance().getUserInfo().getUserId());
		userInfo.setName(AppClassClient.getInstance().getUserInfo().getName());
		moveUnGroupStudent2GroupList(userInfo);
	}

	/**
	 * Fetches and parses a JSON array of users on the executor; a null parse result, a JSON syntax
	 * error, an HTTP error or an IO error each post LOAD_DATA_NETERROR instead of replacing list.
	 */
	private void loadData(){
		base_act.showloadingNotClose();
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = OperateData.getStudentList(base_act,teacherId,classId);
					Gson gson = new Gson();
					List<UserInfo> loaded = gson.fromJson(result, new TypeToken<List<UserInfo>>(){}.getType());
					if(loaded == null){
						mHandler.sendEmptyMessage(LOAD_DATA_NETERROR);
						return;
					}
					list = loaded;
					mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
				} catch (JsonSyntaxException e) {
					mHandler.sendEmptyMessage(LOAD_DATA_NETERROR);
					e.printStackTrace();
				} catch (HttpException e) {
					mHandler.sendEmptyMessage(LOAD_DATA_NETERROR);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(LOAD_DATA_NETERROR);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Flags each group member whose id is in the reply as dual and clears the flag on all others,
	 * then turns on close mode and sets the icon and tag to match.
	 */
	private void showDualMember(List<String> listIds) {
		if(listIds == null || list == null){
			return;
		}
		for (UserInfo user : groupList) {
			if(user != null && listIds.contains(user.getId())){
				user.setDual(true);
			}else{
				user.setDual(false);
			}
		}
		if(adapter != null){
			adapter.showClose(true);
			adapter.notifyDataSetChanged();
			ivEdit.setImageResource(R.drawable.selected);
			ivEdit.setTag("edit");
		}
	}

	/**
	 * Dismisses the search popup first so it does not stay on screen after this fragment is
	 * popped, then makes the student group fragment current.
	 */
	public void doBackClick(){
		if(searchPop != null && searchPop.isShowing()){
			searchPop.dismiss();
		}
		FragmentNavController nc = new FragmentNavController("creategroupfragment");
		nc.popChildFragment(this);
		base_act.setCurrentFragment(base_act.clsFrag.getStudentGroupFragment());
	}

	/**
	 * The dialog is created once and reused; its button listeners are set again on each call.
	 */
	private void showBackDialog() {
		if (dialog == null) {
			dialog = new CommonSubmitDialog(base_act);
		}
		String msg = base_act.getString(R.string.cancel_create_group_tips);
		dialog.setTitle(R.string.notice_msg);
		dialog.setMessage(msg).setPositiveButton(R.string.sure)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBackClick();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public boolean onSideBarBtnPressed(View v, int id) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 添加用户信息到未分组列表中
	 */
	@Override
	public boolean addUserInfo2UnGroupList(UserInfo info) {
		boolean result = true;
		Hanyu hanyu = new Hanyu();
		String header = hanyu.getStringPinYin(info.getName()).substring(0,1).toUpperCase();
		for (UnGroupStudent unGroupStudent : unGroupList) {
			if(unGroupStudent.getHeader().equals(header) && !unGroupStudent.getList().contains(info)){
				unGroupStudent.getList().add(info);
				listAdapter.notifyDataSetChanged();
				unGroupStudentCount++;
				groupStuddentCount--;
				setUnGroupStudentCount(unGroupStudentCount);
				setGroupStudentCount(groupStuddentCount);
				return result;
			}
		}
		result = false;
		return result;
	}

	/**
	 * 添加用户信息到分组列表中
	 */
	@Override
	public boolean addUserInfo2GroupList(UserInfo info) {
		boolean result ;
		if(adapter != null){
			groupList.add(info);
			adapter.notifyDataSetChanged();
			unGroupStudentCount--;
			groupStuddentCount++;
			setUnGroupStudentCount(unGroupStudentCount);
			setGroupStudentCount(groupStuddentCount);
			result = true;
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * 将用户从未分组移动到分组列表中
	 */
	@Override
	public boolean moveUnGroupStudent2GroupList(UserInfo info) {
		boolean result = false;
		if(info != null){
			for (UnGroupStudent unGroupStudent : unGroupList) {
				if(unGroupStudent.getList().contains(info)){
					unGroupStudent.getList().remove(info);
					listAdapter.notifyDataSetChanged();
					result = true;
					break;
				}
			}
		}else{
			return result;
		}
		if(adapter != null){
			groupList.add(info);
			adapter.notifyDataSetChanged();
			result = true;
		}
		unGroupStudentCount--;
		groupStuddentCount++;
		setUnGroupStudentCount(unGroupStudentCount);
		setGroupStudentCount(groupStuddentCount);
		return result;
	}

	private void setListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSubmited){
					doBackClick();
				}else{
					showBackDialog();
				}
			}
		});

		ivEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null){
					// Toggles close mode and flips the icon and tag in step; the long-press on the
					// grid below toggles only close mode and leaves the icon and tag as they are.
					adapter.showClose(!adapter.isShowClose());
					if(ivEdit.getTag() != null){
						ivEdit.setImageResource(R.drawable.icon_edit);
						ivEdit.setTag(null);
					}else{
						ivEdit.setImageResource(R.drawable.selected);
						ivEdit.setTag("edit");
					}
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.showClose(!adapter.isShowClose());
				return true;
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit refreshes the popup with the current buckets and the typed word.
				showSearch(s.toString());
				btnCancelSearch.setVisibility(View.VISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
			}
		});

		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btnCancelSearch.setVisibility(View.VISIBLE);
				}else{
					btnCancelSearch.setVisibility(View.GONE);
				}
			}
		});
		
		btnCancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires onTextChanged, which reopens the popup and shows this button, so
				// the dismiss and the hide must come after it.
				etSearch.setText("");
				etSearch.clearFocus();
				if(searchPop != null && searchPop.isShowing()){
					searchPop.dismiss();
				}
				btnCancelSearch.setVisibility(View.GONE);
			}
		});
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty name, trimmed name over 8 characters, then no
				// members. For example, "  Team A " trims to 6 characters and passes.
				if(StringUtil.isEmpty(etGroupName.getText().toString().trim())){
					CToast.showWarning(base_act, base_act.getString(R.string.no_group_name));
				}else if(etGroupName.getText().toString().trim().length() > 8){
					CToast.showWarning(base_act, base_act.getString(R.string.group_name_too_long));
				}else if(groupList == null || groupList.size() <= 0){
					CToast.showWarning(base_act, base_act.getString(R.string.no_group_member));
				}else{
					submitGroupInfo();
				}
			}
		});
		
	}
	
	/**
	 * Reads the name field on the worker thread. createdStudentGroupId is null until a submit
	 * succeeds and is sent on every later submit.
	 */
	private void submitGroupInfo(){
		base_act.showloadingNotClose();
		AppClassClient.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String uid = AppClassClient.getInstance().getUserInfo().getUserId();
				String uids = getGroupUids();
				String name = etGroupName.getText().toString().trim();
				try {
					String result = OperateData.createStudentGroup(base_act, uid, groupId, name, uids, createdStudentGroupId);
					Gson gson = new Gson();
					Message msg = new Message();
					CreateStudentGroupInfo check = gson.fromJson(result, CreateStudentGroupInfo.class);
					// Only a refusal with a non-empty duplicate list goes to SUBMIT_GROUP_DUAL.
					// An empty reply goes to SUBMIT_GROUP_NETERROR. Any other reply, including a
					// refusal without a list, goes to SUBMIT_GROUP_SUCCESS.
					if(check == null){
						msg.what = SUBMIT_GROUP_NETERROR;
					}else if(!check.isSuccess() && check.getList() != null && check.getList().size()> 0){
						msg.what = SUBMIT_GROUP_DUAL;
					}else{
						msg.what = SUBMIT_GROUP_SUCCESS;
					}
					msg.obj = check;
					mHandler.sendMessage(msg);
				} catch (JsonSyntaxException e) {
					mHandler.sendEmptyMessage(SUBMIT_GROUP_NETERROR);
					e.printStackTrace();
				} catch (HttpException e) {
					mHandler.sendEmptyMessage(SUBMIT_GROUP_NETERROR);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(SUBMIT_GROUP_NETERROR);
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Joins ids with commas and strips the trailing one: ids "a" and "b" give "a,b", and an empty
	 * group gives "".
	 */
	private String getGroupUids(){
		String result = "";
		if(groupList != null){
			for(UserInfo user:groupList){
				result += user.getId()+",";
			}
			if(result.length() > 0){
				result = result.substring(0,result.lastIndexOf(","));
			}
		}
		return result;
	}

	/**
	 * The popup is created lazily, taking the list view's width at that moment, and is refilled
	 * from the current buckets on every call.
	 */
	private void showSearch(String searchWord) {
		if(searchPop == null){
			searchPop = new SearchUnGroupStudentPopWindow(base_act,this);
			searchPop.setWidth(listView.getWidth());
			searchPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		searchPop.update(unGroupList,searchWord);

		if(!searchPop.isShowing()){
			searchPop.showAsDropDown(etSearch, 0, 0);
		}
	}

}
