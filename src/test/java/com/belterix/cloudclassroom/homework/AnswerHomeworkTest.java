/*
 * Answers assigned homework 801 on the stub platform and then views marked homework 812. A text
 * answer, one picture picked through the app's album popup and one handed in as a camera result
 * are uploaded, and the test checks the reference answer and the answer recorded in the stub's
 * state. The album reads pictures through Media, a content provider put under the "media"
 * authority, the one MediaStore uses, that answers image queries with one row. The helpers open a
 * homework from the side bar, record voice takes and make PNG files, and HomeworkListTest's list
 * helpers are reused to find rows.
 */
package com.belterix.cloudclassroom.homework;

import static com.belterix.cloudclassroom.AppTestSupport.stubState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.HomeWorkOverFragment;
import com.belterix.cloudclassroom.quiz.QuizHwBase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Answer assigned homework with text, an album picture and a camera picture; reference answer, score, comment. */
@RunWith(RobolectricTestRunner.class)
public class AnswerHomeworkTest extends QuizHwBase {

	/** The device's media store holding one album picture. */
	public static class Media extends ContentProvider {
		/**
		 * Set before the provider is registered; every image query returns this path.
		 */
		public static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// addRow needs as many values as the projection has columns, so the app's image query
			// must ask for exactly five.
			MatrixCursor c = new MatrixCursor(projection);
			// Only URIs whose path contains "images" get the row; other media queries get an empty
			// cursor.
			if (uri.getPath().contains("images")) {
				c.addRow(new Object[] { 1, picture, 100, "b1", "Camera" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void answerWithTextAlbumAndCamera() throws Exception {
		Media.picture = picture("album.png");
		// Registered under "media", the MediaStore authority, so the app's media queries reach
		// this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		final View over = openToAnswer(main);
		((EditText) over.findViewById(R.id.et_homework_content)).setText("Ten in all");

		over.findViewById(R.id.tv_homework_upload_images).performClick();
		View album = AppClassClient.getInstance().getMapPopupWindow().get("AlbumPicPopupWindow").getContentView();
		GridView buckets = (GridView) album.findViewById(R.id.gv_choose_parent);
		// Bucket 0 is the one folder the provider's single row makes; clicking it fills the
		// picture grid.
		buckets.performItemClick(buckets.getAdapter().getView(0, null, buckets), 0, 0);
		GridView pictures = (GridView) album.findViewById(R.id.gv_choose_child);
		pictures.getAdapter().getView(0, null, pictures).performClick();
		// The button's count is the number picked, so one tap gives "Done (1)".
		assertEquals("Done (1)", ((TextView) album.findViewById(R.id.bt_choose_size)).getText().toString());
		album.findViewById(R.id.bt_choose_size).performClick();
		HomeWorkOverFragment answer = (HomeWorkOverFragment) main.mHWFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		// Hands a camera picture straight to the answer screen, with no camera activity.
		answer.takephotoResultHandle(picture("camera.png"));
		// One album picture plus one camera picture makes two grid cells.
		assertEquals(2, ((GridView) over.findViewById(R.id.gv_homework_over_answer_pictures)).getAdapter().getCount());

		over.findViewById(R.id.btn_homework_over_look_upload).performClick();
		AppTestSupport.waitUntil(() -> over.findViewById(R.id.tv_homework_over_reference_answer).isShown());
		assertTrue(((TextView) over.findViewById(R.id.tv_homework_over_reference_answer)).getText().toString().contains("See the worked sums."));
		// The stub records answers by user then homework: homeworkAnswers, "1001", "801".
		Map<String, Object> sent = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) stubState()
				.get("homeworkAnswers")).get("1001")).get("801");
		assertEquals("Ten in all", sent.get("content"));
		assertEquals(2, ((List<?>) sent.get("answer")).size());
		// After upload, list row 0, homework 801, is marked answered.
		assertTrue(HomeworkListTest.item(HomeworkListTest.list(main, R.id.lv_overhomework_class), 0).isAnswered());

		over.findViewById(R.id.btn_homework_over_look_close).performClick();
		// Sorting by teacher puts homework 812 at row 6, as HomeworkListTest also checks.
		main.mHWFrag.getView().findViewById(R.id.tv_homework_orderby_tea).performClick();
		AppTestSupport.waitUntil(() -> HomeworkListTest.item(HomeworkListTest.list(main, R.id.lv_overhomework_class), 6).getId() == 812);
		final View marked = open(main, 6);
		// Once another homework is open, the earlier answer screen is no longer in the client's
		// audio listeners.
		assertFalse(AppClassClient.getInstance().getAudioListenners().contains(answer));
		AppTestSupport.waitUntil(() -> "90".equals(((TextView) marked.findViewById(R.id.tv_homework_over_myscore)).getText().toString()));
		assertEquals("Well done", ((TextView) marked.findViewById(R.id.tv_homework_over_comment)).getText().toString());
		assertEquals("Content (score 100)", ((TextView) marked.findViewById(R.id.tv_homework_over_content_title)).getText().toString());
		marked.findViewById(R.id.tv_homework_over_look_answer).performClick();
		// Gives the main looper 700 ms for the answer part to open before the audio view is
		// polled.
		idle(700);
		AppTestSupport.waitUntil(() -> marked.findViewById(R.id.ll_homework_over_comment_audio).isShown());
		assertEquals("My review answers.", ((TextView) marked.findViewById(R.id.tv_homework_over_answer_content)).getText().toString());
	}

