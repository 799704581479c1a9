package com.belterix.cloudclassroom.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.fragment.CourseElementFragment;
import com.belterix.cloudclassroom.ui.CustomerVideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * The micro-lecture player: play, pause, seek, the position kept for the next play, the play history
 * and the view count sent to the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends CoursesBase {

	@Test
	public void playsPausesSeeksAndResumes() {
		LauncherActivity main = courses();
		CourseElementFragment cef = openLesson(main, "Mathematics", "Addition");
		cell(cef, 404).performClick();
		OpenResourceTest.option("Online play");
		Intent intent = shadowOf(main).getNextStartedActivity();
		String url = ((CourseElement) intent.getSerializableExtra("CourseElement")).getPlayUrl();
		// a 60 s video that takes 100 ms to prepare
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 100));

		ActivityController<ContainFragment> player = Robolectric.buildActivity(ContainFragment.class, intent).setup();
		ContainFragment activity = player.get();
		assertEquals("Addition micro-lecture", ((TextView) activity.findViewById(R.id.tv_video_name)).getText().toString());
		// played 5 s from the start, then paused
		playUntilPrepared(activity);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.skbProgress);
		for (int i = 0; i < 100 && bar.getProgress() < 5000; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// whole seconds, as the player shows them: a frame posted by background work may move the clock on a little
		assertEquals("00:00:05 / 00:01:00", ((TextView) activity.findViewById(R.id.timeText)).getText().toString());
		activity.findViewById(R.id.btnPlayer).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMiniPlay).getVisibility());
		// seek to 20 s; the position is kept when the player closes
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
		AppTestSupport.settle(300);
		player.pause().stop().destroy();
		AppTestSupport.waitUntil(() -> AppTestSupport.stub("state").contains("\"seconds\": \"5\""));
		assertTrue(AppTestSupport.stub("state").matches("(?s).*\"viewLogs\": \\[\\{[^]]*404.*"));

		// the next play starts at 20 s
		ActivityController<ContainFragment> again = Robolectric.buildActivity(ContainFragment.class, intent).setup();
		playUntilPrepared(again.get());
		CustomerVideoView video = (CustomerVideoView) again.get().findViewById(R.id.videoView);
		for (int i = 0; i < 100 && video.getCurrentPosition() < 20000; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(20, video.getCurrentPosition() / 1000);
		again.get().findViewById(R.id.btnPlayer).performClick();
		assertFalse(again.get().findViewById(R.id.iv_dialog_loading).isShown());
		again.pause().stop().destroy();
	}

	/**
	 * Runs the main looper task by task until the player is prepared (and so playing): while a video plays the
	 * player re-posts its seek bar update at once, so the looper is never idle until it pauses.
	 */
	private static void playUntilPrepared(ContainFragment activity) {
		for (int i = 0; i < 200 && !activity.findViewById(R.id.btnPlayer).isEnabled(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}
}
