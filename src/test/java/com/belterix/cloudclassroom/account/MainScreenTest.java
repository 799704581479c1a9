package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.FeedbackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertTrue(AppClassClient.getInstance().getMapDialogs().isEmpty());
	}
}
