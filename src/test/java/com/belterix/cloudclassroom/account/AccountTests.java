package com.belterix.cloudclassroom.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the account tests (start and account). */
final class AccountTests {

	private AccountTests() {
	}

	/** From the app's start, without saved credentials, to the login screen. */
	static LoginActivity loginScreen() {
		AppTestSupport.useLocalServer();
		return AppTestSupport.launch(AppTestSupport.nextStarted(AppTestSupport.start().get()));
	}

	static void typeAndLogin(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.id_login_et_usrname)).setText(user);
		((EditText) login.findViewById(R.id.id_login_et_pswrd)).setText(password);
		login.findViewById(R.id.id_login_btn_act_login).performClick();
	}

	/** Waits for a toast with the given text. */
	static void waitToast(final String text) {
		AppTestSupport.waitUntil(() -> text.equals(AppTestSupport.toastText()));
	}

	/** A shown dialog whose views hold the given text, or null. */
	static Dialog shownDialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<View>();
			d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (d.isShowing() && !found.isEmpty()) {
				return d;
			}
		}
		return null;
	}
}
