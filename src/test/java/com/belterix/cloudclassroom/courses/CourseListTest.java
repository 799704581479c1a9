/*
 * Checks that the course list shows every course of the class, each with its lessons in a nested
 * grid and an assistant marker, and that a class start with a given teacher narrows the list to
 * that teacher's courses.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course list, all of the class's courses, then those of the teacher in class. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest extends CoursesBase {

	@Test
	public void listsCoursesThenTeachersCourses() {
		final LauncherActivity main = courses();
		ListView list = courseList(main);
		// Two courses are expected, each a list row holding its own lesson grid.
		assertEquals(2, list.getAdapter().getCount());
		View maths = list.getAdapter().getView(0, null, list);
		assertEquals("Mathematics", text(maths, R.id.id_course_gridview_tv));
		GridView lessons = (GridView) maths.findViewById(R.id.id_course_gridview_gv);
		assertEquals(2, lessons.getAdapter().getCount());
		// Lessons keep the order they are given, Subtraction before Addition.
		assertEquals("Subtraction", text(lessons.getAdapter().getView(0, null, lessons), R.id.id_course_item_tv_title));
		View addition = lessons.getAdapter().getView(1, null, lessons);
		assertEquals("Addition", text(addition, R.id.id_course_item_tv_title));
		// student1 assists lesson 301 (Addition)
		assertEquals(View.VISIBLE, addition.findViewById(R.id.iv_assistent).getVisibility());

		// the class begins with teacher 2002: the list shows that teacher's courses only
		main.reflashCourseList("2002");
		AppTestSupport.waitUntil(() -> courseList(main).getAdapter().getCount() == 1);
		// This reads the ListView fetched earlier, so it relies on the fragment refilling that
		// same view rather than replacing it.
		assertEquals("English", text(list.getAdapter().getView(0, null, list), R.id.id_course_gridview_tv));
	}
}
