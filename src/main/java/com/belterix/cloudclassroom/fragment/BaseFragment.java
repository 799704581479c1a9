/*
 * Abstract base for the host activity's fragments. On attach it keeps the host as a
 * LauncherActivity, hands view creation to the subclass's onProvideView, and on resume and pause
 * reports page begin and end to StatService under the class's simple name. Sidebar presses first
 * go to the subclass's onSideBarBtnPressed, and navigation is forwarded to the host's
 * onFragBackwards, onFragChange and onFragJump.
 */
package com.belterix.cloudclassroom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belterix.cloudclassroom.LauncherActivity;
import com.tencent.stat.StatService;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * Null until onAttach. The navigation helpers check for null and do nothing when it is unset.
	 */
	public LauncherActivity base_act;
	public boolean isSynchronized = false;
	
	private String mTag;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a LauncherActivity.
		base_act = (LauncherActivity) activity;
	}
	
	/**
	 * Fragment 创建时被调用。如果 Fragment 从一个保存状态重新实例化时，参数 savedInstanceState 将会有上一次 Fragment 的状态。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 创建 Fragment 的视图，交由子类的 onProvideView 提供布局的根视图。
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The superclass result is discarded; the subclass's view becomes the fragment's view.
		return onProvideView(inflater, container, savedInstanceState);
	}
	
	public abstract View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public void onStart() {
		super.onStart();
	}
	 @Override  
    public void onPause() {  
        super.onPause();  
		// Ends the page under the simple class name, which must match the name passed to
		// trackBeginPage in onResume.
		StatService.trackEndPage(base_act, getClass().getSimpleName());
		StatService.onPause(base_act);  
    }
	 
	 @Override  
    public void onResume() {  
        super.onResume();
        // Any exception from the stats calls is swallowed so resume always completes.
        try {
			StatService.trackBeginPage(base_act, getClass().getSimpleName());
			StatService.onResume(base_act);
		} catch (Exception e) {
		}
    }  

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 当与 Fragment 关联的视图正在被删除的时候调用，这就给了你一个机会清理与那试图关联的资源。
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 当 Fragment 不再使用时，该方法被调用。
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * 侧边栏按钮被点击时调用。子类的 onSideBarBtnPressed 返回 true 时不再执行默认处理。
	 * 
	 * @param view
	 *            - 被点击的 View
	 * @param index
	 *            - 按钮序号
	 */
	public void onSideBarPressed(View view, int index) {
		// Index 0 opens a WebFragment with a fixed URL in its "url" argument. Indexes 1 to 5
		// forward the same index to the host's onFragChange. In every case the subclass runs
		// first, and a true return skips the default.
		if(index == 0){
			if (!onSideBarBtnPressed(view, index)) {
				WebFragment webFrag = new WebFragment();
				Bundle args = new Bundle();
				String url = "http://portal.example/oa";
				args.putString("url",url);
				webFrag.setArguments(args);
				jumpTo(webFrag);
			}
		}else if(index == 1){
			if(!onSideBarBtnPressed(view, index)){
				// E.g. index 3 with the subclass returning false leads to
				// base_act.onFragChange(3).
				changeFragment(index);
			}
		}else if(index == 2){
			if(!onSideBarBtnPressed(view, index)){
				changeFragment(index);
			}
		}else if(index == 3){
			if(!onSideBarBtnPressed(view, index)){
				changeFragment(index);
			}
		}else if(index == 4){
			if(!onSideBarBtnPressed(view, index)){
				changeFragment(index);
			}
		}else if(index ==5){
			if(!onSideBarBtnPressed(view, index)){
				changeFragment(index);
			}
		}else{
			// Indexes outside 0 to 5 have no default action, so the return value is ignored.
			onSideBarBtnPressed(view, index);
		}
		
		
	}

	/**
	 * Return true to consume the press and skip the default action in onSideBarPressed.
	 */
	public abstract boolean onSideBarBtnPressed(View view, int index);
	
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * 回退！
	 */
	protected void onBackwardsBtnPressed(View backwardsBtn) {
		if (base_act != null)
			base_act.onFragBackwards();
	}
	
	/**
	 * 左侧＋切换！
	 */
	private void changeFragment(int index) {
		if (base_act != null)
			base_act.onFragChange(index);
	}

	public void jumpTo(BaseFragment jumpToFragment) {
		if (base_act != null)
			base_act.onFragJump(this, jumpToFragment);
	}
	
	public void jumpTo(BaseFragment jumpToFragment, String tag) {
		if (base_act != null)
			base_act.onFragJump(this, jumpToFragment, tag);
	}

	public boolean getSynchronize() {
		return isSynchronized;
	}
	public void setSynchronize(boolean isSync) {
		isSynchronized = isSync;
	}
	
	public String getFragTag(){
		return mTag;
	}
	
	public void setFragTag(String tag){
		mTag = tag;
	}
}
