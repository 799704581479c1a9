/*
 * Publishes device_conflict twice on the user topic, first naming this device and then another. It
 * checks that only the second order sends the app to LoginActivity.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.USER_TOPIC;
import static com.belterix.cloudclassroom.AppTestSupport.order;
import static com.belterix.cloudclassroom.AppTestSupport.publish;
import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.LoginActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.order.OrderMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** device_conflict from another device logs out with the conflict notice; this device's own is ignored. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConflictTest extends OrdersBase {

	@Test
	public void otherDeviceLogsOut() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		// The upper-cased ANDROID_ID is the form taken as this device's own.
		String own = AppClassClient.getInstance().ANDROID_ID.toUpperCase();
		publish(USER_TOPIC, order(OrderMark.DEVICE_CONFLICT, "role", "student", "deviceId", own));
		// A later REMIND still showing its icon proves the app kept running and handling orders,
		// so the null next activity below is meaningful.
		send(() -> main.findViewById(R.id.id_launcher_tv_cauntion_icon).isShown(), OrderMark.REMIND);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());

		publish(USER_TOPIC, order(OrderMark.DEVICE_CONFLICT, "role", "student", "deviceId", "another-device"));
		// The logout opens LoginActivity with logoutFlag 1, finishes the launcher and clears the
		// login state.
		Intent next = AppTestSupport.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("logoutFlag", 0));
		assertTrue(main.isFinishing());
		assertFalse(AppClassClient.getInstance().isLogin());
	}
}
