package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.popupwindows.DrawTypePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.SketchPadMetric;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J37: drawing on the blackboard, undo and redo, shapes, clear, several boards as tabs. */
@RunWith(RobolectricTestRunner.class)
public class DrawBoardTest {

	@Test
	public void drawUndoRedoShapesClearAndTabs() {
		BlankBoardFragment board = BoardTests.openBoard();
		SketchPadView pad = BoardTests.pad(board);
		TextView tip = (TextView) board.getView().findViewById(R.id.tip);
		assertEquals("1/1", tip.getText().toString());

		BoardTests.stroke(pad, 10, 10, 100, 100);
		assertTrue(pad.canUndo());
		BoardTests.click(board, R.id.btn_undo);
		assertFalse(pad.canUndo());
		assertTrue(pad.canRedo());
		BoardTests.click(board, R.id.btn_redo);
		assertTrue(pad.canUndo());

		// the pen's popup: rectangle
		BoardTests.click(board, R.id.btn_draw);
		BoardTests.popup(DrawTypePopupWindow.class).getContentView().findViewById(R.id.btn_rect).performClick();
		assertEquals(3, SketchPadMetric.metricType);
		BoardTests.stroke(pad, 20, 20, 80, 60);

		// a second board starts blank; the first one comes back with its strokes
		BoardTests.click(board, R.id.add_tab);
		assertEquals("2/2", tip.getText().toString());
		assertFalse(pad.canUndo());
		BoardTests.click(board, R.id.iv_previous_blankboard);
		assertEquals("1/2", tip.getText().toString());
		assertTrue(pad.canUndo());

		// clear, after the confirm dialog
		BoardTests.click(board, R.id.btn_trash);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();
		assertFalse(pad.canUndo());
	}
}
