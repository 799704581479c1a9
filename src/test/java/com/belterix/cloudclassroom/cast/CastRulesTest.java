/*
 * Checks how casting picks and drops displays, using a display server on port 18090 of the
 * loopback host. Each test starts logged in with a device list that names that display twice plus
 * a second port on the same host. The before-step records the display log's length, so received
 * and got read only lines logged during the test, and the after-step clears the cast flag and the
 * device property and ends the app so the next test starts clean.
 */
package com.belterix.cloudclassroom.cast;

import static com.belterix.cloudclassroom.cast.CastScreenTest.got;
import static com.belterix.cloudclassroom.cast.CastScreenTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belterix.castscreen.entity.DeviceDisplay;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.courses.CoursesBase;
import com.belterix.cloudclassroom.courses.OpenResourceTest;
import com.belterix.cloudclassroom.fragment.ContainFragment;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.CastScreenManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of casting: displays are told apart by host and port, an order names its display by host; an order naming
 * an unknown display leaves the app not casting; the cast stops when its display leaves. The display stand-in listens on 127.0.0.1:18090; the one on port 1 is never reached.
 */
@RunWith(RobolectricTestRunner.class)
public class CastRulesTest {

	private long mark;
	private LauncherActivity main;
	private CastScreenManager manager;

	/** Student1 on the main screen; the device search finds the display twice and another on the same host. */
	@Before
	public void prepare() {
		// The duplicate entry lets the found-devices list be checked to hold that display once.
		System.setProperty("castscreen.devices", "127.0.0.1:18090,127.0.0.1:18090,127.0.0.1:1");
		mark = CastScreenTest.receivedMark();
		main = AppTestSupport.startLoggedIn();
		manager = CastScreenManager.getInstance(main);
		// More than one device means the search has run; the first test then pins the exact two.
		AppTestSupport.waitUntil(() -> AppClassClient.getInstance().castDevices.size() > 1);
	}

	@After
	public void stop() {
		AppClassClient.IS_CAST_SCREEN = false;
		System.clearProperty("castscreen.devices");
		AppTestSupport.endEarlierApp();
	}

	@Test
	public void displayMatchedByHost() {
		// DeviceDisplay equality covers host and port, so the duplicate collapses while the two
		// ports stay apart.
		assertEquals(Arrays.asList(new DeviceDisplay("127.0.0.1", 18090), new DeviceDisplay("127.0.0.1", 1)),
				AppClassClient.getInstance().castDevices);
		// Two opens, one naming localhost with the display's port and one naming port 1; the log
		// must show the cast starting once, as its first line.
		manager.openDevice("localhost", "18090");
		manager.openDevice("127.0.0.1", "1");
		AppTestSupport.waitUntil(() -> got(mark, "FRAME "));
		assertEquals("CAST Start", received(mark).get(0));
		assertEquals(1, Collections.frequency(received(mark), "CAST Start"));
	}

	@Test
	public void unknownDisplayLeavesTappedVideoPlayingHere() {
		// Orders arrive over the MQTT broker, so the test waits for a connected helper and then
		// half a second more before sending.
		AppTestSupport.waitUntil(() -> AppClassClient.mqttHelper != null && AppClassClient.mqttHelper.getConnection().isConnected());
		AppTestSupport.settle(500);
		// localhost is not a listed host, so this order finds no display; the send waits for the
		// no-device toast.
		AppTestSupport.send(() -> "Cast no device".equals(AppTestSupport.toastText()),
				OrderMark.AVTRANSPORT_OPEN, "ip", "localhost", "port", CastScreenTest.DISPLAY);
		assertFalse(AppClassClient.IS_CAST_SCREEN);
		// With no cast running, tapping resource 404 shows no loading overlay and online play
		// opens ContainFragment's activity here.
		CoursesBase.cell(CoursesBase.openLesson(main, "Mathematics", "Addition"), 404).performClick();
		assertFalse(main.findViewById(R.id.rel_loading).isShown());
		OpenResourceTest.option("Online play");
		assertEquals(ContainFragment.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void castStopsWhenItsDisplayLeaves() {
		manager.openDevice("127.0.0.1", "18090");
		AppTestSupport.waitUntil(() -> got(mark, "FRAME "));
		// Removing the display on port 1 must not stop the cast on 18090; the 300 ms settle gives
		// a wrong stop time to show.
		manager.deviceRemoved(new DeviceDisplay("127.0.0.1", 1));
		AppTestSupport.settle(300);
		assertTrue(AppClassClient.IS_CAST_SCREEN);
		manager.deviceRemoved(new DeviceDisplay("127.0.0.1", 18090));
		// Removing the casting display sends it a close and clears the cast flag.
		AppTestSupport.waitUntil(() -> received(mark).contains("CLOSE 0 "));
		assertFalse(AppClassClient.IS_CAST_SCREEN);
	}
}
