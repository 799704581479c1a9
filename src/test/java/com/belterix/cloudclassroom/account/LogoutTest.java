/*
 * Checks that logging out from the user centre opens the login screen, clears the client's login
 * state and finishes the launcher.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout from the user centre button back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void userCentreLogoutReturnsToLogin() {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		main.findViewById(R.id.id_launcher_sidebar_iv_portrait).performClick();
		// The logout button is not there right after the portrait click, so the test polls until
		// the view exists before clicking it.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.btn_logout) != null);
		main.findViewById(R.id.btn_logout).performClick();
		Intent next = AppTestSupport.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(AppClassClient.getInstance().isLogin());
		// Finishing the launcher takes the logged-in screen off the back stack.
		assertTrue(main.isFinishing());
	}
}
