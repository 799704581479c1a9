/*
 * Shows the student's groups in a grid, fetched on the app executor and handed back through
 * mHandler. onProvideView inflates and wires the grid once, then starts the first load; later
 * calls return the same view after detaching it from its old parent. onLoadDataSuccess reorders
 * the fetched list so the default group, or a placeholder with id "-2", comes first and a
 * placeholder with id "-1" comes second. startStudentCreateGroup stores class, teacher and group
 * details and sets the activity's isStartCreateGroup flag. While that flag is set, a qualifying
 * grid tap passes those details in a Bundle to the CreateGroupListener.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.StudentGroupListAdapter;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.StudentGroupInfo;
import com.belterix.cloudclassroom.data.StudentGroupList;
import com.belterix.cloudclassroom.utils.CToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

public class StudentGroupFragment extends BaseFragment{

	private GridView gridView;
	private StudentGroupListAdapter adapter;
	private List<StudentGroupInfo> list= new ArrayList<StudentGroupInfo>();
	private View view;
	
	/**
	 * Values for Message.what; only LOAD_DATA_SUCCESS carries a StudentGroupList in obj.
	 */
	private final int LOAD_DATA_SUCCESS = 1;
	private final int LOAD_DATA_NETERROR = 2;
	private RelativeLayout rlRootView;
	
	private String classId;
	private String teacherId;
	//小组名称
	private String groupName;
	private String groupId;
	private CreateGroupListener createGroupListener;
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that creates the
	 * fragment; loadData's worker posts its results here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hidden before the switch, so the loading indicator closes on success, on server
			// error and on network error alike.
			base_act.hideloading();
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				StudentGroupList groupList = (StudentGroupList)msg.obj;
				if(groupList.isSuccess()){
					// Only the field is replaced here; the adapter keeps the old list until
					// onLoadDataSuccess hands it the new one.
					list = groupList.getList();
					onLoadDataSuccess();
				}else{
					CToast.showException(base_act, groupList.getMsg());
					
				}
				break;
			case LOAD_DATA_NETERROR:
				CToast.showException(base_act, R.string.network_error);
				break;
			}
		}
	};

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so the grid, adapter and listener are set up and data is loaded only
		// on the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_student_group, null, false);
			rlRootView =(RelativeLayout) view.findViewById(R.id.rl_rootview);
			gridView = (GridView) view.findViewById(R.id.gridview_group);
			adapter  = new StudentGroupListAdapter(base_act, list,gridView);
			gridView.setAdapter(adapter);
			
			base_act.showloadingNotClose();
			loadData();
			setListeners();
		} else {
			// A View can have only one parent, so it is taken out of the previous one before being
			// returned again.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}
		
		return view;
	}
	
	
	public void startStudentCreateGroup(String classId, String teacherId, String name, String groupId){
		this.classId = classId;
		this.teacherId = teacherId;
		this.groupName = name;
		this.groupId = groupId;
		// base_act is null before the fragment is attached; the flag then stays unset and taps do
		// not start group creation.
		if(base_act!=null){
			base_act.isStartCreateGroup  = true;
		}
		
		refreshAdapter();
	}
	
	/**
	 * 重新加载
	 * @param reload
	 */
	public void reLoad(boolean reload){
		// Reloading needs the created view; otherwise the adapter is only rebuilt from the current
		// list.
		if(reload && view != null ){
			loadData();
		}else{
			refreshAdapter();
			
		}
	}
	
	/**
	 * 更新adapter
	 */
	private void refreshAdapter(){
		// adapter and gridView are both created in onProvideView, so a null adapter means there is
		// no grid to update yet.
		if(adapter!= null){
			adapter  = new StudentGroupListAdapter(base_act, list,gridView);
			gridView.setAdapter(adapter);
		}
	}
	/**
	 * 加载数据成功
	 */
	private void onLoadDataSuccess(){
		if(list!=null){
			// After reversing, the scan keeps the last entry flagged default in the reversed
			// order.
			Collections.reverse(list);
			StudentGroupInfo currentDefGroup = null;
			int pos = -1;
			for(int i=0; i<list.size(); i++){
				StudentGroupInfo info = list.get(i);
				if(info.getDefault() == 1){
					currentDefGroup = info;
					pos = i;
				}
			}
			StudentGroupInfo info1 = new StudentGroupInfo();
			info1.setId("-1");
			StudentGroupInfo info2 = new StudentGroupInfo();
			info2.setId("-2");
			// Example: fetched [A, B(default), C] is reversed to [C, B, A] with pos 1; removing B
			// gives [C, A], inserting "-1" gives [-1, C, A], inserting B gives [B, -1, C, A].
			if(currentDefGroup != null && -1 != pos){
				list.remove(pos);
				list.add(0,info1);
				list.add(0,currentDefGroup);
				
			}else if(list.size()>0){
				list.add(0, info1);
				// getString needs an attached fragment; when detached, the placeholder keeps no
				// name.
				if(isAdded())
					info2.setName(base_act.getString(R.string.no_default_group));
				list.add(0,info2);
			}else{
				if(isAdded())
					info2.setName(base_act.getString(R.string.no_group));
				list.add(info2);
				list.add(info1);
				
			}
			
		}
		if(adapter == null){
			
			adapter  = new StudentGroupListAdapter(base_act, list,gridView);
			gridView.setAdapter(adapter);
		}else{
			adapter.setList(list);
		}
	}
	/**
	 * 获取小组列表数据
	 */
	private void loadData() {

		AppClassClient.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// These ids come from the logged-in user, and the local classId hides the field
				// set by startStudentCreateGroup.
				String uid = AppClassClient.getInstance().getUserInfo().getUserId();
				String classId = AppClassClient.getInstance().getUserInfo().getClassIds();
				try {
					String result = OperateData.getStudentGroupList(base_act, uid,classId);
					Gson gson = new Gson();
					StudentGroupList group = null;
					group = gson.fromJson(result, StudentGroupList.class);

					Message msg = new Message();

					// Gson returns null for empty input, so an empty response is reported as a
					// network error.
					msg.what = group != null ? LOAD_DATA_SUCCESS : LOAD_DATA_NETERROR;
					msg.obj = group;
					mHandler.sendMessage(msg);


				} catch (JsonSyntaxException e) {
					// Parse, HTTP and I/O failures all end in the same network-error toast.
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

	private void setListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(base_act.isStartCreateGroup){
					
					// After reordering, position 1 is always the "-1" placeholder.
					if(position == 1 || list.size() == 1){
						if(createGroupListener!=null){
							Bundle b = new Bundle();
							b.putString("groupId", groupId);
							b.putString("groupName", groupName);
							b.putString("teacherId", teacherId);
							b.putString("classId", classId);
							createGroupListener.CreateGroup(b);
						}
					}
				}
			}
		});
		
	}

	/**
	 * Does nothing before the view exists, since rlRootView is null until then.
	 */
	public void hideView(){
		if(rlRootView!=null)
			rlRootView.setVisibility(View.GONE);
	}
	
	public void showView(){
		if(rlRootView!=null)
			rlRootView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Returning false leaves the sidebar press and key event unhandled here.
	 */
	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * @return the createGroupListener
	 */
	public CreateGroupListener getCreateGroupListener() {
		return createGroupListener;
	}

	/**
	 * @param createGroupListener
	 *            the createGroupListener to set
	 */
	public void setCreateGroupListener(CreateGroupListener createGroupListener) {
		this.createGroupListener = createGroupListener;
	}
	
	
	public interface CreateGroupListener{
		
		public void CreateGroup(Bundle groupInfo);
	}
	
	
}
