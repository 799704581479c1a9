/*
 * Opens two online resources from the Addition lesson. Element 405 loads in a WebFragment inside
 * the lesson, through an auto-login address that carries the resource's page as forwardUrl;
 * element 410 starts the ContainFragment activity, whose web player then loads an address
 * containing 410.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An online HTML resource opens signed-in in the web screen; a YOYA lecture plays its play address. */
@RunWith(RobolectricTestRunner.class)
public class WebResourceTest extends CoursesBase {

	@Test
	public void opensOnlinePageAndYoyaAddress() {
		LauncherActivity main = courses();
		final CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		cell(cef, 405).performClick();
		// The web page fragment is put in the lesson's child container asynchronously, so it is
		// polled for.
		AppTestSupport.waitUntil(() -> cef.getChildFragmentManager().findFragmentById(R.id.fragment_container)
				instanceof WebFragment);
		View web = cef.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView();
		// The WebView is the first child of the fragment's root view.
		String url = shadowOf((WebView) ((ViewGroup) web).getChildAt(0)).getLastLoadedUrl();
		// The resource page is URL-encoded inside forwardUrl, so "/" shows as %2F.
		assertTrue(url, url.contains("forwardUrl=course%2F405%2Fonline%2Fview"));
		assertTrue(url, url.contains("/api/autologin?key="));

		cell(cef, 410).performClick();
		// Element 410 starts an activity instead of a fragment; its intent is taken and launched
		// by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ContainFragment.class.getName(), intent.getComponent().getClassName());
		final ContainFragment player = AppTestSupport.launch(intent);
		assertTrue(player.findViewById(R.id.web_player_layout).isShown());
		final WebView page = (WebView) player.findViewById(R.id.web_player);
		// The player loads its address after launch, so it is polled until one is set.
		AppTestSupport.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("410"));
	}
}
