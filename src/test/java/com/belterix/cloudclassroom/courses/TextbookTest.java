/*
 * Drives a lesson's textbook panel through Robolectric: the book PDF is downloaded on a first tap
 * and opened on a second, then paged with the slider in the BookProgressWindow popup, marked in
 * the BookGalleryWindow and reached again from the BookmarkWindow, drawn on and sent to the
 * blackboard. Popups are looked up by name in AppClassClient's shared popup map, so each lookup
 * gets whatever is held under that name at that moment. Bookmark changes are checked in the stub
 * platform's "state" text under the key "1001/601", whose 601 matches the downloaded file's name.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.system.FileOpeningHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The lesson's textbook: download, read with the page slider, the page gallery and bookmarks, doodle on
 * the page and send it to the blackboard.
 */
@RunWith(RobolectricTestRunner.class)
public class TextbookTest extends CoursesBase {

	@Test
	public void downloadsReadsMarksAndSendsPage() {
		final LauncherActivity main = courses();
		final CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		final View root = cef.getView();
		// The remark label only appears once the lesson has loaded, so it is polled for before it
		// is clicked.
		AppTestSupport.waitUntil(() -> root.findViewById(R.id.id_lable_tv_remark).isShown());
		root.findViewById(R.id.id_lable_tv_remark).performClick();
		assertEquals("Primary Grade 3 Mathematics Edition A", text(root, R.id.tv_normal_jc_filename));

		// the first tap downloads the book, the next one opens it
		final File book = new File(FileOpeningHelper.getJCPath(), "601.pdf");
		root.findViewById(R.id.rl_normal_jc).performClick();
		// Waits for the file on disk and for the not-downloaded marker to hide; without both, the
		// next tap could land before the book counts as downloaded.
		AppTestSupport.waitUntil(() -> book.exists() && !root.findViewById(R.id.is_normal_jc_downloaded).isShown());
		root.findViewById(R.id.rl_normal_jc).performClick();
		frame();
		// The title reads page/total, so a three-page book opens on "1/3".
		assertEquals("1/3", text(root, R.id.tv_course_title));
		assertTrue(root.findViewById(R.id.remark_container).isShown());

		// page slider: to page 2, and the slider shows the page it is on
		SeekBar slider = pageSlider(root);
		// Progress is zero-based: page 1 is 0, so setProgress(1) below means page 2.
		assertEquals(0, slider.getProgress());
		slider.setProgress(1);
		// setProgress alone does not end a drag, so the listener's stop-tracking callback is
		// called by hand; that is what moves the book to page 2.
		Shadows.shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals("2/3", text(root, R.id.tv_course_title));
		popup("BookProgressWindow").dismiss();
		// pageSlider opens the popup again, so the earlier one is dismissed first; the new slider
		// must start at progress 1, the current page.
		slider = pageSlider(root);
		assertEquals(1, slider.getProgress());
		assertEquals("2 页", text(popup("BookProgressWindow").getContentView(), R.id.text_width));
		popup("BookProgressWindow").dismiss();

		// a tap on the page shows the page gallery; mark page 3 there, then go to it from the bookmark list
		tap(root.findViewById(R.id.remark_container));
		// The gallery's page cells sit three view groups down from view_bookmark; child 2 is page
		// 3.
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) popup("BookGalleryWindow").getContentView()
				.findViewById(R.id.view_bookmark)).getChildAt(0)).getChildAt(0);
		assertEquals(3, pages.getChildCount());
		pages.getChildAt(2).findViewById(R.id.image_bookmark).performClick();
		// Marking goes to the platform asynchronously, so the stub's state is polled until page 3
		// is listed.
		AppTestSupport.waitUntil(() -> AppTestSupport.stub("state").contains("\"1001/601\": [3]"));
		root.findViewById(R.id.btn_bookmark).performClick();
		AppTestSupport.waitUntil(() -> popup("BookmarkWindow") != null);
		ListView marks = (ListView) popup("BookmarkWindow").getContentView().findViewById(R.id.list);
		assertEquals("Page 3", text(marks.getAdapter().getView(0, null, marks), R.id.text1));
		// Position 0 is the only bookmark, page 3, and choosing it turns the book to "3/3".
		marks.performItemClick(null, 0, 0);
		assertEquals("3/3", text(root, R.id.tv_course_title));

		// doodle with the pen, then send the page to the blackboard
		root.findViewById(R.id.btn_draw).performClick();
		assertTrue(root.findViewById(R.id.board_sketchpad).isShown());
		root.findViewById(R.id.btn_to_blackboard).performClick();
		// Sending to the blackboard switches fragments asynchronously, so the looper is given 800
		// ms before the current fragment is checked.
		AppTestSupport.settle(800);
		assertTrue(main.getCurrentFragment() instanceof BlankBoardFragment);
	}

	/**
	 * Taps the bookmark icons of pages 2 and 3 twice each with no wait between the taps of a pair,
	 * and checks both marks are set and then both removed, none lost to the other.
	 */
	@Test
	public void removesTwoBookmarksTappedTogether() {
		final View root = openLesson(courses(), "Mathematics", "Addition").getView();
		AppTestSupport.waitUntil(() -> root.findViewById(R.id.id_lable_tv_remark).isShown());
		root.findViewById(R.id.id_lable_tv_remark).performClick();
		root.findViewById(R.id.rl_normal_jc).performClick();
		AppTestSupport.waitUntil(() -> !root.findViewById(R.id.is_normal_jc_downloaded).isShown());
		root.findViewById(R.id.rl_normal_jc).performClick();
		frame();
		tap(root.findViewById(R.id.remark_container));
		final ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) popup("BookGalleryWindow").getContentView()
				.findViewById(R.id.view_bookmark)).getChildAt(0)).getChildAt(0);
		// The gallery's page cells show their icons only after layout, so each poll runs a frame
		// first.
		AppTestSupport.waitUntil(() -> {
			frame();
			return mark(pages, 1).getVisibility() == View.VISIBLE;
		});
		mark(pages, 1).performClick();
		mark(pages, 2).performClick();
		AppTestSupport.waitUntil(() -> {
			frame();
			return mark(pages, 1).isSelected() && mark(pages, 2).isSelected();
		});
		// Counts toasts before the removal taps; each removal shows one, so two more means both
		// were handled.
		final int toasts = ShadowToast.shownToastCount();
		mark(pages, 1).performClick();
		mark(pages, 2).performClick();
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		frame();
		// An empty list under the book's key means both marks were removed on the platform, not
		// only in the view.
		assertTrue(AppTestSupport.stub("state").contains("\"1001/601\": []"));
		assertFalse(mark(pages, 1).isSelected() || mark(pages, 2).isSelected());
	}

	/**
	 * page is a zero-based child index, so 1 is the second page.
	 */
	private static View mark(ViewGroup pages, int page) {
		return pages.getChildAt(page).findViewById(R.id.image_bookmark);
	}

	/**
	 * Each call taps btn_list and so opens a new BookProgressWindow; the test dismisses the old
	 * one before calling again.
	 */
	private static SeekBar pageSlider(View root) {
		root.findViewById(R.id.btn_list).performClick();
		return (SeekBar) popup("BookProgressWindow").getContentView().findViewById(R.id.seekbar);
	}

	/**
	 * Package-wide so other tests here use it too; it gives null when nothing is held under that
	 * name, as PayTest checks.
	 */
	static BasePopupWindow popup(String name) {
		return AppClassClient.getInstance().getMapPopupWindow().get(name);
	}

	/**
	 * Sends a down and an up 50 ms apart at (10, 10), sharing one down time, so the view gets a
	 * short tap rather than a long press.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		frame();
	}
}
