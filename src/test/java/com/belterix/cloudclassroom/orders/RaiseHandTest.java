/*
 * Drives raise hand in a started class. The start order makes the hand icon show. A tap hides the
 * icon and sends the student's details back under the same order mark. The stop order hides the
 * icon again.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static com.belterix.cloudclassroom.AppTestSupport.sentToTeacher;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.order.OrderMark;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher opens raise hand, the student taps, the teacher gets the raised hand; raiseHandStop closes it. */
@RunWith(RobolectricTestRunner.class)
public class RaiseHandTest extends OrdersBase {

	@Test
	public void tapRaisesHandToTeacher() {
		final LauncherActivity main = startInClass();
		final View hand = main.findViewById(R.id.id_launcher_iv_raise_hand_icon);
		// The icon has to be on screen before it can be tapped, so the start order is sent with
		// the icon showing as its condition.
		send(() -> hand.isShown(), OrderMark.RAISE_HAND_START);
		hand.performClick();
		assertEquals(View.GONE, hand.getVisibility());
		// The reply to the teacher does not arrive at once, so sentToTeacher is polled until a
		// message under the start mark exists.
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.RAISE_HAND_START) != null);
		Map<String, Object> sent = sentToTeacher(OrderMark.RAISE_HAND_START);
		assertEquals("1001", sent.get("picPath"));
		assertEquals("Zhang San", sent.get("name"));

		// The start order is sent again so the icon shows once more. Otherwise the stop order's
		// condition, a hidden icon, would already hold before the stop was handled.
		send(() -> hand.isShown(), OrderMark.RAISE_HAND_START);
		send(() -> !hand.isShown(), OrderMark.RAISE_HAND_STOP);
	}
}
