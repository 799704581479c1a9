/*
 * Downloads lesson resources by tapping their cells and then opens each one through the option
 * popup. A picture goes to the in-lesson viewer, audio to a dialog with a seek bar, documents to
 * an outside app by MIME type, and video to online play. The download helper checks that the file
 * is absent first, that the progress bar appears and that the file ends up under the student
 * folder, so a resource can be downloaded only once per test. The second test shows that a
 * download tried while storage is removed leaves no file behind.
 */
package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.dialog.AudioDialog;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.fragment.SimplePhotoshowFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.system.FileOpeningHelper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * A resource not on the tablet downloads with progress; once there it opens by type: the picture viewer,
 * the audio dialog, the video player, another app for a document.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenResourceTest extends CoursesBase {

	@Test
	public void downloadsThenOpensByType() {
		final LauncherActivity main = courses();
		final CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");

		// download() returns the cell it tapped, and the checks below read that same view.
		final View picture = download(cef, 402, "402.png");
		// The downloaded marker stays GONE on this cell after the download.
		assertEquals(View.GONE, picture.findViewById(R.id.isdownloaded).getVisibility());
		picture.performClick();
		option("Open");
		AppTestSupport.waitUntil(() -> cef.getChildFragmentManager().findFragmentById(R.id.fragment_container)
				instanceof SimplePhotoshowFragment);
		// The picture viewer hides rel_other while it is in the lesson's container.
		assertEquals(View.GONE, cef.getView().findViewById(R.id.rel_other).getVisibility());
		cef.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView()
				.findViewById(R.id.top_back).performClick();
		// Its back button removes the viewer, and rel_other must be on screen again.
		AppTestSupport.waitUntil(() -> cef.getView().findViewById(R.id.rel_other).isShown());

		View audio = download(cef, 403, "403.mp3");
		// Media info is registered under the downloaded file's path, 3000 ms long, so the dialog's
		// player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stu("403.mp3").getPath()), new MediaInfo(3000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// The created player is captured so the test can check isPlaying directly.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player[0] = created;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		audio.performClick();
		option("Open");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AudioDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The seek bar's maximum is 3 for the 3000 ms file, so it counts whole seconds.
		assertEquals(3, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).getMax());
		// played to the end, then played again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
		assertTrue(player[0].isPlaying());
		ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();

		download(cef, 406, "406.doc").performClick();
		option("Open");
		// The document is handed to another app as an ACTION_VIEW intent whose MIME type comes
		// from the file type.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		// The helper maps the "pptx" type to the Office Open XML presentation MIME type.
		FileOpeningHelper.OpenLocalFile(stu("slides.pptx").getPath(), "pptx", main);
		assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation",
				shadowOf(main).getNextStartedActivity().getType());

		// a video is played online in the player
		cell(cef, 404).performClick();
		// A video opened online starts an activity whose component class name is
		// ContainFragment's.
		option("Online play");
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(ContainFragment.class.getName(), play.getComponent().getClassName());
	}

	/** Without a storage card a tapped resource's download fails; with the card back it downloads. */
	@Test
	public void downloadWithoutStorageCard() {
		final CourseElementFragment cef = openLesson(courses(), "Mathematics", "Addition");
		// With storage removed, the tap below cannot write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		cell(cef, 402).performClick();
		// The wait lets the failed attempt finish before storage returns.
		AppTestSupport.settle(500);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// download() asserts that the file does not exist yet, so this also proves the failed
		// attempt wrote nothing.
		download(cef, 402, "402.png");
	}

	/** Taps a resource not yet on the tablet and waits for its download to end. */
	static View download(CourseElementFragment cef, long id, String name) {
		final File file = stu(name);
		assertTrue(!file.exists());
		final View cell = cell(cef, id);
		cell.performClick();
		// The progress bar must show right after the tap, before the file exists.
		assertTrue(cell.findViewById(R.id.pb_fileprogress).isShown());
		AppTestSupport.waitUntil(() -> file.exists() && !cell.findViewById(R.id.pb_fileprogress).isShown());
		return cell;
	}

	static File stu(String name) {
		// Downloads land under cloudclassroom/courseelement/stu on external storage.
		return new File(Environment.getExternalStorageDirectory(), "cloudclassroom/courseelement/stu/" + name);
	}

	/** Picks an option of the option list popup. */
	public static void option(String title) {
		// The option list popup is looked up in the app's popup map under the key
		// "ListPopupWindow".
		BasePopupWindow window = AppClassClient.getInstance().getMapPopupWindow().get("ListPopupWindow");
		ViewGroup options = (ViewGroup) window.getContentView().findViewById(R.id.popupwindow_container);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (title.equals(((TextView) options.getChildAt(i)).getText().toString())) {
				options.getChildAt(i).performClick();
				// One frame is run so the chosen option's result is laid out before the caller
				// checks it.
				frame();
				return;
			}
		}
		// No child's text matched the title.
		throw new AssertionError("no option " + title);
	}
}
