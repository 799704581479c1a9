/*
 * Drives the login screen under Robolectric. A student who logs in reaches the launcher, and the
 * name, password, auto-login flag and user id are saved. An empty name, a wrong password and a
 * teacher account each get their own toast and start nothing.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Login with name and password, the two boxes, the student-only rule and the saved prefs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void studentLogsInAndPrefsAreSaved() {
		LoginActivity login = AccountTests.loginScreen();
		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		// Ticking auto-login alone is expected to tick remember-password as well.
		assertTrue(((CheckBox) login.findViewById(R.id.cb_remenber_psw)).isChecked());
		AccountTests.typeAndLogin(login, AppTestSupport.STUDENT, AppTestSupport.PASSWORD);
		Intent next = AppTestSupport.nextStarted(login);
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		// The launcher gets the logged-in user as a serializable extra keyed user, and its role
		// must be student.
		assertEquals("student", ((StudentInfo) next.getSerializableExtra("user")).getRole());
		ShareUtils prefs = new ShareUtils(login);
		assertEquals(AppTestSupport.STUDENT, prefs.getString("USERNAME", ""));
		assertEquals(AppTestSupport.PASSWORD, prefs.getString("stupassword", ""));
		assertTrue(prefs.getBoolean("stuautologin", false));
		// The user id was never typed, so it can only come from the login answer.
		assertEquals("1001", prefs.getString("USERID", ""));
	}

	/** Empty name, wrong password and a teacher's account are refused with their toasts; without
	 *  "remember", no password is kept. */
	@Test
	public void refusalsToastAndStayOnLoginScreen() {
		LoginActivity login = AccountTests.loginScreen();
		AccountTests.typeAndLogin(login, "", AppTestSupport.PASSWORD);
		// The empty name is refused before any request, so its toast is read at once. The two
		// server refusals below arrive later and are awaited with waitToast.
		assertEquals(login.getString(R.string.name_empty), AppTestSupport.toastText());
		AccountTests.typeAndLogin(login, AppTestSupport.STUDENT, "wrong");
		AccountTests.waitToast(login.getString(R.string.login_fail));
		AccountTests.typeAndLogin(login, AppTestSupport.TEACHER, AppTestSupport.PASSWORD);
		AccountTests.waitToast(login.getString(R.string.user_role_error));
		// The default x tells a stored empty string apart from a missing key. Without remember, an
		// empty password is written rather than nothing.
		assertEquals("", new ShareUtils(login).getString("stupassword", "x"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
