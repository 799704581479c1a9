/*
 * Opens the server settings dialog with a long press on the login avatar. An invalid address
 * raises an alert, keeps the dialog open and leaves the saved address unchanged. Valid values
 * close the dialog, are stored in the preferences and set Const.SERVER.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The server settings dialog, opened by a long press on the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

	@Test
	public void settingsAreCheckedAndSaved() {
		LoginActivity login = AccountTests.loginScreen();
		login.findViewById(R.id.id_login_iv_portrait).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText address = (EditText) dialog.findViewById(R.id.ipconfig_et_address);
		// The dialog opens with the same address that is still saved after the rejected attempt
		// below.
		assertEquals("http://127.0.0.1", address.getText().toString());

		address.setText("not an address");
		dialog.findViewById(R.id.ipconfig_bt_sure).performClick();
		// A malformed address brings up an alert instead of closing the dialog, and nothing is
		// written.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.isShowing());
		assertEquals("http://127.0.0.1", new ShareUtils(login).getString(Const.URL_SAVE, ""));

		address.setText("http://127.0.0.1");
		((EditText) dialog.findViewById(R.id.ipconfig_et_port)).setText("10031");
		((EditText) dialog.findViewById(R.id.ipconfig_et_server)).setText("school");
		dialog.findViewById(R.id.ipconfig_bt_sure).performClick();
		assertFalse(dialog.isShowing());
		ShareUtils prefs = new ShareUtils(login);
		assertEquals("http://127.0.0.1", prefs.getString(Const.URL_SAVE, ""));
		assertEquals("10031", prefs.getString(Const.PORT_SAVE, ""));
		assertEquals("school", prefs.getString(Const.WEBROOT_SAVE, ""));
		assertEquals("http://127.0.0.1:10031/school", Const.SERVER);
	}
}
