/*
 * Opens the help centre from the user centre and checks that its web view loaded the help address
 * for the student role.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help centre page for the student's role. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest extends ClassUserTests {

	@Test
	public void opensTheStudentsHelpPage() {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		main.findViewById(R.id.tv_help).performClick();
		// The help screen comes up asynchronously, so the web view is awaited.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.webview) != null);
		// The shadow records the last URL given to the web view, because Robolectric loads no real
		// page.
		String url = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("/help/center?")
				&& url.contains("role=student"));
	}
}