	/** A second voice take is merged with the kept one even when the kept take's file is empty. */
	@Test
	public void secondTakeMergesWithEmptyKeptTake() throws Exception {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		final View over = openToAnswer(main);
		// The first take, kept with Done, becomes the kept take the second one is merged with.
		recordTake(over);
		// the kept take's segment as a recorder that got no audio leaves it: an empty .amr
		new File(Environment.getExternalStorageDirectory(), "cloudclassroom/courseelement/stu/801/Zhang San-2000_01_01_00_00_00.amr").createNewFile();
		recordTake(over);
		// Two one-second takes give "00:02"; the loading overlay must also be gone, so the merge
		// has finished.
		AppTestSupport.waitUntil(() -> "00:02".equals(((TextView) over.findViewById(R.id.iv_homework_over_answer_audio_time)).getText().toString())
				&& main.findViewById(R.id.rel_loading).getVisibility() == View.GONE);
	}

	/** Opens the first assigned homework from the side bar, its reference answer shown, ready to answer. */
	static View openToAnswer(final LauncherActivity main) {
		main.findViewById(R.id.id_launcher_sidebar_rl_homework).performClick();
		// Ten rows means the first page of assigned homework has loaded.
		AppTestSupport.waitUntil(() -> HomeworkListTest.rows(HomeworkListTest.list(main, R.id.lv_overhomework_class)) == 10);
		final View over = open(main, 0);
		// Waits for homework 801's two audio items, so the screen is fully loaded before the tap.
		AppTestSupport.waitUntil(() -> ((android.view.ViewGroup) over.findViewById(R.id.ll_homework_over_audios)).getChildCount() == 2);
		over.findViewById(R.id.tv_homework_over_look_answer).performClick();
		// Lets 700 ms of main-looper time pass so the reference answer part can show.
		idle(700);
		return over;
	}

	/** Records a one-second voice take and keeps it (Done). */
	static void recordTake(View over) {
		over.findViewById(R.id.tv_homework_upload_audio).performClick();
		// Moves the main looper's clock one second while recording, so the take lasts one second.
		idle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_playing_audio_done).performClick();
	}

	/** Taps the assigned homework at this row and returns its screen once shown. */
	static View open(final LauncherActivity main, int row) {
		ListView list = HomeworkListTest.list(main, R.id.lv_overhomework_class);
		// Row is counted in the wrapped list; the header views come first in the ListView's own
		// positions.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// The fragment can exist before its view, so both are waited for.
		AppTestSupport.waitUntil(() -> main.mHWFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container) != null
				&& main.mHWFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
		return main.mHWFrag.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	static void idle(long millis) {
		// Moves the main looper's clock on by millis and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 40 by 30 PNG into the cache folder; a second call with the same name writes
		// over the file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}
}
