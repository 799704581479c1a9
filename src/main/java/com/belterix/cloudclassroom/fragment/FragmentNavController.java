/*
 * Swaps child fragments inside a parent fragment's child FragmentManager, records each swap on the
 * back stack under the controller's tag, and hides or reshows the parent's own views to match.
 * addChildFragment and popChildFragment work as a pair that share one tag. Every exception is
 * printed and swallowed.
 */
package com.belterix.cloudclassroom.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belterix.cloudclassroom.utils.Const;

public class FragmentNavController {
	
	private String tag = null;
	
	public FragmentNavController(){
		this(null);
	}
	
	public FragmentNavController(String tag){
		this.tag = tag;
	}
	
	public void addChildFragment(Fragment from, Fragment to, int containViewId) {
		try {
			FragmentManager fManager = from.getChildFragmentManager();
			FragmentTransaction tran = fManager.beginTransaction();
			tran.replace(containViewId, to);
			// When the flag is set, entries already under this tag are popped first, inclusively,
			// so repeated adds do not stack copies; this pop is queued rather than immediate.
			if (Const.isLauncherActivityOnReSume) {
				fManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			tran.addToBackStack(tag);
			tran.commitAllowingStateLoss();
			if (from instanceof CourseElementFragment) {
				// Opening HomeWorkFragment leaves the course element views visible.
				if (!(to instanceof HomeWorkFragment)) {
					((CourseElementFragment) from).setCourseElementGone();
				}
			} else if (from instanceof CourseFragment) {
				((CourseFragment) from).setCoursGone();
			} else if (from instanceof StudentGroupFragment) {
				((StudentGroupFragment) from).hideView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void popChildFragment(Fragment current) {
		if (null == current) {
			return;
		}
		try {
			// The parent owns the stack the child was added to. A fragment without a parent throws
			// here, and the exception is only logged.
			Fragment prev = current.getParentFragment();
			FragmentManager fManager = prev.getChildFragmentManager();

			// The tagged entry is removed too. A null tag pops only the top entry.
			popBackStackImmediate(fManager, tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			if (prev instanceof CourseElementFragment) {
				((CourseElementFragment) prev).setCourseElementVisible();
			} else if (prev instanceof CourseFragment) {
				((CourseFragment) prev).setCourseVisible();
			} else if (prev instanceof StudentGroupFragment) {
				((StudentGroupFragment) prev).showView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void popBackStackImmediate(FragmentManager fManager, String tag, int flags) {
		fManager.popBackStackImmediate(tag, flags);
	}
}
