/*
 * Exercises the rules the blackboard rests on, partly through the launcher's board fragment and
 * partly on a bare SketchPadView or a single drawing tool. Robolectric's shadow bitmaps and
 * canvases record what was drawn. The helpers at the end turn those records into short strings
 * that the tests compare.
 */
package com.belterix.cloudclassroom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.sketchpadview.SketchPadEraser;
import com.belterix.cloudclassroom.sketchpadview.SketchPadMetric;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;
import com.belterix.cloudclassroom.utils.DirManager;
import com.belterix.cloudclassroom.utils.VideoCapture;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowDialog;

/** Rules the blackboard jobs rest on: closing boards, a discarded short recording, undo replay, eraser, shapes. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	/** Closing a board keeps the shown board's strokes; the last board cannot be closed. */
	@Test
	public void closingBoards() {
		BlankBoardFragment board = BoardTests.openBoard();
		SketchPadView pad = BoardTests.pad(board);
		TextView tip = (TextView) board.getView().findViewById(R.id.tip);
		ViewGroup tabs = (ViewGroup) board.getView().findViewById(R.id.tabs);
		// Two more tabs give three boards with the third one shown, so the stroke lands on it.
		BoardTests.click(board, R.id.add_tab);
		BoardTests.click(board, R.id.add_tab);
		BoardTests.stroke(pad, 10, 10, 90, 90); // on board 3

		tabs.getChildAt(1).findViewById(R.id.close).performClick(); // board 2
		// Closing board 2 leaves boards 1 and 3. The shown board becomes number 2 of 2 and keeps
		// its stroke.
		assertEquals("2/2", tip.getText().toString());
		assertTrue(pad.canUndo());
		tabs.getChildAt(0).findViewById(R.id.close).performClick();
		assertEquals("1/1", tip.getText().toString());
		assertTrue(pad.canUndo());
		// With one board left, close is refused and the counter stays at 1/1.
		tabs.getChildAt(0).findViewById(R.id.close).performClick();
		assertEquals("1/1", tip.getText().toString());
		assertEquals(2, tabs.getChildCount()); // the board and the add button
		assertEquals(board.getString(R.string.cannot_delete), AppTestSupport.toastText());
	}

	/** A recording stopped before 3 s and discarded is deleted and not merged into the next recording. */
	@Test
	public void discardedShortRecordingStaysOutOfTheNext() throws Exception {
		BlankBoardFragment board = BoardTests.openBoard();
		Activity act = board.getActivity();
		String dir = DirManager.buildVideoRecordPath();
		BoardTests.click(board, R.id.btn_record_video);
		BoardTests.grantCapture(act);
		// VideoCapture.filename is read after consent, so it names the segment the recorder has
		// just begun, and writeMp4 fills that file.
		File discarded = new File(dir + VideoCapture.filename);
		BoardTests.writeMp4(discarded.getPath(), 10);
		BoardTests.click(board, R.id.btn_stop_record); // too short: asks
		// Cancel in the too-short dialog discards the recording: its file is deleted and the stop
		// button is hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_cancel).performClick();
		assertFalse(discarded.exists());
		assertEquals(View.INVISIBLE, board.getView().findViewById(R.id.btn_stop_record).getVisibility());
		// Segment names change once per second, so this wait keeps the next segment from reusing
		// the deleted file's name.
		Thread.sleep(1100);

		BoardTests.click(board, R.id.btn_record_video);
		BoardTests.grantCapture(act);
		BoardTests.writeMp4(dir + VideoCapture.filename, 20);
		// Idling the main looper for 3 s takes the recording past the minimum, so stop asks for a
		// name instead of offering to discard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BoardTests.click(board, R.id.btn_stop_record);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name);
		name.requestFocus();
		name.setText("lesson2");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();
		// 20 samples is the second recording alone. A merge with the discarded 10-frame file would
		// give 30.
		assertEquals(20, MovieCreator.build(dir + "lesson2.mp4").getTracks().get(0).getSamples().size());
	}

	/** Undo rebuilds the strokes bitmap from the kept strokes in order; redo brings the stroke back; a tap adds none. */
	@Test
	public void undoAndRedoReplayTheKeptStrokes() {
		SketchPadView pad = blankPad();
		touch(pad, MotionEvent.ACTION_DOWN, 5, 5);
		touch(pad, MotionEvent.ACTION_UP, 5, 5);
		// A down and an up at the same point leave nothing to undo.
		assertFalse(pad.canUndo());
		stroke(pad, 10, 10, 50, 50);
		stroke(pad, 100, 100, 150, 150);
		pad.undo();
		// After undo, only the first stroke, ending at (50,50), is repainted. Redo appends the
		// second stroke in its original order.
		assertEquals("[50,50]", strokeEnds(pad.getForeBitmap()));
		pad.redo();
		assertEquals("[50,50][150,150]", strokeEnds(pad.getForeBitmap()));
	}

	/** The eraser clears into the strokes bitmap while the finger moves, with its own size, and is undone like a stroke. */
	@Test
	public void eraserClearsAsTheFingerMoves() {
		SketchPadView pad = blankPad();
		stroke(pad, 10, 10, 50, 50);
		pad.setStrokeType(SketchPadView.STROKE_ERASER);
		// The eraser keeps its own size, which is set by passing STROKE_ERASER as the target type.
		pad.setStrokeSize(30, SketchPadView.STROKE_ERASER);
		touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
		touch(pad, MotionEvent.ACTION_MOVE, 40, 20);
		assertEquals("[50,50][20,20]", strokeEnds(pad.getForeBitmap())); // already erased, finger still down
		touch(pad, MotionEvent.ACTION_UP, 60, 20);
		pad.undo();
		assertEquals("[50,50]", strokeEnds(pad.getForeBitmap()));

		// A standalone eraser of width 30 is drawn onto a fresh canvas so the paint it uses can be
		// read.
		SketchPadEraser eraser = new SketchPadEraser(30);
		eraser.touchDown(20, 20);
		eraser.touchMove(40, 20);
		ShadowLegacyCanvas canvas = drawn(eraser);
		assertEquals(BlendMode.CLEAR, canvas.getDrawnPathPaint(0).getBlendMode());
		assertEquals(30f, canvas.getDrawnPathPaint(0).getStrokeWidth(), 0f);
	}

	/** Each metric type draws its shape from the drag (50,20) to (10,80); the type is fixed when the shape starts. */
	@Test
	public void shapeGeometryByType() {
		// The drag goes from (50,20) to (10,80). The circle is centred on the start with radius
		// sqrt(1600+3600) ≈ 72.1. The rectangle and oval use the normalised box from 10,20 to
		// 50,80, and the triangle's apex sits over the middle x of 30. Type 4 narrows the top edge
		// by 10 on each side, a quarter of the 40 width. Type 5 offsets the top and bottom edges
		// by that 10 in opposite directions.
		String[] expected = { "line 50,20 10,80", "path 30,20 50,80 10,80", "circle 50,20 72.1", "rect 10,20 50,80",
				"path 20,20 40,20 50,80 10,80", "path 20,20 50,20 40,80 10,80", "oval 10,20 50,80" };
		for (int type = 0; type < expected.length; type++) {
			// metricType is static and is read by the constructor. Resetting it to 0 straight
			// after proves that each shape keeps the type it was built with.
			SketchPadMetric.metricType = type;
			SketchPadMetric shape = new SketchPadMetric(4, Color.RED, 255);
			SketchPadMetric.metricType = 0;
			shape.touchDown(50, 20);
			assertEquals("path", geometry(drawn(shape))); // a tap draws no shape
			shape.touchMove(30, 50);
			shape.touchUp(10, 80);
			assertEquals(expected[type], geometry(drawn(shape)));
		}
	}

	private static SketchPadView blankPad() {
		SketchPadView pad = new SketchPadView(RuntimeEnvironment.getApplication());
		// A 200 by 200 layout gives the unattached view a size without any window.
		pad.layout(0, 0, 200, 200);
		return pad;
	}

	private static void stroke(SketchPadView pad, float x0, float y0, float x1, float y1) {
		touch(pad, MotionEvent.ACTION_DOWN, x0, y0);
		touch(pad, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(pad, MotionEvent.ACTION_UP, x1, y1);
	}

	private static void touch(SketchPadView pad, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The last point of each path drawn into the bitmap, in drawing order. */
	private static String strokeEnds(Bitmap bitmap) {
		StringBuilder sb = new StringBuilder();
		// The shadow bitmap keeps a text description of what was drawn into it, one line per
		// operation.
		for (String line : Shadow.<org.robolectric.shadows.ShadowBitmap>extract(bitmap).getDescription().split("\n")) {
			if (line.startsWith("Path ")) {
				// Only the coordinates after the last Point( are taken, each rounded to an int, so
				// one [x,y] pair is written per path.
				String last = line.substring(line.lastIndexOf("Point(") + 6);
				String[] xy = last.split(",");
				sb.append("[").append(Math.round(Float.parseFloat(xy[0].trim()))).append(",")
						.append(Math.round(Float.parseFloat(xy[1].trim()))).append("]");
			}
		}
		return sb.toString();
	}

	private static ShadowLegacyCanvas drawn(Object tool) {
		// Using a fresh canvas on each call means the shadow's history holds only this tool's
		// drawing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		if (tool instanceof SketchPadMetric) {
			((SketchPadMetric) tool).draw(canvas);
		} else {
			((SketchPadEraser) tool).draw(canvas);
		}
		return Shadow.extract(canvas);
	}

	private static String geometry(ShadowLegacyCanvas c) {
		// Primitives are checked in the order line, circle, rectangle, oval. Only when none was
		// drawn is the first path, or an empty one, listed as points.
		if (c.getLinePaintHistoryCount() > 0) {
			ShadowCanvas.LinePaintHistoryEvent l = c.getDrawnLine(0);
			return String.format(Locale.ROOT, "line %.0f,%.0f %.0f,%.0f", l.startX, l.startY, l.stopX, l.stopY);
		} else if (c.getCirclePaintHistoryCount() > 0) {
			ShadowCanvas.CirclePaintHistoryEvent e = c.getDrawnCircle(0);
			return String.format(Locale.ROOT, "circle %.0f,%.0f %.1f", e.centerX, e.centerY, e.radius);
		} else if (c.getRectPaintHistoryCount() > 0) {
			ShadowCanvas.RectPaintHistoryEvent r = c.getDrawnRect(0);
			return String.format(Locale.ROOT, "rect %.0f,%.0f %.0f,%.0f", r.left, r.top, r.right, r.bottom);
		} else if (c.getOvalPaintHistoryCount() > 0) {
			ShadowCanvas.OvalPaintHistoryEvent o = c.getDrawnOval(0);
			return String.format(Locale.ROOT, "oval %.0f,%.0f %.0f,%.0f", o.oval.left, o.oval.top, o.oval.right, o.oval.bottom);
		}
		StringBuilder sb = new StringBuilder("path");
		Path path = c.hasDrawnPath() ? c.getDrawnPath(0) : new Path();
		for (ShadowPath.Point p : Shadow.<ShadowPath>extract(path).getPoints()) {
			// A length of 4 means only path has been written so far, so the first MOVE_TO is kept
			// and later MOVE_TO points are skipped.
			if (p.getType() != ShadowPath.Point.Type.MOVE_TO || sb.length() == 4) {
				sb.append(String.format(Locale.ROOT, " %.0f,%.0f", p.getX(), p.getY()));
			}
		}
		return sb.toString();
	}
}
