package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J50: About: feedback is sent to the platform; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ClassUserTests {

	@Test
	public void feedbackIsSent() {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		main.findViewById(R.id.tv_about).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.ll_feedback) != null);
		main.findViewById(R.id.ll_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_submit_send).performClick();
		assertEquals(0, ClassUserTests.stub("state").getAsJsonArray("feedback").size());
		((EditText) dialog.findViewById(R.id.et_name)).setText("More maths games please");
		dialog.findViewById(R.id.btn_dialog_submit_send).performClick();
		AppTestSupport.waitUntil(() -> ClassUserTests.stub("state").getAsJsonArray("feedback").size() == 1);
		JsonObject sent = ClassUserTests.stub("state").getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("1001", sent.get("uid").getAsString());
		assertEquals("More maths games please", sent.get("msg").getAsString());
	}
}
