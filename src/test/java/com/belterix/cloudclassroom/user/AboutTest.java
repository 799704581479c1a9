/*
 * Tests the About screen of the user centre: sending feedback, refusing empty feedback, and the
 * outcomes of the update check. Feedback is checked against the feedback array in the stub server
 * state. The update check runs once with the server down and once with a stubbed version reply.
 * openAbout opens the screen and clears old toasts, and updateDialog finds a visible
 * download-offer dialog.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About: feedback is sent to the platform; an empty one is refused; the update check tells a network error from the latest version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ClassUserTests {

	@Test
	public void feedbackIsSent() {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		main.findViewById(R.id.tv_about).performClick();
		// The About screen loads after the click, so the feedback row may not exist yet.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.ll_feedback) != null);
		main.findViewById(R.id.ll_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first send happens with the text box still empty.
		dialog.findViewById(R.id.btn_dialog_submit_send).performClick();
		// Empty feedback must never reach the server, so the stub's feedback array is still empty.
		assertEquals(0, ClassUserTests.stub("state").getAsJsonArray("feedback").size());
		((EditText) dialog.findViewById(R.id.et_name)).setText("More maths games please");
		dialog.findViewById(R.id.btn_dialog_submit_send).performClick();
		// Sending is asynchronous, so this waits for the stub to record exactly one entry.
		AppTestSupport.waitUntil(() -> ClassUserTests.stub("state").getAsJsonArray("feedback").size() == 1);
		JsonObject sent = ClassUserTests.stub("state").getAsJsonArray("feedback").get(0).getAsJsonObject();
		// The uid is the signed-in student's id.
		assertEquals("1001", sent.get("uid").getAsString());
		assertEquals("More maths games please", sent.get("msg").getAsString());
	}

	@Test
	public void updateCheckWithServerDownSaysNetworkError() {
		final LauncherActivity main = openAbout();
		// With the server unreachable, the check has to end in the network-error toast.
		AppTestSupport.withServerDown(() -> {
			main.findViewById(R.id.ll_update).performClick();
			AppTestSupport.waitUntil(() -> AppTestSupport.toastText() != null);
			assertEquals(main.getString(R.string.network_error), AppTestSupport.toastText());
		});
	}

	@Test
	public void sameVersionWithMoreDigitsIsNotOffered() {
		// The server now reports "1.0.0", which has more digits than the usual "1.0" reply but
		// must still count as the same version.
		AppTestSupport.stub("version?version=1.0.0");
		try {
			final LauncherActivity main = openAbout();
			main.findViewById(R.id.ll_update).performClick();
			// The wait accepts either outcome, so a wrong offer fails on the assertions below
			// rather than on a timeout.
			AppTestSupport.waitUntil(() -> AppTestSupport.toastText() != null || updateDialog(main) != null);
			assertEquals(main.getString(R.string.islastversion), AppTestSupport.toastText());
			assertNull(updateDialog(main));
		} finally {
			// The default reply is restored even on failure, so later tests see "1.0" again.
			AppTestSupport.stub("version?version=1.0");
		}
	}

	private static LauncherActivity openAbout() {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		main.findViewById(R.id.tv_about).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.ll_update) != null);
		// Clearing earlier toasts keeps a stale toast from satisfying the waits on toastText().
		ShadowToast.reset();
		return main;
	}

	private static Dialog updateDialog(LauncherActivity main) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<View>();
			// The offer is recognised by its download text anywhere in the dialog window, not by
			// its type.
			d.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.isdownload_lastestAPK), View.FIND_VIEWS_WITH_TEXT);
			// Dialogs that are already dismissed are skipped, so only an offer still on screen
			// counts.
			if (d.isShowing() && !found.isEmpty()) {
				return d;
			}
		}
		return null;
	}
}
