/*
 * Opens the user centre and checks the student's counts and name once they load. It then clicks
 * the only micro-lecture row and expects an intent for the player carrying that course element.
 * The text helper reads a TextView's text and is also used by SettingsTest.
 */
package com.belterix.cloudclassroom.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.classtab.ClassUserTests;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.fragment.ContainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user centre shows the student's counts and micro-lectures; one opens in the player. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends ClassUserTests {

	@Test
	public void showsCountsAndOpensAMicroLecture() {
		final LauncherActivity main = ClassUserTests.openUserCentre();
		// The counts arrive asynchronously, so this waits on one of them before reading the rest.
		AppTestSupport.waitUntil(() -> "1".equals(text(main, R.id.tv_weike_count)));
		assertEquals("2", text(main, R.id.tv_course_count));
		assertEquals("14", text(main, R.id.tv_homework_count));
		assertEquals("Zhang San", text(main, R.id.tv_name));
		// The list's first child is a row that holds the item views, and this row has one item.
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.lv_weike)).getChildAt(0);
		assertEquals(1, row.getChildCount());
		assertEquals("Addition micro-lecture", ((TextView) row.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		row.getChildAt(0).performClick();
		Intent play = AppTestSupport.nextStarted(main);
		assertEquals(ContainFragment.class.getName(), play.getComponent().getClassName());
		// Appending "" turns the id into a string whatever its numeric type.
		assertEquals("404", ((CourseElement) play.getSerializableExtra("CourseElement")).getId() + "");
	}

	static String text(LauncherActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
