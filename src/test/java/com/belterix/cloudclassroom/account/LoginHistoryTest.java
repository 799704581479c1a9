/*
 * Logs in once with remember-password ticked, so that the account enters the login history. It
 * then opens a fresh login screen and types a prefix to raise the suggestion popup. Picking the
 * single suggestion fills both name and password and closes the popup. Typing the prefix again and
 * deleting the row empties the list and the stored history.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.LoginHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login history suggestions under the name field: pick one, delete one. */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {

	@Test
	public void pickAndDeleteASuggestion() {
		LoginActivity first = AccountTests.loginScreen();
		((android.widget.CheckBox) first.findViewById(R.id.cb_remenber_psw)).setChecked(true);
		AccountTests.typeAndLogin(first, AppTestSupport.STUDENT, AppTestSupport.PASSWORD);
		// This only waits until the login starts the next screen. That intent is not launched; the
		// second login screen is built directly below.
		AppTestSupport.nextStarted(first);

		LoginActivity login = AppTestSupport.launch(new Intent(first, LoginActivity.class));
		EditText name = (EditText) login.findViewById(R.id.id_login_et_usrname);
		name.setText("stu");
		// The popup is found through the application's popup map under this key, not through the
		// activity.
		PopupWindow popup = AppClassClient.getInstance().getMapPopupWindow().get("LoginHistoryPopupWindow");
		assertTrue(popup.isShowing());
		ListView users = (ListView) popup.getContentView().findViewById(R.id.lv_users);
		// There is exactly one row, because "stu" matches student1, the only account saved in the
		// history.
		assertEquals(1, users.getAdapter().getCount());
		users.performItemClick(null, 0, 0);
		assertEquals(AppTestSupport.STUDENT, name.getText().toString());
		assertEquals(AppTestSupport.PASSWORD, ((EditText) login.findViewById(R.id.id_login_et_pswrd)).getText().toString());
		assertFalse(popup.isShowing());

		name.setText("stu");
		// A row view is built from the adapter so that its delete icon can be clicked for position
		// 0.
		View row = users.getAdapter().getView(0, null, users);
		row.findViewById(R.id.iv_delete).performClick();
		assertEquals(0, users.getAdapter().getCount());
		assertTrue(LoginHistoryManager.getInstance(login).getUserListFromHistoryCache().isEmpty());
	}
}
