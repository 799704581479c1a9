/*
 * Records a lecture in two segments around a pause, with writeMp4 filling each segment file. It
 * then stops after the minimum length and names the recording. The named MP4 must hold one track
 * with the samples of both segments, and the segment files must remain.
 */
package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.VideoCapture;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Record a micro-lecture with a pause, stop, name it; the two segments are merged into one file. */
@RunWith(RobolectricTestRunner.class)
public class RecordLectureTest {

	@Test
	public void recordPauseResumeStopMerges() throws Exception {
		BlankBoardFragment board = BoardTests.openBoard();
		Activity act = board.getActivity();
		String dir = DirManager.buildVideoRecordPath();

		BoardTests.click(board, R.id.btn_record_video); // start: asks for the screen capture consent
		BoardTests.grantCapture(act);
		// Read after consent, VideoCapture.filename names the segment that has just started.
		String first = dir + VideoCapture.filename;
		BoardTests.writeMp4(first, 10); // what the device's recorder writes
		Thread.sleep(1100); // segment names have one-second resolution

		BoardTests.click(board, R.id.btn_record_video); // pause
		// A second press on the record button pauses instead of starting again.
		assertTrue(VideoCapture.isPaused());
		BoardTests.click(board, R.id.btn_record_video); // resume: consent again
		BoardTests.grantCapture(act);
		// The resumed segment gets its own, later file name.
		String second = dir + VideoCapture.filename;
		BoardTests.writeMp4(second, 20);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // longer than the 3 s minimum
		BoardTests.click(board, R.id.btn_stop_record);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name);
		name.requestFocus();
		name.setText("lesson1");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();

		List<Track> tracks = MovieCreator.build(dir + "lesson1.mp4").getTracks();
		assertEquals(1, tracks.size());
		// 10 + 20 samples shows both segments were joined into one audio track.
		assertEquals(30, tracks.get(0).getSamples().size());
		// Merging leaves the segment files in place.
		assertTrue(new File(first).exists() && new File(second).exists());
	}
}
