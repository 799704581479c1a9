package com.belterix.cloudclassroom;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host (the README's start command): StartActivity with the saved student account
 * against the stub servers, through to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void startsToMainScreen() {
		LauncherActivity main = AppTestSupport.startLoggedIn();
		AppTestSupport.settle(2000);
		System.out.println("CloudClassroom started: " + main.getClass().getSimpleName() + ", user "
				+ AppClassClient.getInstance().getUserInfo().getUserId());
		assertTrue(main.getWindow().getDecorView().isShown());
	}
}
