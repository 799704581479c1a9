/*
 * Runs the teacher's board from start to stop. The start order must put a BlankBoardFragment into
 * the launcher's otherFrag with its submit button on screen. Submitting through the confirm dialog
 * sends the name and a non-empty image to the teacher. The stop order removes that same fragment.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.sentToTeacher;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.fragment.BaseFragment;
import com.belterix.cloudclassroom.order.OrderMark;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's board opens with the teacher's picture, the student submits it, interactiveStop closes it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherBoardTest extends OrdersBase {

	@Test
	public void boardOpensSubmitsAndCloses() {
		final LauncherActivity main = startInClass();
		send(() -> submit(main) != null && submit(main).isShown(), OrderMark.INTERACTIVE_START);
		// The board is kept in a local variable. The stop check can then ask this same instance
		// whether it is still added after otherFrag has changed.
		final BaseFragment board = main.otherFrag;
		assertTrue(board instanceof BlankBoardFragment);
		submit(main).performClick();
		// The submit tap only opens a confirmation dialog. Nothing goes to the teacher until the
		// dialog's sure button is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit_sure).performClick();
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.INTERACTIVE_START) != null);
		Map<String, Object> sent = sentToTeacher(OrderMark.INTERACTIVE_START);
		assertEquals("Zhang San", sent.get("name"));
		assertFalse(((String) sent.get("image")).isEmpty());

		send(() -> !board.isAdded(), OrderMark.INTERACTIVE_STOP);
	}

	/**
	 * Returns null until otherFrag is a BlankBoardFragment whose view exists. This lets the send
	 * condition poll it before the board is built without a NullPointerException.
	 */
	private static View submit(LauncherActivity main) {
		BaseFragment f = main.otherFrag;
		return f instanceof BlankBoardFragment && f.getView() != null ? f.getView().findViewById(R.id.board_btn_submit) : null;
	}
}
