/*
 * Opens the Addition lesson and checks how its resources are split into the titled document and
 * media grids and in what order. It also checks that the empty third group is hidden and the
 * upload button is offered to the assistant. After a refresh, once the loading overlay is gone,
 * the media grid must hold the same resources in the same order.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lesson's resources in grids grouped as documents, media and other; refresh reloads them. */
@RunWith(RobolectricTestRunner.class)
public class LessonResourcesTest extends CoursesBase {

	@Test
	public void groupsResourcesAndRefreshes() {
		LauncherActivity main = courses();
		final CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		View root = cef.getView();
		assertEquals("Addition", text(root, R.id.tv_course_title));
		// documents: Word, PDF, HTML; media: images, videos with link and YOYA (by type name), audio, flash
		assertGroup(root, R.id.layout_share, "Course doc>", 406, 401, 405);
		assertGroup(root, R.id.layout_media, "Course media>", 402, 411, 409, 404, 407, 410, 403, 408);
		// No resource falls into the third group here, so it is GONE rather than shown empty.
		assertEquals(View.GONE, root.findViewById(R.id.layout_doc).getVisibility());
		// the assistant may upload to this lesson
		assertTrue(root.findViewById(R.id.bt_upload).isShown());

		root.findViewById(R.id.refresh).performClick();
		// The refresh shows rel_loading while it reloads, so its disappearance marks the end of
		// the reload.
		AppTestSupport.waitUntil(() -> !main.findViewById(R.id.rel_loading).isShown());
		assertGroup(root, R.id.layout_media, "Course media>", 402, 411, 409, 404, 407, 410, 403, 408);
	}

	/**
	 * Each group layout holds a title TextView at child 0 and its grid at child 1; the count and
	 * the order of ids must both match.
	 */
	private static void assertGroup(View root, int id, String title, long... ids) {
		LinearLayout group = (LinearLayout) root.findViewById(id);
		assertTrue(group.isShown());
		assertEquals(title, ((TextView) group.getChildAt(0)).getText().toString());
		GridView grid = (GridView) group.getChildAt(1);
		assertEquals(ids.length, grid.getAdapter().getCount());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], ((CourseElement) grid.getAdapter().getItem(i)).getId());
		}
	}
}
