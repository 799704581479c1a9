package com.belterix.cloudclassroom.orders;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;

/**
 * Shared steps of the classroom order tests (J10-J20): the teacher's console is played by publishing orders to the
 * broker (as mosquitto_pub does); what the app sends to the teacher is read back from the message bridge.
 */
public abstract class OrdersBase {

	static final String USER_TOPIC = "/topic/event/user/1001";
	static final String CLASS_TOPIC = "/topic/event/class/101";
	static final String TEACHER = "2001";
	private static final String STUB = "http://127.0.0.1:10030";

	/** Fresh stub data: nothing sent, no teacher on the class. */
	@Before
	public void prepare() {
		get(STUB + "/stub/reset");
	}

	/** Closes the app's MQTT connection, so that no test's client outlives it. */
	@After
	public void finish() {
		MqttHelper helper = AppClassClient.mqttHelper;
		if (helper != null) {
			try {
				helper.close();
				helper.getConnection().getClient().unregisterResources();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			AppClassClient.mqttHelper = null;
		}
	}

	/** The app started with the saved account and connected to the broker. */
	static LauncherActivity start(String user) {
		AppTestSupport.saveAutoLogin(user, AppTestSupport.PASSWORD);
		LauncherActivity main = AppTestSupport.launch(AppTestSupport.nextStarted(AppTestSupport.start().get()));
		AppTestSupport.waitUntil(() -> AppClassClient.mqttHelper != null
				&& AppClassClient.mqttHelper.getConnection().isConnected());
		AppTestSupport.settle(500);
		return main;
	}

	/** Student1 started while teacher 2001 has begun the class: the app learns the teacher from the bridge. */
	static LauncherActivity inClass() {
		publish(CLASS_TOPIC, order("native://begin_class", "teacherId", TEACHER, "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> get("http://127.0.0.1:8262/server/services/apps/mq/101/getOnClassTeacher")
				.contains(TEACHER));
		LauncherActivity main = start(AppTestSupport.STUDENT);
		AppTestSupport.waitUntil(() -> TEACHER.equals(AppClassClient.getInstance().getUserInfo().getTeacherId()));
		return main;
	}

	/** An order as the teacher's console frames it: JSON with command, uuid and string values, then ":endTag". */
	static String order(String command, String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("command", command);
		map.put("uuid", UUID.randomUUID().toString());
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return new Gson().toJson(map) + ":endTag";
	}

	static void publish(String topic, String payload) {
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

	/** Publishes an order to the student's own topic and runs the app until the condition holds. */
	static void send(Callable<Boolean> until, String command, String... keyValues) {
		publish("/topic/event/user/" + AppClassClient.getInstance().getUserInfo().getUserId(), order(command, keyValues));
		AppTestSupport.waitUntil(until);
	}

	/** The decoded order that the app sent to the teacher's topic with this command, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> sentToTeacher(String command) {
		Map<String, Object> state = new Gson().fromJson(get(STUB + "/stub/state"), Map.class);
		for (Map<String, Object> m : (List<Map<String, Object>>) state.get("messages")) {
			String message = (String) m.get("message");
			if (("/topic/event/teacher/" + TEACHER).equals(m.get("topic")) && message.contains(command)) {
				return new Gson().fromJson(message.replace(":endTag", ""), Map.class);
			}
		}
		return null;
	}

	static String get(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = c.getInputStream();
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = s.hasNext() ? s.next() : "";
			in.close();
			return body;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
