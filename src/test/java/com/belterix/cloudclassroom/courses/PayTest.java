package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.WebFragment;
import com.belterix.cloudclassroom.interfaces.WebJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A VIP resource asks to pay: the need-pay popup opens the pay page, whose Pay answers "Not paid yet"; the
 * page's success callback, played here by the test alone, closes the page and reloads the lesson, where the
 * resource still asks for payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends CoursesBase {

	@Test
	public void payPageCallbackReloadsLesson() {
		final LauncherActivity main = courses();
		final CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		cell(cef, 407).performClick();
		assertTrue(TextbookTest.popup("NeedPayPopupWindow").isShowing());
		TextbookTest.popup("NeedPayPopupWindow").getContentView().findViewById(R.id.tv_pay).performClick();
		AppTestSupport.waitUntil(() -> payPage(main) != null);
		WebView page = (WebView) ((ViewGroup) payPage(main).getView()).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl()
				.contains("forwardUrl=%2Frc%2Fpay%2Fresource%3Ffrom%3Dpad%26resourceModuleId%3D407"));

		// the page's Pay asks the platform, which answers not paid, and the page's script calls error(...)
		WebJavascriptInterface android = (WebJavascriptInterface) shadowOf(page).getJavascriptInterface("android");
		assertEquals("{\"paid\": false}", AppTestSupport.get(AppTestSupport.HOST + ":" + AppTestSupport.PORT
				+ "/rc/pay/status?username=student1&resourceModuleId=407"));
		android.error("Not paid yet");
		AppTestSupport.waitUntil(() -> "Not paid yet".equals(AppTestSupport.toastText()));

		// the page's success callback, as its script calls it on a paid answer
		Object before = element(cef, 407);
		android.success(true, "Payment done");
		AppTestSupport.waitUntil(() -> payPage(main) == null && element(cef, 407) != before
				&& !main.findViewById(R.id.rel_loading).isShown());
		cell(cef, 407).performClick();
		assertTrue(TextbookTest.popup("NeedPayPopupWindow").isShowing());
		assertNull(TextbookTest.popup("ListPopupWindow"));
	}

	private static WebFragment payPage(LauncherActivity main) {
		return (WebFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container);
	}
}
