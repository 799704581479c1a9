/*
 * Makes the stub server report version 1.1 and follows the login screen's prompt to download it.
 * Checks the installer intent's action and APK type, that the file is a non-empty 1.1 APK, and
 * that the success toast appears.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen finds the server's newer version, downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	@Before
	public void setUp() {
		// The stub must answer 1.1 before the login screen starts, because the screen asks for the
		// version without any user action.
		AppTestSupport.stub("version?version=1.1");
	}

	@After
	public void tearDown() {
		// Puts the stub back to reporting 1.0 once this test ends.
		AppTestSupport.stub("version?version=1.0");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		final LoginActivity login = AccountTests.loginScreen();
		// The prompt text is the resource string followed by V and the server's version, here
		// V1.1.
		final String ask = login.getString(R.string.isdownload_lastestAPK) + "V1.1";
		AppTestSupport.waitUntil(() -> AccountTests.shownDialogWith(ask) != null);
		Dialog dialog = AccountTests.shownDialogWith(ask);
		dialog.findViewById(R.id.btn_dialog_submit_sure).performClick();
		Intent install = AppTestSupport.nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().endsWith("1.1.apk"));
		assertTrue(apk.length() > 0);
		assertEquals(login.getString(R.string.downloadSuccess), AppTestSupport.toastText());
	}
}
