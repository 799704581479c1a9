/*
 * Checks the assigned homework list and a lesson's in-class homework list against the stub
 * platform. The assigned list is sorted by teacher, grows from 10 to 12 rows on load more and goes
 * back to 10 on a pull to refresh, with the footer hidden once no pages are left. A course-start
 * order then opens lesson 301, whose in-class list must hold 901 and 902. The helpers read rows
 * through the HeaderViewListAdapter the ListView wraps around its adapter, and AnswerHomeworkTest
 * uses them too.
 */
package com.belterix.cloudclassroom.homework;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Homework;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.quiz.QuizHwBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The assigned homework list (sort, load more, pull to refresh) and the lesson's in-class homework list. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest extends QuizHwBase {

	@Test
	public void listsSortLoadMoreRefresh() {
		final LauncherActivity main = startInClass();
		main.findViewById(R.id.id_launcher_sidebar_rl_homework).performClick();
		AppTestSupport.waitUntil(() -> rows(list(main, R.id.lv_overhomework_class)) == 10);
		final ListView assigned = list(main, R.id.lv_overhomework_class);
		assertEquals(801, item(assigned, 0).getId());
		assertEquals(807, item(assigned, 6).getId());

		main.mHWFrag.getView().findViewById(R.id.tv_homework_orderby_tea).performClick(); // teacher, then date
		// Polls both the row count and row 6's id, since the old list has ten rows too.
		AppTestSupport.waitUntil(() -> rows(assigned) == 10 && item(assigned, 6).getId() == 812);
		assertEquals(802, item(assigned, 7).getId());

		footer(assigned).performClick(); // load more
		AppTestSupport.waitUntil(() -> rows(assigned) == 12);
		assertEquals(810, item(assigned, 11).getId());
		assertEquals(View.GONE, footer(assigned).getVisibility()); // no more pages

		pull(assigned);
		// A refresh reloads the first page only, so the count falls back to 10 and the footer
		// shows again.
		AppTestSupport.waitUntil(() -> rows(assigned) == 10);
		assertEquals(View.VISIBLE, footer(assigned).getVisibility());

		// Sends a course-start order for subject 301; the condition passed with it is that the
		// lesson fragment is current and resumed.
		send(() -> main.getCurrentFragment() instanceof CourseElementFragment && main.getCurrentFragment().isResumed(),
				OrderMark.COURSE_START, "subject_id", "301", "subject_name", "Addition");
		final View lesson = main.cFrag.getCourseElementFragment().getView();
		lesson.findViewById(R.id.id_lable_tv_with).performClick();
		// The in-class list loads after the tab tap, so its wrapped row count is polled.
		AppTestSupport.waitUntil(() -> rows((ListView) lesson.findViewById(R.id.lv_withhomework_class)) == 2);
		ListView inClass = (ListView) lesson.findViewById(R.id.lv_withhomework_class);
		assertEquals(901, item(inClass, 0).getId());
		assertEquals(902, item(inClass, 1).getId());
	}

	/**
	 * Gives null while the homework fragment has no view, so polls may call it early.
	 */
	static ListView list(LauncherActivity main, int id) {
		return main.mHWFrag.getView() == null ? null : (ListView) main.mHWFrag.getView().findViewById(id);
	}

	/**
	 * Gives -1 while the list or its adapter is missing; otherwise counts only the wrapped items,
	 * leaving out header and footer.
	 */
	static int rows(ListView list) {
		ListAdapter a = list == null ? null : list.getAdapter();
		return a == null ? -1 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	/** The list's load-more footer. */
	static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the last position of the outer adapter, after all wrapped rows.
		return a.getView(a.getCount() - 1, null, list).findViewById(R.id.pull_to_refresh_footer_view);
	}

	/**
	 * i indexes the wrapped adapter, so header views are not counted.
	 */
	static Homework item(ListView list, int i) {
		return (Homework) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Drags the list down from its top and lets go, as a pull to refresh. */
	static void pull(ListView list) {
		// Goes down at y 5, moves in 50-pixel steps to 600, each step at t plus y milliseconds,
		// then lets go at t + 700.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 50; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
	}
}
