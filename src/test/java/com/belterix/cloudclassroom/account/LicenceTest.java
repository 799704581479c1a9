/*
 * Logs student2 in through auto-login and waits for the licence popup on the main screen. It then
 * types a code and taps bind. It checks that the stub licence server's refusal appears as a toast,
 * that the popup stays open, and that no licence code is stored.
 */
package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.LicenseManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ended licence opens the binding popup on the main screen; the licence server refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@Test
	public void endedLicenceAsksForBindingWhichIsRefused() {
		LauncherActivity main = mainScreenOf("student2");
		// The field stays null until the main screen creates the popup, so the wait checks for
		// null before it asks isShowing.
		AppTestSupport.waitUntil(() -> licencePopup(main) != null && licencePopup(main).isShowing());
		View popup = licencePopup(main).getContentView();
		((EditText) popup.findViewById(R.id.et_license)).setText("NEW-CODE");
		popup.findViewById(R.id.tv_binding).performClick();
		AccountTests.waitToast("The licence server refuses to bind this device.");
		assertTrue(licencePopup(main).isShowing());
		// An empty code shows that nothing from the refused binding was kept.
		assertEquals("", LicenseManager.getInstance(main).getLicenseCode());
	}

	private static LauncherActivity mainScreenOf(String user) {
		AppTestSupport.saveAutoLogin(user, AppTestSupport.PASSWORD);
		Intent next = AppTestSupport.nextStarted(AppTestSupport.start().get());
		return AppTestSupport.launch(next);
	}

	private static PopupWindow licencePopup(BaseActivity activity) {
		try {
			// The popup is held only in this private BaseActivity field and is read through
			// reflection. If the field is renamed, this lookup fails with an AssertionError.
			Field f = BaseActivity.class.getDeclaredField("noLicensePopupWindow");
			f.setAccessible(true);
			return (PopupWindow) f.get(activity);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
