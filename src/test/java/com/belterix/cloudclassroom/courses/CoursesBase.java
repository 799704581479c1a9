package com.belterix.cloudclassroom.courses;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;

import java.time.Duration;

import org.junit.Rule;
import org.junit.rules.TestRule;

/** Shared steps of the course tests: the student's course list, a lesson's resources. */
public abstract class CoursesBase {

	@Rule
	public final TestRule app = AppTestSupport.freshStubAndApp();

	/** From the app's start (saved student1) to the main screen with its course list loaded. */
	static LauncherActivity courses() {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		AppTestSupport.waitUntil(() -> courseList(main).getAdapter() != null && courseList(main).getAdapter().getCount() > 0);
		return main;
	}

	static ListView courseList(LauncherActivity main) {
		return (ListView) main.cFrag.getView().findViewById(R.id.lv_frag_course);
	}

	/** Taps the lesson in the course list, once it is loaded, and waits until its resources are shown. */
	public static CourseElementFragment openLesson(final LauncherActivity main, String course, String lesson) {
		final ListView list = courseList(main);
		AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (!course.equals(((TextView) row.findViewById(R.id.id_course_gridview_tv)).getText().toString())) {
				continue;
			}
			GridView grid = (GridView) row.findViewById(R.id.id_course_gridview_gv);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				View cell = grid.getAdapter().getView(j, null, grid);
				if (lesson.equals(((TextView) cell.findViewById(R.id.id_course_item_tv_title)).getText().toString())) {
					grid.performItemClick(cell, j, j);
					return lessonShown(main);
				}
			}
		}
		throw new AssertionError("no lesson " + lesson);
	}

	static CourseElementFragment lessonShown(final LauncherActivity main) {
		AppTestSupport.waitUntil(() -> main.cFrag.getCourseElementFragment() != null
				&& main.cFrag.getCourseElementFragment().getView() != null
				&& main.cFrag.getCourseElementFragment().getView().findViewById(R.id.layout_share).getVisibility() == View.VISIBLE);
		frame();
		return main.cFrag.getCourseElementFragment();
	}

	/** The resource cell of the lesson's grids (group index, position) whose element has this id. */
	public static View cell(CourseElementFragment cef, long id) {
		return (View) find(cef, id, true);
	}

	/** The element with this id that the lesson's grids show. */
	static CourseElement element(CourseElementFragment cef, long id) {
		return (CourseElement) find(cef, id, false);
	}

	private static Object find(CourseElementFragment cef, long id, boolean cell) {
		int[] groups = { R.id.layout_share, R.id.layout_media, R.id.layout_doc };
		for (int g : groups) {
			LinearLayout layout = (LinearLayout) cef.getView().findViewById(g);
			GridView grid = (GridView) layout.getChildAt(1);
			if (layout.getVisibility() != View.VISIBLE) {
				continue;
			}
			for (int p = 0; p < grid.getAdapter().getCount(); p++) {
				if (((CourseElement) grid.getAdapter().getItem(p)).getId() == id) {
					return cell ? grid.getAdapter().getView(p, null, grid) : grid.getAdapter().getItem(p);
				}
			}
		}
		throw new AssertionError("no resource " + id);
	}

	/** Lets the views lay out and draw (one frame). */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
