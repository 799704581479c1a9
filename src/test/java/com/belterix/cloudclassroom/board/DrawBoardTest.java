/*
 * Takes one board fragment through most of its tools in a single test. It covers pen strokes with
 * undo and redo, a rectangle and text from the pen popup, library and album pictures added as
 * widgets, picture and colour backgrounds, a second tab, and clearing. Popups are looked up by
 * class through BoardTests.popup, and the pad's private widgets list is read by reflection to
 * count the placed pictures.
 */
package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.homework.AnswerHomeworkTest;
import com.belterix.cloudclassroom.popupwindows.AlbumPopupWindow;
import com.belterix.cloudclassroom.popupwindows.DrawTypePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.BackColorPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.MaterialAssignPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.MaterialLibraryPopupWindow;
import com.belterix.cloudclassroom.sketchpadview.PictureResourcePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.SketchPadMetric;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pen, undo and redo, shapes, text, a library and an album picture, background, clear, several boards as tabs. */
@RunWith(RobolectricTestRunner.class)
public class DrawBoardTest {

	@Test
	public void drawOnSeveralBoards() throws Exception {
		BlankBoardFragment board = BoardTests.openBoard();
		SketchPadView pad = BoardTests.pad(board);
		TextView tip = (TextView) board.getView().findViewById(R.id.tip);
		assertEquals("1/1", tip.getText().toString());

		BoardTests.stroke(pad, 10, 10, 100, 100);
		assertTrue(pad.canUndo());
		BoardTests.click(board, R.id.btn_undo);
		// Undo moves the stroke to the redo side, leaving nothing to undo and one step to redo.
		assertFalse(pad.canUndo());
		assertTrue(pad.canRedo());
		BoardTests.click(board, R.id.btn_redo);
		assertTrue(pad.canUndo());

		// shapes and text from the pen's popup
		BoardTests.click(board, R.id.btn_draw);
		BoardTests.popup(DrawTypePopupWindow.class).getContentView().findViewById(R.id.btn_rect).performClick();
		// The rectangle button selects metric type 3, which the rules test also maps to a
		// rectangle.
		assertEquals(3, SketchPadMetric.metricType);
		BoardTests.stroke(pad, 20, 20, 80, 60);
		BoardTests.popup(DrawTypePopupWindow.class).getContentView().findViewById(R.id.btn_word).performClick();
		// Two undos remove the rectangle and the first stroke, so the undo seen after the text
		// comes from the text alone.
		pad.undo();
		pad.undo();
		BoardTests.stroke(pad, 40, 40, 40, 40); // a tap places the text box
		EditText mark = (EditText) board.getView().findViewById(R.id.mark);
		// The first tap shows the text box instead of drawing.
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.setText("a+b");
		BoardTests.stroke(pad, 150, 150, 150, 150); // the next tap writes the text on the board
		assertEquals(View.GONE, mark.getVisibility());
		// Writing the text hides the box and adds an undoable step.
		assertTrue(pad.canUndo());

		// a picture from the library, then a picture and a colour as background
		BoardTests.click(board, R.id.btn_add_pic);
		BoardTests.popup(PictureResourcePopupWindow.class).getContentView().findViewById(R.id.material_library).performClick();
		BoardTests.popup(MaterialAssignPopupWindow.class).getContentView().findViewById(R.id.animal).performClick();
		GridView materials = (GridView) BoardTests.popup(MaterialLibraryPopupWindow.class).getContentView().findViewById(R.id.gridview);
		materials.performItemClick(null, 0, 0);
		// Choosing the first picture in the animal group adds one widget to the pad.
		assertEquals(1, ((List<?>) field(pad, "widgets")).size());
		// and one from the device's album
		AnswerHomeworkTest.Media.picture = AnswerHomeworkTest.picture("album.png");
		// Registers the homework test's media provider under the authority media, so the album
		// lists the picture set just before.
		Robolectric.setupContentProvider(AnswerHomeworkTest.Media.class, "media");
		BoardTests.click(board, R.id.btn_add_pic);
		BoardTests.popup(PictureResourcePopupWindow.class).getContentView().findViewById(R.id.from_sdcard).performClick();
		View album = BoardTests.popup(AlbumPopupWindow.class).getContentView();
		GridView buckets = (GridView) album.findViewById(R.id.gv_choose_parent);
		buckets.performItemClick(buckets.getAdapter().getView(0, null, buckets), 0, 0);
		((GridView) album.findViewById(R.id.gv_choose_child)).performItemClick(null, 0, 0);
		// The album picture becomes the second widget.
		assertEquals(2, ((List<?>) field(pad, "widgets")).size());
		BoardTests.click(board, R.id.btn_change_bg);
		BoardTests.popup(BackColorPopupWindow.class).getContentView().findViewById(R.id.background_5).performClick();
		// background_5 sets a picture background, and the backcolor choice below removes it again.
		assertNotNull(pad.getBkBitmap());
		BoardTests.click(board, R.id.btn_change_bg);
		BoardTests.popup(BackColorPopupWindow.class).getContentView().findViewById(R.id.backcolor_3).performClick();
		assertNull(pad.getBkBitmap());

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
		// The confirm clears both the strokes and the placed widgets.
		assertFalse(pad.canUndo());
		assertEquals(0, ((List<?>) field(pad, "widgets")).size());
	}

	/**
	 * getDeclaredField searches only the concrete class, so widgets must be declared on the pad's
	 * own class and not on a superclass.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
