/*
 * Sends a course-start order for subject 301 and checks that the lesson fragment is current and
 * resumed and that the activity's subject id is 301.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertEquals;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.order.OrderMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** controlSubject opens that subject's lesson. */
@RunWith(RobolectricTestRunner.class)
public class ControlSubjectTest extends OrdersBase {

	@Test
	public void opensLesson() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		send(() -> main.getCurrentFragment() instanceof CourseElementFragment && main.getCurrentFragment().isResumed(),
				OrderMark.COURSE_START, "subject_id", "301", "subject_name", "Addition");
		// The order carries the id as a string, and the subject keeps it as a long.
		assertEquals(301L, main.getSubject().getId());
		assertEquals(main.getCurrentFragment(), main.cFrag.getCourseElementFragment());
	}
}
