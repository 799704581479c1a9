package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.VideoCapture;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules the blackboard jobs rest on: closing boards, and a discarded short recording. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	/** Closing a board keeps the shown board's strokes; the last board cannot be closed. */
	@Test
	public void closingBoards() {
		BlankBoardFragment board = BoardTests.openBoard();
		SketchPadView pad = BoardTests.pad(board);
		TextView tip = (TextView) board.getView().findViewById(R.id.tip);
		ViewGroup tabs = (ViewGroup) board.getView().findViewById(R.id.tabs);
		BoardTests.click(board, R.id.add_tab);
		BoardTests.click(board, R.id.add_tab);
		BoardTests.stroke(pad, 10, 10, 90, 90); // on board 3

		tabs.getChildAt(1).findViewById(R.id.close).performClick(); // board 2
		assertEquals("2/2", tip.getText().toString());
		assertTrue(pad.canUndo());
		tabs.getChildAt(0).findViewById(R.id.close).performClick();
		assertEquals("1/1", tip.getText().toString());
		assertTrue(pad.canUndo());
		tabs.getChildAt(0).findViewById(R.id.close).performClick();
		assertEquals("1/1", tip.getText().toString());
		assertEquals(2, tabs.getChildCount()); // the board and the add button
		assertEquals(board.getString(R.string.cannot_delete),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.layout_toast_content)).getText().toString());
	}

	/** A recording stopped before 3 s and discarded is deleted and not merged into the next recording. */
	@Test
	public void discardedShortRecordingStaysOutOfTheNext() throws Exception {
		BlankBoardFragment board = BoardTests.openBoard();
		Activity act = board.getActivity();
		String dir = DirManager.buildVideoRecordPath();
		BoardTests.click(board, R.id.btn_record_video);
		BoardTests.grantCapture(act);
		File discarded = new File(dir + VideoCapture.filename);
		BoardTests.writeMp4(discarded.getPath(), 10);
		BoardTests.click(board, R.id.btn_stop_record); // too short: asks
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_cancel).performClick();
		assertFalse(discarded.exists());
		assertEquals(View.INVISIBLE, board.getView().findViewById(R.id.btn_stop_record).getVisibility());
		Thread.sleep(1100);

		BoardTests.click(board, R.id.btn_record_video);
		BoardTests.grantCapture(act);
		BoardTests.writeMp4(dir + VideoCapture.filename, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BoardTests.click(board, R.id.btn_stop_record);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name);
		name.requestFocus();
		name.setText("lesson2");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();
		assertEquals(20, MovieCreator.build(dir + "lesson2.mp4").getTracks().get(0).getSamples().size());
	}
}
