/*
 * Exercises the micro-lecture list opened from the blank board. The first test writes two mp4
 * files into the recording folder, opens the list, uploads one to lesson 301 through the lesson
 * popup, plays the uploaded one, clears the uploaded section and deletes the rest, checking files
 * on disk and which section shows at each step. The second makes the server unreachable for the
 * popup's lesson fetch and checks that loading ends and a network-error toast appears.
 */
package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.sketchpadview.SubjectPopupWindow;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.WeiKeListUploadCacheManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The micro-lecture list: upload one to a lesson the student assists, play it, clear uploaded, delete. */
@RunWith(RobolectricTestRunner.class)
public class WeikeListTest {

	@Test
	public void uploadPlayClearAndDelete() throws Exception {
		BlankBoardFragment board = BoardTests.openBoard();
		String dir = DirManager.buildVideoRecordPath();
		// These two files are what the list must show as not yet uploaded.
		final File a = new File(dir + "a.mp4"), b = new File(dir + "b.mp4");
		BoardTests.writeMp4(a.getPath(), 5);
		BoardTests.writeMp4(b.getPath(), 5);

		BoardTests.click(board, R.id.btn_weike_list);
		final View list = board.getChildFragmentManager().findFragmentById(R.id.fragment_container_bb).getView();
		final GridView unUploaded = (GridView) list.findViewById(R.id.gv_un_upload);
		final GridView uploaded = (GridView) list.findViewById(R.id.gv_upload);
		// Both written files must appear as cells in the not-uploaded grid before any tap.
		AppTestSupport.waitUntil(() -> unUploaded.getChildCount() == 2);

		// upload the first to lesson 301 "Addition" (student1 assists it; course headers ignore taps)
		unUploaded.getChildAt(0).findViewById(R.id.iv_upload).performClick();
		final ListView lessons = (ListView) BoardTests.popup(SubjectPopupWindow.class).getContentView().findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> lessons.getAdapter() != null);
		int at = 0;
		// Walks adapter items until the one with id 301; each item up to the match is cast to
		// Subject.
		while (((Subject) lessons.getAdapter().getItem(at)).getId() != 301) {
			at++;
		}
		// The click goes by position, so the upload targets whatever item sits at the found index.
		lessons.performItemClick(null, at, at);
		AppTestSupport.waitUntil(() -> uploaded.getChildCount() == 1 && unUploaded.getChildCount() == 1);
		// Cell order is not pinned to a file name, so the check only asks that exactly one of the
		// two files is marked uploaded in the cache.
		assertTrue(WeiKeListUploadCacheManager.getInstances(board.getActivity()).isUploaded("b.mp4") != WeiKeListUploadCacheManager.getInstances(board.getActivity()).isUploaded("a.mp4"));

		uploaded.getChildAt(0).findViewById(R.id.iv_weike_play).performClick();
		// Playing starts a view activity whose data is the uploaded file; its path is reused below
		// to prove the clear removed it.
		Intent play = shadowOf(board.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());

		list.findViewById(R.id.tv_empty_upload).performClick();
		BoardTests.settle();
		// Clearing the uploaded section deletes the played file from disk and hides the uploaded
		// grid.
		assertFalse(new File(play.getData().getPath()).exists());
		assertEquals(View.GONE, uploaded.getVisibility());

		unUploaded.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		// Deletion goes through the confirmation dialog's sure button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();
		BoardTests.settle();
		// Both files are gone, one by the clear and the other by this delete, leaving the
		// empty-state text visible.
		assertFalse(a.exists() || b.exists());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nodata).getVisibility());
	}

	/** With the server unreachable, the lesson list of the upload popup ends its loading and tells of the network error. */
	@Test
	public void uploadWithServerDownEndsLoading() throws Exception {
		BlankBoardFragment board = BoardTests.openBoard();
		BoardTests.writeMp4(DirManager.buildVideoRecordPath() + "a.mp4", 5);
		BoardTests.click(board, R.id.btn_weike_list);
		final GridView unUploaded = (GridView) board.getChildFragmentManager().findFragmentById(R.id.fragment_container_bb)
				.getView().findViewById(R.id.gv_un_upload);
		AppTestSupport.waitUntil(() -> unUploaded.getChildCount() == 1);
		// Only the tap and the popup's lesson fetch run with the server down; the wait ends when
		// the empty tips show.
		AppTestSupport.withServerDown(() -> {
			unUploaded.getChildAt(0).findViewById(R.id.iv_upload).performClick();
			final View popup = BoardTests.popup(SubjectPopupWindow.class).getContentView();
			AppTestSupport.waitUntil(() -> popup.findViewById(R.id.tv_empty_tips).getVisibility() == View.VISIBLE);
		});
		// Back outside the block, the loading overlay must be hidden and the last toast must be
		// the network error text.
		assertEquals(View.GONE, board.getActivity().findViewById(R.id.rel_loading).getVisibility());
		assertEquals(board.getString(R.string.network_error), AppTestSupport.toastText());
	}
}
