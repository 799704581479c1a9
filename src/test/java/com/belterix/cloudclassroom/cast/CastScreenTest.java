/*
 * Drives screen casting from the teacher's orders against a display server that appends every
 * command it receives to a log file, read back through received, got and receivedMark. Each test
 * records the log length first, so only lines added after that mark are compared. The tests cover
 * mirroring until closed, casting a tapped video or a downloaded file with its control popup, an
 * https play address, and a display that answers a frame with CLOSED, served here by a socket
 * inside the test.
 */
package com.belterix.cloudclassroom.cast;

import static com.belterix.cloudclassroom.courses.CoursesBase.cell;
import static com.belterix.cloudclassroom.courses.CoursesBase.openLesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.utils.CastScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The teacher's console casts the student's screen to a display, the display stand-in
 * (stubs/display/display.py on 127.0.0.1:18090, started by stubs/server/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class CastScreenTest {

	static final String DISPLAY = "18090";
	/**
	 * The log sits under STUB_RUN when that variable is set, else under a fixed temp folder, at
	 * display/received.log.
	 */
	private static final File RECEIVED = new File(System.getenv().containsKey("STUB_RUN") ? System.getenv("STUB_RUN")
			: "/tmp/cloudclassroom-stubs", "display/received.log");

	/**
	 * Log length at test start; every check reads from here on, so lines from earlier tests are
	 * ignored.
	 */
	private long mark;

	@Before
	public void prepare() {
		// Resets the test server's state before the device property is set for the app's search.
		AppTestSupport.stub("reset");
		System.setProperty("castscreen.devices", "127.0.0.1:" + DISPLAY);
		// Taken after the reset, so nothing logged by setup counts.
		mark = receivedMark();
	}

	@After
	public void stop() {
		AppClassClient.IS_CAST_SCREEN = false;
		System.clearProperty("castscreen.devices");
		AppTestSupport.endEarlierApp();
	}

	@Test
	public void mirrorsScreenUntilClosed() {
		AppTestSupport.startInClass();
		AppTestSupport.send(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", DISPLAY);
		// A FRAME line shows mirroring is under way.
		AppTestSupport.waitUntil(() -> got(mark, "FRAME "));
		// CAST Start must be the first line after the mark, ahead of any frame.
		assertEquals("CAST Start", received(mark).get(0));
		AppTestSupport.send(OrderMark.AVTRANSPORT_CLOSE);
		AppTestSupport.waitUntil(() -> received(mark).contains("CLOSE 0 "));
		assertTrue(!AppClassClient.IS_CAST_SCREEN);
	}

	/** A video tapped while casting goes to the display with its controls; closing them resumes the mirroring. */
	@Test
	public void castsTappedVideoWithControls() {
		LauncherActivity main = AppTestSupport.startInClass();
		AppTestSupport.send(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", DISPLAY);
		AppTestSupport.waitUntil(() -> got(mark, "FRAME "));
		cell(openLesson(main, "Mathematics", "Addition"), 404).performClick();
		// WAIT is logged once the display is handed the video; the control popup is then looked up
		// in the app's popup map by class name.
		AppTestSupport.waitUntil(() -> got(mark, "WAIT"));
		BasePopupWindow controls = AppClassClient.getInstance().getMapPopupWindow().get("CastVideoControlPopupWindow");
		assertTrue(controls.isShowing());
		assertEquals("Addition micro-lecture", ((TextView) controls.getContentView().findViewById(R.id.tv_name)).getText());
		final View play = controls.getContentView().findViewById(R.id.iv_play);
		play.performClick();
		// Each play tap flips the selected state; the waits pair the taps with the PAUSE and PLAY
		// lines checked at the end.
		AppTestSupport.waitUntil(() -> !play.isSelected());
		play.performClick();
		AppTestSupport.waitUntil(() -> play.isSelected());
		controls.getContentView().findViewById(R.id.iv_close).performClick();
		// A CAST Start after the first line shows mirroring resumed once the controls closed.
		AppTestSupport.waitUntil(() -> AppClassClient.IS_CAST_SCREEN && received(mark).lastIndexOf("CAST Start") > 0);
		List<String> commands = received(mark);
		// Frames arrive at their own pace, so they are removed before comparing the command order.
		commands.removeIf(line -> line.startsWith("FRAME"));
		assertEquals(Arrays.asList("CAST Start", "OPEN 0 http://127.0.0.1:10030/vfs/res/lecture.mp4", "WAIT", "PAUSE", "PLAY",
				"STOP", "CAST Start"), commands);
	}

	/** A video with an https play address is opened by the display from that address, as an http one is. */
	@Test
	public void castsHttpsVideoByItsAddress() {
		LauncherActivity main = AppTestSupport.startInClass();
		AppTestSupport.send(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", DISPLAY);
		AppTestSupport.waitUntil(() -> got(mark, "FRAME "));
		CourseElement video = new CourseElement();
		video.setName("Addition micro-lecture");
		video.setType("mp4");
		video.setPlayUrl("https://127.0.0.1:10030/vfs/res/lecture.mp4");
		// Casts the element directly through the manager, with no lesson tap, so only the play
		// address decides what is sent.
		CastScreenManager.getInstance(main).castCourseFile(video, true);
		// Waits for either outcome, so a file transfer shows up as a failed assert instead of a
		// timeout.
		AppTestSupport.waitUntil(() -> got(mark, "WAIT") || got(mark, "FILE "));
		assertTrue(received(mark).contains("OPEN 0 https://127.0.0.1:10030/vfs/res/lecture.mp4"));
		// No FILE line: the display opened the address itself instead of receiving bytes.
		assertFalse(got(mark, "FILE "));
	}

	/** A downloaded course file (the song, audio) tapped while casting is sent to the display, its controls shown. */
	@Test
	public void castsTappedFileToDisplay() throws Exception {
		LauncherActivity main = AppTestSupport.startInClass();
		AppTestSupport.send(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", DISPLAY);
		AppTestSupport.waitUntil(() -> got(mark, "FRAME "));
		final View song = cell(openLesson(main, "Mathematics", "Addition"), 403);
		final File local = new File(Environment.getExternalStorageDirectory(), "cloudclassroom/courseelement/stu/403.mp3");
		song.performClick();
		// The first tap downloads; the wait ends when the local mp3 exists and the progress bar is
		// hidden.
		AppTestSupport.waitUntil(() -> local.exists() && !song.findViewById(R.id.pb_fileprogress).isShown());
		final File shown = new File(RECEIVED.getParentFile(), "files/403.mp3");
		// Removes any copy from an earlier run so the length and byte checks below see this
		// transfer.
		shown.delete();
		// The second tap, with the file on disk, sends it to the display.
		song.performClick();
		AppTestSupport.waitUntil(() -> got(mark, "FILE "));
		// The FILE line carries the byte count and the name, so it must match the local file's
		// length.
		assertTrue(received(mark).containsAll(Arrays.asList("OPEN 0 403.mp3", "FILE " + local.length() + " 403.mp3")));
		// The display writes the file as bytes arrive, so contents are compared only after it
		// reaches full length.
		AppTestSupport.waitUntil(() -> shown.length() == local.length());
		assertTrue(Arrays.equals(Files.readAllBytes(local.toPath()), Files.readAllBytes(shown.toPath())));
		BasePopupWindow controls = AppClassClient.getInstance().getMapPopupWindow().get("CastVideoControlPopupWindow");
		// While the file plays on the display the mirroring flag is down and the control popup is
		// up.
		assertTrue(controls.isShowing() && !AppClassClient.IS_CAST_SCREEN);
		assertEquals("Counting song", ((TextView) controls.getContentView().findViewById(R.id.tv_name)).getText());
		controls.getContentView().findViewById(R.id.iv_close).performClick();
	}

	/** The display's user closes the cast (its own display here, answering a frame CLOSED). */
	@Test
	public void displayUserEndsCastAndTeacherIsTold() throws Exception {
		// Port 0 lets the system choose a free port, which then goes into the device property and
		// the open order.
		final ServerSocket display = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final int[] frames = new int[1];
		System.setProperty("castscreen.devices", "127.0.0.1:" + display.getLocalPort());
		// Serves connections one after another: each reads one command line, reads past a frame's
		// payload of the stated size and counts it, then answers CLOSED to a frame and OK to
		// anything else; closing the server socket at the end makes accept throw, which ends the
		// loop.
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = display.accept();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();
					String line = readLine(in);
					if (line.startsWith("FRAME ")) {
						// The size follows the six characters of "FRAME "; for FRAME 1024, 1024
						// bytes are read and discarded.
						in.readFully(new byte[Integer.parseInt(line.substring(6))]);
						frames[0]++;
					}
					out.write((line.startsWith("FRAME ") ? "CLOSED\n" : "OK\n").getBytes("UTF-8"));
				}
			} catch (Exception closed) {
			}
		}).start();
		AppTestSupport.startInClass();
		AppTestSupport.send(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", "" + display.getLocalPort());
		// The teacher is told through the server, whose state gains an AVTransportClose entry
		// carrying the user-closed message.
		AppTestSupport.waitUntil(() -> AppTestSupport.stub("state").contains("AVTransportClose"));
		assertTrue(AppTestSupport.stub("state").contains("Cast closed by user"));
		// Exactly one frame was read, so no frame followed the CLOSED reply, and the cast flag is
		// down.
		assertTrue(frames[0] == 1 && !AppClassClient.IS_CAST_SCREEN);
		display.close();
	}

	/** The lines the display stand-in received since the given length of its log. */
	static List<String> received(long from) {
		List<String> lines = new ArrayList<String>();
		try {
			// Opens the log read-only, seeks to the mark and collects every remaining line; any
			// I/O error, such as a missing log, fails the test.
			RandomAccessFile log = new RandomAccessFile(RECEIVED, "r");
			log.seek(from);
			for (String line = log.readLine(); line != null; line = log.readLine()) {
				lines.add(line);
			}
			log.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return lines;
	}

	/**
	 * True when any line since the mark starts with the prefix; each call rereads the log, which
	 * suits polling inside waitUntil.
	 */
	static boolean got(long from, String prefix) {
		for (String line : received(from)) {
			if (line.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	static long receivedMark() {
		// The log's current byte length, used as a seek offset; File.length gives 0 when the file
		// does not exist yet.
		return RECEIVED.length();
	}

	/**
	 * Reads bytes up to a newline, leaving the newline out, and decodes them as UTF-8; returns
	 * null when the stream ends before a newline, even if bytes were read.
	 */
	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			line.write(c);
		}
		return c == -1 ? null : line.toString("UTF-8");
	}
}
