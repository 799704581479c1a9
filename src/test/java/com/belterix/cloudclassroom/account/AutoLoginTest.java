/*
 * Starts the app with credentials saved for auto-login and checks where it lands. A student
 * reaches the main screen logged in. A wrong password, or a teacher's account, leads to the login
 * screen with the matching toast. Credentials are saved before start(), so StartActivity finds
 * them when it is set up.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto-login at the start with the saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void savedStudentGoesToMainScreen() {
		LauncherActivity main = AppTestSupport.startLoggedIn();
		assertFalse(main.isFinishing());
		assertTrue(AppClassClient.getInstance().isLogin());
		// 1001 is student1's user id, the same id that ends USER_TOPIC.
		assertEquals("1001", AppClassClient.getInstance().getUserInfo().getUserId());
	}

	/** A rejected password, and a teacher's account, both end on the login screen with a toast. */
	@Test
	public void failuresGoToLoginScreenWithToast() {
		assertLoginScreenAfterStart(AppTestSupport.STUDENT, "wrong", R.string.login_fail);
		assertLoginScreenAfterStart(AppTestSupport.TEACHER, AppTestSupport.PASSWORD, R.string.user_role_error);
	}

	/**
	 * The helper is run twice in one test with no rule around it. Because start() calls
	 * endEarlierApp first, the second run does not inherit the first one's broker connection or
	 * singletons.
	 */
	private void assertLoginScreenAfterStart(String user, String password, int toast) {
		AppTestSupport.saveAutoLogin(user, password);
		StartActivity start = AppTestSupport.start().get();
		Intent next = AppTestSupport.nextStarted(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The assertion compares against the string resource. toastText gives null when no toast
		// with the app's layout was shown, so a missing toast fails here too.
		assertEquals(RuntimeEnvironment.getApplication().getString(toast), AppTestSupport.toastText());
	}
}
