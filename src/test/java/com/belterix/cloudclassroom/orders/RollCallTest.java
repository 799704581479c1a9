/*
 * Sends the roll call order to a student's launcher and reads the student's name from the popup it
 * opens.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.order.OrderMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The roll call popup shows the student. */
@RunWith(RobolectricTestRunner.class)
public class RollCallTest extends OrdersBase {

	@Test
	public void rollCallShowsStudent() {
		start(AppTestSupport.STUDENT);
		// the licence popup shows first (no account holds a licence), the roll call popup over it
		send(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.roolcall_pop_tv) != null,
				OrderMark.ROLLCALL);
		// The latest popup is read again here. The send condition only made sure the newest popup
		// carries the roll call text view, not which popup object it is.
		TextView name = (TextView) popup().getContentView().findViewById(R.id.roolcall_pop_tv);
		assertEquals("Zhang San", name.getText().toString());
	}

	/**
	 * Robolectric gives back the most recently shown popup window of the application, or null if
	 * none has been shown. Each call reads it afresh, so the checks see the roll call popup once
	 * it is the newest one.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
