/*
 * Sends lock and unlock orders and checks the lock view and the launcher background, including a
 * lock that follows a REMIND.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.order.OrderMark;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lock and unlock the screen. */
@RunWith(RobolectricTestRunner.class)
public class LockTest extends OrdersBase {

	@Test
	public void lockThenUnlock() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		// lock_screen may be absent before the first lock, hence the null check.
		send(() -> main.findViewById(R.id.lock_screen) != null && main.findViewById(R.id.lock_screen).isShown(),
				OrderMark.LOCKSTUDENTSCREEN);
		// Unlock is awaited on the background going GONE, and the lock view is then checked
		// hidden.
		send(() -> main.findViewById(R.id.id_launcher_rl_bg).getVisibility() == View.GONE,
				OrderMark.UNLOCKSTUDENTSCREEN);
		assertFalse(main.findViewById(R.id.lock_screen).isShown());

		// A second lock shows the view again, and the background with it.
		send(() -> main.findViewById(R.id.lock_screen).isShown(), OrderMark.LOCKSTUDENTSCREEN);
		assertTrue(main.findViewById(R.id.id_launcher_rl_bg).isShown());
	}

	@Test
	public void lockRightAfterRemindStaysShown() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		send(() -> main.findViewById(R.id.id_launcher_tv_cauntion_icon).isShown(), OrderMark.REMIND);
		send(() -> main.findViewById(R.id.lock_screen) != null && main.findViewById(R.id.lock_screen).isShown(),
				OrderMark.LOCKSTUDENTSCREEN);
		// Advances the main looper three seconds so any delayed work from REMIND runs. The lock
		// must still show afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(main.findViewById(R.id.lock_screen).isShown());
	}
}
