package com.belterix.cloudclassroom.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.order.OrderMark;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J54: the teacher's console casts the student's screen to a display (a fake display device on this machine). */
@RunWith(RobolectricTestRunner.class)
public class CastScreenTest {

	private static final String STUB = "http://127.0.0.1:10030";

	private final List<String> lines = new CopyOnWriteArrayList<String>();
	private volatile int frames;
	private volatile String frameAnswer = "OK";
	private ServerSocket display;

	/** The display device: records each command line and frame, answers OK (or frameAnswer to a frame). */
	@Before
	public void startDisplay() throws Exception {
		get(STUB + "/stub/reset");
		display = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.setProperty("castscreen.devices", "127.0.0.1:" + display.getLocalPort());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						serve(display.accept());
					}
				} catch (Exception closed) {
				}
			}
		}).start();
	}

	private void serve(final Socket socket) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();
					String line;
					while ((line = readLine(in)) != null) {
						String answer = "OK";
						if (line.startsWith("FRAME ")) {
							in.readFully(new byte[Integer.parseInt(line.substring(6))]);
							frames++;
							answer = frameAnswer;
						} else {
							lines.add(line);
						}
						out.write((answer + "\n").getBytes("UTF-8"));
						out.flush();
					}
					socket.close();
				} catch (Exception closed) {
				}
			}
		}).start();
	}

	@After
	public void stop() throws Exception {
		AppClassClient.IS_CAST_SCREEN = false;
		display.close();
		System.clearProperty("castscreen.devices");
		AppTestSupport.endEarlierApp();
	}

	@Test
	public void mirrorsScreenUntilClosed() {
		inClass();
		publish(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", "" + display.getLocalPort());
		AppTestSupport.waitUntil(() -> frames > 0);
		assertEquals("CAST Start", lines.get(0));
		publish(OrderMark.AVTRANSPORT_CLOSE);
		AppTestSupport.waitUntil(() -> lines.size() > 1);
		assertEquals("CLOSE 0 ", lines.get(1));
		assertTrue(!AppClassClient.IS_CAST_SCREEN);
	}

	@Test
	public void displayUserEndsCastAndTeacherIsTold() {
		frameAnswer = "CLOSED";
		inClass();
		publish(OrderMark.AVTRANSPORT_OPEN, "ip", "127.0.0.1", "port", "" + display.getLocalPort());
		AppTestSupport.waitUntil(() -> get(STUB + "/stub/state").contains("AVTransportClose"));
		assertTrue(get(STUB + "/stub/state").contains("Cast closed by user"));
		assertTrue(lines.size() == 1 && frames == 1 && !AppClassClient.IS_CAST_SCREEN);
	}

	/** Teacher 2001 has begun the class, then student1 starts the app and connects to the broker. */
	private static void inClass() {
		publishTo("/topic/event/class/101", order("native://begin_class", "teacherId", "2001", "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> get("http://127.0.0.1:8262/server/services/apps/mq/101/getOnClassTeacher")
				.contains("2001"));
		AppTestSupport.startLoggedIn();
		AppTestSupport.waitUntil(() -> AppClassClient.mqttHelper != null
				&& AppClassClient.mqttHelper.getConnection().isConnected()
				&& "2001".equals(AppClassClient.getInstance().getUserInfo().getTeacherId()));
		AppTestSupport.settle(500);
	}

	private static void publish(String command, String... keyValues) {
		publishTo("/topic/event/user/1001", order(command, keyValues));
	}

	private static String order(String command, String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("command", command);
		map.put("uuid", UUID.randomUUID().toString());
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return new Gson().toJson(map) + ":endTag";
	}

	private static void publishTo(String topic, String payload) {
		try {
			MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "test-console-" + UUID.randomUUID(),
					new MemoryPersistence());
			client.connect();
			client.publish(topic, payload.getBytes("UTF-8"), 1, false);
			client.disconnect();
			client.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			line.write(c);
		}
		return c == -1 ? null : line.toString("UTF-8");
	}

	private static String get(String url) {
		try {
			InputStream in = new URL(url).openStream();
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return body;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
