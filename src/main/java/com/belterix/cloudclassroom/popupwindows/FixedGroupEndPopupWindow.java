/*
 * Fixed-size popup, 600 by 400 from dimensions, that shows a finished fixed group's name and
 * member names plus a caller-supplied name. Its OK button routes the activity to the student group
 * screen according to the current fragment. It then reloads the student group fragment, if one
 * exists, and dismisses itself.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.FixedGroupInfo;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.fragment.CreateGroupFragment;
import com.belterix.cloudclassroom.fragment.StudentGroupFragment;

public class FixedGroupEndPopupWindow extends BasePopupWindow{

	private String groupName;
	private LauncherActivity activity;
	private View mView;
	private FixedGroupInfo info;
	
	private TextView tvGroupName;
	private TextView tvName;
	private TextView tvGroupMembers;
	private Button btnOK;
	
	public FixedGroupEndPopupWindow(LauncherActivity activity, FixedGroupInfo info, String groupName) {
		this.activity = activity;
		this.info = info;
		this.groupName = groupName;
		super.setFocusable(true);

		mView =  View.inflate(activity, R.layout.popup_window_fixed_group_end, null);
		setContentView(mView);
		setWidth(activity.getResources().getDimensionPixelOffset(R.dimen.SIZE_600));
		setHeight(activity.getResources().getDimensionPixelOffset(R.dimen.SIZE_400));
		initViews();
	}
	/*
	 * 初始化控件
	 */
	private void initViews() {
		tvGroupName = (TextView) mView.findViewById(R.id.tv_group_name);
		tvName = (TextView) mView.findViewById(R.id.tv_name);
		tvGroupMembers = (TextView) mView.findViewById(R.id.tv_group_member);
		btnOK = (Button) mView.findViewById(R.id.btn_ok);
		
		// With a null info the group name and member fields keep their layout text; groupName is
		// always shown.
		if(info != null){
			tvGroupName.setText(info.getName());
			tvGroupMembers.setText(info.getMembersName());
		}
		
		tvName.setText(groupName);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A create-group screen goes back, the student group screen stays put, and any
				// other fragment switches to the student group screen.
				BaseFragment bf = activity.getCurrentFragment();
				if(bf instanceof CreateGroupFragment){
					((CreateGroupFragment)bf).doBackClick();
				}else if(bf instanceof StudentGroupFragment){
					//已经在studentGroupFragment不做处理
				}else{
					activity.toStudentGroup();
				}
				
				// The reload runs in every branch, but only when the class fragment already holds
				// a student group fragment.
				if(activity.clsFrag.getStudentGroupFragment() != null){
					activity.clsFrag.getStudentGroupFragment().reLoad(true);
				}
				dismiss();
			}
		});
	}
}
