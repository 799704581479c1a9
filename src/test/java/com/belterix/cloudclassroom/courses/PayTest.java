package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertNotNull;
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
 * J26: a VIP resource asks to pay: the need-pay popup opens the pay page, whose JavaScript callback (after
 * paying) reloads the lesson, where the resource then opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends CoursesBase {

	@Test
	public void paysThenOpensVipResource() {
		final LauncherActivity main = courses();
		final CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		cell(cef, 407).performClick();
		assertTrue(TextbookTest.popup("NeedPayPopupWindow").isShowing());
		TextbookTest.popup("NeedPayPopupWindow").getContentView().findViewById(R.id.tv_pay).performClick();
		AppTestSupport.waitUntil(() -> payPage(main) != null);
		WebView page = (WebView) ((ViewGroup) payPage(main).getView()).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl()
				.contains("forwardUrl=%2Frc%2Fpay%2Fresource%3Ffrom%3Dpad%26resourceModuleId%3D407"));

		// the student pays on the page, which then calls back the app
		AppTestSupport.stub("pay?uid=1001&resourceId=407");
		((WebJavascriptInterface) shadowOf(page).getJavascriptInterface("android")).success(true, "Payment done");
		AppTestSupport.waitUntil(() -> payPage(main) == null && !main.findViewById(R.id.rel_loading).isShown());
		cell(cef, 407).performClick();
		assertNotNull(TextbookTest.popup("ListPopupWindow"));
		assertNull(TextbookTest.popup("NeedPayPopupWindow"));
	}

	private static WebFragment payPage(LauncherActivity main) {
		return (WebFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container);
	}
}
