package com.belterix.cloudclassroom.board;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.sketchpadview.SketchPadView;

/** Shared steps of the blackboard tests (J37-J41). */
final class BoardTests {

	private BoardTests() {
	}

	/** Logs in from the app's start and opens the Blackboard tab from the side bar. */
	static BlankBoardFragment openBoard() {
		final LauncherActivity act = AppTestSupport.startLoggedIn();
		act.findViewById(R.id.id_launcher_sidebar_rl_blankboard).performClick();
		AppTestSupport.waitUntil(() -> act.bbFrag.getView() != null && pad(act.bbFrag).getWidth() > 0);
		return act.bbFrag;
	}

	static SketchPadView pad(BlankBoardFragment board) {
		return (SketchPadView) board.getView().findViewById(R.id.board_sketchpad);
	}

	static void click(BlankBoardFragment board, int id) {
		board.getView().findViewById(id).performClick();
		AppTestSupport.settle(0);
	}

	/** A finger drawn from (x0, y0) to (x1, y1). */
	static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The shown popup of the given class (the app keeps them by simple name). */
	static BasePopupWindow popup(Class<?> type) {
		return AppClassClient.getInstance().getMapPopupWindow().get(type.getSimpleName());
	}
}
