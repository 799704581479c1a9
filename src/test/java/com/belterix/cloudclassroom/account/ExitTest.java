/*
 * Checks that back on the login screen opens an exit confirmation instead of finishing, and that
 * its cancel button closes the dialog while the activity keeps running.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.KeyEvent;

import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back on the login screen asks first; cancel keeps the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void backAsksBeforeExit() {
		LoginActivity login = AccountTests.loginScreen();
		// Both halves of a key press are dispatched, so the check holds whether the screen reacts
		// on the down event or the up event.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog confirm = AccountTests.shownDialogWith(login.getString(R.string.exit_app));
		assertNotNull(confirm);
		assertFalse(login.isFinishing());
		confirm.findViewById(R.id.btn_dialog_submit_cancel).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(login.isFinishing());
	}
}
