/*
 * Launches StartActivity the way the device launcher would, with extras naming a lesson, a user, a
 * target screen and a source, and checks that after auto-login the LauncherActivity shows that
 * lesson. The saved login and granted permissions come first, so they are in place when setup()
 * takes StartActivity through create, start and resume. The activity StartActivity starts next is
 * then launched as the main screen, and the lesson's title, its element count and its place as the
 * current fragment are checked.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.StartActivity;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Started by the launcher with a lesson to open, the app opens that lesson once logged in. */
@RunWith(RobolectricTestRunner.class)
public class PendingJumpTest extends CoursesBase {

	@Test
	public void opensLessonFromStartExtras() {
		AppTestSupport.saveAutoLogin(AppTestSupport.STUDENT, AppTestSupport.PASSWORD);
		AppTestSupport.grantManifestPermissions();
		// RESOURCE_ID and USER_ID go in as long values (302L, 1001L), not int or String.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("RESOURCE_ID", 302L)
				.putExtra("RESOURCE_NAME", "Subtraction").putExtra("USER_ID", 1001L)
				.putExtra("TO", "COURSE_ELEMENT").putExtra("FROM", "LAUNCHER");
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		LauncherActivity main = AppTestSupport.launch(AppTestSupport.nextStarted(start));
		CourseElementFragment cef = lessonShown(main);
		assertEquals("Subtraction", text(cef.getView(), R.id.tv_course_title));
		// Two elements means the lesson's content list arrived, not just its title.
		assertEquals(2, cef.getCourseEleList().size());
		// Checks the lesson is the current fragment as well as shown, so the jump ended on it.
		assertEquals(cef, main.getCurrentFragment());
	}
}
