package com.belterix.cloudclassroom.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.LoginHistoryManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account tests (start and account, J1-J9). */
final class AccountTests {

	private AccountTests() {
	}

	/** Drops the app's context-holding singletons, so each test's app starts them afresh. */
	static void prepare() {
		LicenseManager.instance = null;
		try {
			Field f = LoginHistoryManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a test control of the stub server (stubs/server), e.g. "/stub/version?version=1.1". */
	static void stubControl(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.HOST + ":" + AppTestSupport.PORT + pathAndQuery).openConnection();
			if (c.getResponseCode() != 200) {
				throw new AssertionError("stub control " + pathAndQuery + ": " + c.getResponseCode());
			}
			c.disconnect();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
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

	/** The text of the last toast shown (the app's toasts show a text view, CToast). */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.layout_toast_content)).getText().toString();
	}

	/** Waits for a toast with the given text. */
	static void waitToast(final String text) {
		AppTestSupport.waitUntil(() -> text.equals(toastText()));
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
