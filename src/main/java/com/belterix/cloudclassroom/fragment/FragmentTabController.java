package com.belterix.cloudclassroom.fragment;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * The launcher's tabs: one fragment per tab in the container, the first shown at once; switching
 * hides the current tab's fragment and shows (adding it the first time) the chosen one.
 */
public class FragmentTabController {

	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int containerId;
	private int current = -1;
	private boolean[] added;

	public FragmentTabController(FragmentActivity activity, List<Fragment> fragments, int containerId) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.added = new boolean[fragments.size()];
		switchTab(0);
	}

	public void switchTab(int index) {
		if (index == current || index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments.get(current));
		}
		Fragment target = fragments.get(index);
		if (added[index]) {
			ft.show(target);
		} else {
			ft.add(containerId, target);
			added[index] = true;
		}
		ft.commitAllowingStateLoss();
		current = index;
	}
}
