/*
 * Pushes quizzes whose questions carry attachments and taps their attachment icon. For a picture,
 * the file is downloaded under FileUtils.getRoot() and shown in a large view that a tap closes.
 * For an audio, the app starts AudioService with the audio's path and opens a playing dialog that
 * its stop button closes. With external storage removed, the tap gives the network-error toast and
 * records no download. The quiz helper pushes one quiz and waits until its attachment icon shows.
 */
package com.belterix.cloudclassroom.quiz;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.DoQuizFragment;
import com.belterix.cloudclassroom.service.AudioService;
import com.belterix.cloudclassroom.utils.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A question's attachment is downloaded, then a picture is shown large and an audio is played in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends QuizHwBase {

	@Test
	public void pictureShownAudioPlayed() {
		final LauncherActivity main = startInClass();
		View quiz = quiz(main, "5001");
		quiz.findViewById(R.id.layout_student_doquiz_tv_title_attach).performClick();
		AppTestSupport.waitUntil(() -> quiz.findViewById(R.id.iv_big_layout).isShown());
		// A non-zero file length shows the picture was written to storage, not only displayed.
		assertTrue(new File(FileUtils.getRoot() + "cloudclassroom/courseelement/stu/431.png").length() > 0);
		quiz.findViewById(R.id.iv_big).performClick();
		assertEquals(View.GONE, quiz.findViewById(R.id.iv_big_layout).getVisibility());

		View audio = quiz(main, "5006");
		AppTestSupport.settle(1000); // taps within a second of the last one are ignored
		audio.findViewById(R.id.layout_student_doquiz_tv_title_attach).performClick();
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_playing_audio_stop) != null);
		Intent play = null;
		// Started services are taken one at a time from the shadow application until none are
		// left. Intents for other services are skipped, and if several AudioService intents were
		// queued, the last one is kept.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null;) {
			play = AudioService.class.getName().equals(i.getComponent().getClassName()) ? i : play;
		}
		// The default 0 is what getIntExtra returns when the extra is absent, so 1 proves
		// key_audios_op was set on the intent.
		assertEquals(1, play.getIntExtra("key_audios_op", 0));
		assertTrue(play.getStringExtra("key_audios_path").endsWith("432.wav"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_playing_audio_stop).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void withoutStorageCardTapSaysNetworkError() {
		final LauncherActivity main = startInClass();
		View quiz = quiz(main, "5001");
		// Storage is removed only after the quiz is built, so the quiz loads normally and only the
		// attachment tap meets the missing card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowToast.reset();
		quiz.findViewById(R.id.layout_student_doquiz_tv_title_attach).performClick();
		// Idling the main looper runs the work the tap queued before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.network_error), AppTestSupport.toastText());
		// The key 431 matches the picture's file name 431.png in the test above. No entry means
		// the failed tap recorded no download.
		assertTrue(!AppClassClient.getInstance().mapAnnexDownlad.containsKey(431L));
		// The loading dialog is still showing after the failure, and its close button dismisses
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_progress_loading_close).performClick();
	}

	/** Pushes the quiz with this question and returns its screen once built. */
	static View quiz(final LauncherActivity main, final String id) {
		// The current otherFrag is captured so the condition waits for a new fragment. Otherwise a
		// quiz screen left by an earlier push, as in the second call in pictureShownAudioPlayed,
		// would match at once.
		final Object before = main.otherFrag;
		send(() -> main.otherFrag != before && main.otherFrag instanceof DoQuizFragment && main.otherFrag.getView() != null
				&& main.otherFrag.getView().findViewById(R.id.layout_student_doquiz_tv_title_attach).isShown(),
				"native://quizStart", "quizId", id);
		return main.otherFrag.getView();
	}
}
