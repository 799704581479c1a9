package com.belterix.cloudclassroom.quiz;

import android.app.Dialog;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.R;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the quiz and homework tests: the app started against the stub servers, the teacher's
 * console played by publishing orders to the broker, and what the app sent read back from the stub server
 * (AppTestSupport.startInClass, send, stubState).
 */
public abstract class QuizHwBase {

	@Rule
	public final TestRule app = AppTestSupport.freshStubAndApp();

	private static Dialog confirmed;

	/** Waits for the app's next submit dialog, taps its confirm button and returns its message. */
	public static String confirm() {
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != confirmed && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = confirmed = ShadowDialog.getLatestDialog();
		String message = ((TextView) d.findViewById(R.id.tv_dialog_submit_message)).getText().toString();
		d.findViewById(R.id.btn_dialog_submit_sure).performClick();
		return message;
	}
}
