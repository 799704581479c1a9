/*
 * Publishes the screen request on the user topic of a started class. It checks the reply sent to
 * the teacher: the user's id, and a Base64 image whose first bytes are those a JPEG file begins
 * with.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.USER_TOPIC;
import static com.belterix.cloudclassroom.AppTestSupport.order;
import static com.belterix.cloudclassroom.AppTestSupport.publish;
import static com.belterix.cloudclassroom.AppTestSupport.sentToTeacher;
import static com.belterix.cloudclassroom.AppTestSupport.startInClass;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.order.OrderMark;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher asks for the screen (imagePlayStart), the app sends its screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest extends OrdersBase {

	@Test
	public void sendsScreenshotAsJpeg() {
		startInClass();
		// publish is called directly, with no condition to wait on. The only effect to watch is
		// the outgoing reply, which is polled below.
		publish(USER_TOPIC, order(OrderMark.IMAGEPLAYSTAT));
		AppTestSupport.waitUntil(() -> sentToTeacher(OrderMark.IMAGEPLAYSTAT) != null);
		Map<String, Object> sent = sentToTeacher(OrderMark.IMAGEPLAYSTAT);
		assertEquals("1001", sent.get("userId"));
		// The image string is decoded with android.util.Base64 DEFAULT flags. The two bytes
		// checked are the JPEG start-of-image marker.
		byte[] jpeg = Base64.decode((String) sent.get("image"), Base64.DEFAULT);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}
}
