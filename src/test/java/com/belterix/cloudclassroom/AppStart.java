package com.belterix.cloudclassroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host (the README's start command): StartActivity against the stub servers, with the
 * server setting pointed at 127.0.0.1. With -Dstart.user=NAME (and -Dstart.password, default 123456) the account is
 * saved with auto-login, as an earlier login leaves it. Prints the screen reached and its visible texts, and those
 * of the popup shown over it (the licence popup on the main screen: no account holds a licence).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		String user = System.getProperty("start.user", "");
		if (user.isEmpty()) {
			AppTestSupport.useLocalServer();
		} else {
			AppTestSupport.saveAutoLogin(user, System.getProperty("start.password", AppTestSupport.PASSWORD));
		}
		Activity reached = AppTestSupport.launch(AppTestSupport.nextStarted(AppTestSupport.start().get()));
		AppTestSupport.settle(2000);
		StringBuilder texts = new StringBuilder();
		visibleTexts(reached.getWindow().getDecorView(), texts);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			texts.append(" | popup:");
			visibleTexts(popup.getContentView(), texts);
		}
		System.out.println("CloudClassroom reached " + reached.getClass().getSimpleName() + ":" + texts);
		assertTrue(reached instanceof LoginActivity || reached instanceof LauncherActivity);
		AppTestSupport.endEarlierApp();
	}

	private static void visibleTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
