/*
 * Checks the two overlays on a student's launcher. The remind overlay hides itself after three
 * seconds of main-looper time. A reward order shows the award dialog and raises both of
 * AppClassClient's award counters by one.
 */
package com.belterix.cloudclassroom.orders;

import static com.belterix.cloudclassroom.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.order.OrderMark;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remind and reward overlays; a reward adds to the award counts. */
@RunWith(RobolectricTestRunner.class)
public class RemindRewardTest extends OrdersBase {

	@Test
	public void remindForThreeSecondsThenRewardCounts() {
		final LauncherActivity main = start(AppTestSupport.STUDENT);
		final View overlay = main.findViewById(R.id.id_launcher_rl_bg);
		send(() -> main.findViewById(R.id.id_launcher_tv_cauntion_icon).isShown(), OrderMark.REMIND);
		// Robolectric runs delayed main-looper work only when asked. Idling the looper for three
		// seconds lets the overlay's timed hide fire before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, overlay.getVisibility());

		AppClassClient app = AppClassClient.getInstance();
		// Both counters are read before the reward, so the checks below compare against their
		// prior values plus one rather than fixed totals.
		int today = app.getTodayAward();
		int total = app.getTotalAward();
		send(() -> main.findViewById(R.id.id_launcher_tv_reward_icon).isShown(), OrderMark.REWARD);
		assertEquals(View.VISIBLE, main.findViewById(R.id.award_dialog).getVisibility());
		assertEquals(today + 1, app.getTodayAward());
		assertEquals(total + 1, app.getTotalAward());
	}
}
