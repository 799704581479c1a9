/*
 * Tests two launcher behaviours. One call must hide every open dialog and leave the client's
 * dialog map empty. Across a stop and restart of the launcher, exactly one download-ended receiver
 * must stay registered.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.FeedbackDialog;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's shell: an order closes every open dialog at once (dialogs leave the app's map on dismiss). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void hidesAllOpenDialogs() {
		LauncherActivity main = AppTestSupport.startLoggedIn();
		CommonSubmitDialog submit = new CommonSubmitDialog(main);
		FeedbackDialog feedback = new FeedbackDialog(main);
		submit.show();
		feedback.show();
		main.hidePopupWinAndDialog();
		assertFalse(submit.isShowing());
		assertFalse(feedback.isShowing());
		// Dismissing a dialog removes it from the client's map, so an empty map shows that neither
		// one stayed registered.
		assertTrue(AppClassClient.getInstance().getMapDialogs().isEmpty());
	}

	@Test
	public void oneDownloadReceiverAfterReturningToTheApp() {
		AppTestSupport.saveAutoLogin(AppTestSupport.STUDENT, AppTestSupport.PASSWORD);
		// With auto-login saved, the app's start opens the launcher by itself. That intent is
		// reused to build a launcher that goes through the full lifecycle.
		Intent next = AppTestSupport.nextStarted(AppTestSupport.start().get());
		ActivityController<LauncherActivity> main = Robolectric.buildActivity(LauncherActivity.class, next).setup();
		main.pause().stop().restart().start().resume();
		// A count of one means coming back to the foreground does not add a second receiver for
		// DownloadUtil.ENDED on top of the first.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(DownloadUtil.ENDED)).size());
	}
}
