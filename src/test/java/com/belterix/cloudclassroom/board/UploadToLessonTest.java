/*
 * Walks an assistant's picture upload end to end in a logged-in app. It finds the lesson titled
 * Addition in the first course row, opens its upload popup, takes a picture on the camera screen,
 * picks a three-level knowledge point and submits. The camera preview is started by hand, by
 * calling each surface callback on the view's fake holder, since under Robolectric no surface
 * comes up by itself. The private pick helper waits for a column to load before tapping a row by
 * name, and the last check reads the recorded upload through BoardTests.
 */
package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.UploadCoursePictureFragment;
import com.belterix.cloudclassroom.popupwindows.UploadCoursePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** An assistant uploads a camera picture to lesson 301 with a knowledge point chosen level by level. */
@RunWith(RobolectricTestRunner.class)
public class UploadToLessonTest {

	@Test
	public void uploadPictureWithKnowledgePoint() throws Exception {
		final LauncherActivity act = AppTestSupport.startLoggedIn();
		final ListView courses = (ListView) act.findViewById(R.id.lv_frag_course);
		// The course list fills asynchronously, so rows are read only after at least one child
		// exists.
		AppTestSupport.waitUntil(() -> courses.getChildCount() > 0);
		GridView lessons = (GridView) courses.getChildAt(0).findViewById(R.id.id_course_gridview_gv);
		for (int i = 0; i < lessons.getChildCount(); i++) {
			// Matches on the displayed title; the loop keeps going after a hit, so every lesson
			// with that title is clicked.
			if ("Addition".equals(((TextView) lessons.getChildAt(i).findViewById(R.id.id_course_item_tv_title)).getText().toString())) {
				lessons.performItemClick(null, i, i); // lesson 301, which the student assists
			}
		}
		final CourseElementFragment lesson = act.cFrag.getCourseElementFragment();
		// The lesson loads after the click, so the upload button is looked up only once the
		// fragment has a view and the button is shown.
		AppTestSupport.waitUntil(() -> lesson.getView() != null && lesson.getView().findViewById(R.id.bt_upload).isShown());

		lesson.getView().findViewById(R.id.bt_upload).performClick();
		BoardTests.popup(UploadCoursePopupWindow.class).getContentView().findViewById(R.id.tv_take_photo).performClick();
		AppTestSupport.waitUntil(() -> act.findViewById(R.id.takepicture) != null);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) act.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		// Fires surfaceCreated on every callback registered on the fake holder, as a real surface
		// would when it appears.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder); // the camera preview comes up
		}
		act.findViewById(R.id.takepicture).performClick();
		// Taking the picture swaps the launcher's full-screen fragment; the wait ends when that
		// slot holds the upload-picture fragment.
		AppTestSupport.waitUntil(() -> act.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container) instanceof UploadCoursePictureFragment);
		final View upload = act.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container).getView();
		assertEquals(2, ((GridView) upload.findViewById(R.id.gv)).getAdapter().getCount()); // the photo and the add tile

		// knowledge point: Operations > Addition > Carrying; a new pick in a column drops the columns right of it
		upload.findViewById(R.id.tv_knowledge).performClick();
		AppTestSupport.waitUntil(() -> act.findViewById(R.id.ll_container) != null);
		final LinearLayout columns = (LinearLayout) act.findViewById(R.id.ll_container);
		pick(columns, 0, "Numbers");
		// Waits for the second column the first pick opens, so the re-pick in column 0 happens
		// with a column to its right present.
		AppTestSupport.waitUntil(() -> columns.getChildCount() == 2);
		pick(columns, 0, "Operations");
		pick(columns, 1, "Addition");
		pick(columns, 2, "Carrying");
		// Waiting on the sure button to enable gives the last pick time to take effect before the
		// column count is checked.
		AppTestSupport.waitUntil(() -> act.findViewById(R.id.btn_sure).isEnabled());
		// Three columns remain because the column opened by Numbers was dropped when Operations
		// replaced it in column 0.
		assertEquals(3, columns.getChildCount());
		act.findViewById(R.id.btn_sure).performClick();
		BoardTests.settle();
		LinearLayout chosen = (LinearLayout) upload.findViewById(R.id.ll_knowledge_container);
		// The chosen path is joined with > and shown as the first child of the knowledge
		// container.
		assertEquals("Operations>Addition>Carrying", ((TextView) chosen.getChildAt(0)).getText().toString());

		upload.findViewById(R.id.upload).performClick();
		// The upload is finished once the upload fragment has left the container slot.
		AppTestSupport.waitUntil(() -> !(act.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container) instanceof UploadCoursePictureFragment));
		// The recorded upload's name must begin with takephoto_, the prefix checked for a picture
		// taken with the camera.
		assertTrue(BoardTests.lastUpload().getString("name").startsWith("takephoto_"));
	}

	/** Taps the row with that name in the given column, once the column has loaded. */
	private static void pick(final LinearLayout columns, final int column, final String name) {
		// Waits until the column exists and its list has laid out at least one row; reading
		// earlier would find no rows.
		AppTestSupport.waitUntil(() -> columns.getChildCount() > column && ((ListView) columns.getChildAt(column)).getChildCount() > 0);
		ListView list = (ListView) columns.getChildAt(column);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are matched by the tv_name text inside each laid-out child, so only visible
			// rows are searched, not every adapter item.
			TextView row = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
			if (name.equals(row.getText().toString())) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		// Reached only when no laid-out row had the name; fails the test naming the missing row.
		throw new AssertionError("no " + name);
	}
}
