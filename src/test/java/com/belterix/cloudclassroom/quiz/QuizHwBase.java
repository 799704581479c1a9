package com.belterix.cloudclassroom.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.belterix.cloudclassroom.service.DownloadService;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared steps of the quiz and homework tests (J29-J36): the app started against the stub servers, the teacher's
 * console played by publishing orders to the broker, and what the app sent read back from the stub server.
 */
public abstract class QuizHwBase {

	public static final String STUB = "http://127.0.0.1:10030";
	public static final String USER_TOPIC = "/topic/event/user/1001";

	@Before
	public void prepare() {
		get(STUB + "/stub/reset");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		bindable(app, new Intent().setClassName(app, MqttService.class.getName()), MqttService.class);
		bindable(app, new Intent(app, DownloadService.class), DownloadService.class);
	}

	private static void bindable(Application app, Intent intent, Class<? extends Service> type) {
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
	}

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

	/** Student1 started while teacher 2001 holds the class, connected to the broker. */
	public static LauncherActivity inClass() {
		publish("/topic/event/class/101", order("native://begin_class", "teacherId", "2001", "name", "Teacher Chen"));
		AppTestSupport.waitUntil(() -> get("http://127.0.0.1:8262/server/services/apps/mq/101/getOnClassTeacher")
				.contains("2001"));
		LauncherActivity main = AppTestSupport.startLoggedIn();
		AppTestSupport.waitUntil(() -> AppClassClient.mqttHelper != null
				&& AppClassClient.mqttHelper.getConnection().isConnected()
				&& "2001".equals(AppClassClient.getInstance().getUserInfo().getTeacherId()));
		AppTestSupport.settle(500);
		return main;
	}

	/** Publishes an order (command and string values) to the student's topic, then runs the app until the condition holds. */
	public static void send(Callable<Boolean> until, String command, String... keyValues) {
		publish(USER_TOPIC, order(command, keyValues));
		AppTestSupport.waitUntil(until);
	}

	public static String order(String command, String... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("command", command);
		map.put("uuid", UUID.randomUUID().toString());
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return new Gson().toJson(map) + ":endTag";
	}

	public static void publish(String topic, String payload) {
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

	/** The stub server's record of what the app sent. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		return new Gson().fromJson(get(STUB + "/stub/state"), Map.class);
	}

	private static Dialog confirmed;

	/** Waits for the app's next submit dialog, taps its confirm button and returns its message. */
	public static String confirm() {
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != confirmed && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = confirmed = ShadowDialog.getLatestDialog();
		String message = ((TextView) d.findViewById(R.id.tv_dialog_submit_message)).getText().toString();
		d.findViewById(R.id.btn_dialog_submit_sure).performClick();
		return message;
	}

	public static String get(String url) {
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
