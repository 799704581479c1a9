package com.belterix.cloudclassroom.classtab;

import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the class tab and user centre tests (J42-J53); each test closes its app's broker connection. */
public abstract class ClassUserTests {

	@After
	public void closeConnection() {
		finishInClass();
	}

	/** The stub server's data afresh, then the main screen logged in. */
	public static LauncherActivity startLoggedIn() {
		stub("reset");
		return launch();
	}

	private static LauncherActivity launch() {
		// An earlier test's app may still be connected: its orders would go to its own screen.
		finishInClass();
		LicenseManager.instance = null;
		return AppTestSupport.startLoggedIn();
	}

	/** A test control of the stub server (/stub/state, /stub/reset), as JSON. */
	public static JsonObject stub(String what) {
		return JsonParser.parseString(get(AppTestSupport.HOST + ":" + AppTestSupport.PORT + "/stub/" + what))
				.getAsJsonObject();
	}

	private static String get(String url) {
		try {
			Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
			try {
				return in.hasNext() ? in.next() : "";
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the last toast shown (the app's toasts show a text view, CToast). */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.layout_toast_content)).getText().toString();
	}

	/** The user centre, opened from the avatar in the side bar. */
	public static LauncherActivity openUserCentre() {
		final LauncherActivity main = startLoggedIn();
		main.findViewById(R.id.id_launcher_sidebar_iv_portrait).performClick();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.tv_system_setting) != null);
		return main;
	}

	/** The fragment last put full screen over the launcher (user centre, camera, crop, ...). */
	public static Fragment topFragment(LauncherActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.id_launcher_fragment_container);
	}

	/**
	 * Student1 on the main screen, connected to the broker, while teacher 2001 has begun the class; the
	 * teacher's console is played by publishing orders (as mosquitto_pub does).
	 */
	public static LauncherActivity startInClass() {
		stub("reset");
		publish("/topic/event/class/101", order("native://begin_class", "teacherId", "2001", "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> get("http://127.0.0.1:8262/server/services/apps/mq/101/getOnClassTeacher")
				.contains("2001"));
		final LauncherActivity main = launch();
		AppTestSupport.waitUntil(() -> AppClassClient.mqttHelper != null
				&& AppClassClient.mqttHelper.getConnection().isConnected()
				&& "2001".equals(AppClassClient.getInstance().getUserInfo().getTeacherId()));
		return main;
	}

	/** Closes the app's MQTT connection, so that no test's client outlives it. */
	static void finishInClass() {
		MqttHelper helper = AppClassClient.mqttHelper;
		AppClassClient.mqttHelper = null;
		if (helper != null) {
			try {
				helper.close();
				helper.getConnection().getClient().unregisterResources();
			} catch (RuntimeException e) {
				// Left by another test's app, whose receiver this one does not know: at least disconnect it.
				try {
					helper.getConnection().getClient().disconnect();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** Publishes a teacher's order to student1's topic: JSON with command, uuid and string values, then ":endTag". */
	public static void send(String command, String... keyValues) {
		publish("/topic/event/user/1001", order(command, keyValues));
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

	private static void publish(String topic, String payload) {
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

	/** The order the app sent to teacher 2001 with this command, decoded, or null. */
	public static JsonObject sentToTeacher(String command) {
		for (JsonElement m : stub("state").getAsJsonArray("messages")) {
			String message = m.getAsJsonObject().get("message").getAsString();
			if ("/topic/event/teacher/2001".equals(m.getAsJsonObject().get("topic").getAsString())
					&& message.contains(command)) {
				return JsonParser.parseString(message.replace(":endTag", "")).getAsJsonObject();
			}
		}
		return null;
	}
}
