/*
 * Bridges JavaScript calls from a WebFragment's page into the app. Each call posts its work to the
 * main looper, so the UI is touched only on the UI thread. success refreshes course and user data,
 * reopens a pushed course that was waiting on payment, closes the payment fragment and then shows
 * the message. error only shows the message, and back asks the fragment to go back.
 */
package com.belterix.cloudclassroom.interfaces.impls;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.UserCenterFragment;
import com.belterix.cloudclassroom.fragment.WebFragment;
import com.belterix.cloudclassroom.interfaces.WebJavascriptInterface;
import com.belterix.cloudclassroom.utils.CToast;

public class WebJavascriptImpl implements WebJavascriptInterface {
	private WebFragment webFragment;
	private LauncherActivity activity;
    private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public WebJavascriptImpl(WebFragment webFragment) {
		super();
		this.webFragment = webFragment;
		// Without a fragment, activity stays null, and success and error then show nothing.
		if (webFragment != null)
			this.activity = webFragment.base_act;
	}

	@Override
	@JavascriptInterface
	public void success(final boolean success, final String msg) {
		// The null check happens before posting, so a null activity drops the whole callback,
		// including its message.
		if( activity != null) {
            mHandler.post(new Runnable() {
                @Override public void run() {
                    if (success) {
                        // The course element list is reloaded only when the course fragment
                        // currently has one.
                        CourseElementFragment cef = activity.cFrag.getCourseElementFragment();
                        if(cef != null) {
                            cef.reLoad();
                        }
                        //resfresh usercenter
                        BaseFragment fragment = activity.getCurrentFragment();
                        // The user center is refreshed only if it is the fragment on screen at
                        // this moment.
                        if(fragment instanceof UserCenterFragment) {
                            ((UserCenterFragment)fragment).initData();
                        }

                        //支付成功，重新打开课件和作业（限学生）
                        if(activity.getNeedPayPushedCourse() != null) {
                            // Reopening happens only when a pushed course is still marked as
                            // needing payment.
                            activity.reOpenPushedCourseAfterPay();
                        }

                        // The fragment is closed by its tag name before the toast below, which
                        // runs for both true and false success.
                        activity.onFragBackwards("webpayfragment");
                    }
                    CToast.showException(activity, msg);
                }
            });
        }
	}

	@Override
	@JavascriptInterface
	public void error(final String msg) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                if( activity != null)
                    CToast.showException(activity, msg);
            }
        });
	}

	@Override
	@JavascriptInterface
	public void back() {
        mHandler.post(new Runnable() {
            @Override public void run() {
                if (webFragment != null)
                    webFragment.doWebBack(true);
            }
        });
	}
}
