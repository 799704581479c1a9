/*
 * Opens the class tab of a logged-in app and checks the award panel against the server's data:
 * today's and total star counts, four ranking rows with dense ranks, and the name in the top row.
 * The static text helper reads a view's text as a String.
 */
package com.belterix.cloudclassroom.classtab;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The class tab shows today's and the total awards and the class ranking. */
@RunWith(RobolectricTestRunner.class)
public class AwardTest extends ClassUserTests {

	@Test
	public void classTabShowsAwardsAndRanking() {
		final LauncherActivity main = AppTestSupport.startLoggedIn();
		main.findViewById(R.id.id_launcher_sidebar_rl_class).performClick();
		// The tab loads over the network, so the wait needs the ranking list, its adapter and four
		// rows.
		AppTestSupport.waitUntil(() -> {
			ListView lv = (ListView) main.findViewById(R.id.id_reward_lv);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == 4;
		});
		// The star suffix comes from resources, so the expected text follows the app's strings.
		String star = main.getString(R.string.star);
		assertEquals("2" + star, text(main.findViewById(R.id.id_award_tv_todaynum)));
		assertEquals("10" + star, text(main.findViewById(R.id.id_award_tv_totalnum)));
		// Rewards 10, 8, 8, 3: equal rewards share a rank.
		ListView lv = (ListView) main.findViewById(R.id.id_reward_lv);
		String[] ranks = {"1", "2", "2", "3"};
		for (int i = 0; i < ranks.length; i++) {
			// Rows are built straight from the adapter with no recycled view, so every position is
			// checked whether laid out or not.
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(ranks[i], text(row.findViewById(R.id.id_item_reward_tv_index)));
		}
		assertEquals("Zhang San", text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.id_item_reward_tv_name)));
	}

	/**
	 * Casts to TextView, so it fails on any other kind of view.
	 */
	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
