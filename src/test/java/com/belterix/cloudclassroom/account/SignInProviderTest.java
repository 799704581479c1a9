/*
 * Seeds the sign-in provider's shared preferences with a student's name and password. The login
 * screen must then fill in the name and log in without any button press.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.belterix.auth.AuthUtils;

/** The account the sign-in provider holds fills the login fields and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SignInProviderTest {

	@Test
	public void providerAccountLogsIn() {
		// commit writes synchronously, so the values are in place before the login screen is
		// created.
		RuntimeEnvironment.getApplication().getSharedPreferences(AuthUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("key_username", AppTestSupport.STUDENT)
				.putString("key_password", AppTestSupport.PASSWORD).commit();
		LoginActivity login = AccountTests.loginScreen();
		assertEquals(AppTestSupport.STUDENT, ((EditText) login.findViewById(R.id.id_login_et_usrname)).getText().toString());
		// No login button is clicked, so the launcher intent comes from the provider account
		// alone.
		Intent next = AppTestSupport.nextStarted(login);
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
	}
}
