package com.belterix.cloudclassroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.LoginHistoryManager;
import com.belterix.cloudclassroom.utils.ShareUtils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: start the app as the device would (StartActivity under Robolectric, the real AppClassClient
 * from the manifest), with the server setting pointed at the stub servers on this machine (stubs/server).
 */
public final class AppTestSupport {

	public static final String HOST = "http://127.0.0.1";
	public static final String PORT = "10030";
	public static final String STUDENT = "student1";
	public static final String TEACHER = "teacher1";
	public static final String PASSWORD = "123456";
	/** Student1's own topic and class 101's topic on the broker, and the teacher (id) who holds class 101. */
	public static final String USER_TOPIC = "/topic/event/user/1001";
	public static final String CLASS_TOPIC = "/topic/event/class/101";
	public static final String TEACHER_ID = "2001";

	private AppTestSupport() {
	}

	/** Grants what the manifest asks, as a device does at install time, with its storage card mounted. */
	public static void grantManifestPermissions() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			AppClassClient app = (AppClassClient) RuntimeEnvironment.getApplication();
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				shadowOf(app).grantPermissions(info.requestedPermissions);
			}
			bindableServices(app);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets bindService reach the manifest's services (the MQTT service among them) as the system would. */
	@SuppressWarnings("unchecked")
	private static void bindableServices(AppClassClient app) throws PackageManager.NameNotFoundException {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo service : info.services) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
				Intent intent = new Intent(app, type);
				Service created = Robolectric.buildService(type, intent).create().get();
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), created.onBind(intent));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Saves the server setting (as the settings dialog does) pointing at the stub server. */
	public static ShareUtils useLocalServer() {
		ShareUtils share = new ShareUtils(RuntimeEnvironment.getApplication());
		share.saveString(Const.URL_SAVE, HOST);
		share.saveString(Const.PORT_SAVE, PORT);
		share.saveString(Const.WEBROOT_SAVE, "");
		return share;
	}

	/** Saves credentials with auto-login, as a previous login with both boxes ticked leaves them. */
	public static void saveAutoLogin(String user, String password) {
		ShareUtils share = useLocalServer();
		share.saveString("USERNAME", user);
		share.saveString("stupassword", password);
		share.saveBoolean("stuautologin", true);
		share.saveString("stuname", user);
	}

	/** Runs the main looper and waits (at most 30 s) until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for the given time, letting background work finish. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Ends what an earlier test's app left in this JVM (its broker connection, its context-holding singletons),
	 * as a fresh process would have none of it.
	 */
	public static void endEarlierApp() {
		MqttHelper helper = AppClassClient.mqttHelper;
		AppClassClient.mqttHelper = null;
		if (helper != null) {
			try {
				helper.close();
				helper.getConnection().getClient().unregisterResources();
			} catch (RuntimeException e) {
				try {
					helper.getConnection().getClient().disconnect();
				} catch (Exception ignored) {
				}
			}
		}
		LicenseManager.instance = null;
		CastScreenManager.instance = null;
		try {
			Field instance = LoginHistoryManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A rule for the tests that run the app against the stub servers: fresh stub data before each test (nothing sent,
	 * no teacher on the class), and the app's broker connection closed after it, so that no test's client outlives it.
	 * Work still under way (a list or a picture loading) first ends on this test's main looper, not the next test's.
	 */
	public static TestRule freshStubAndApp() {
		return new ExternalResource() {
			@Override
			protected void before() {
				stub("reset");
			}

			@Override
			protected void after() {
				settle(300);
				endEarlierApp();
			}
		};
	}

	/** The app's start: the launcher activity StartActivity. */
	public static ActivityController<StartActivity> start() {
		endEarlierApp();
		grantManifestPermissions();
		return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	/** Waits until the activity starts another one and returns that intent. */
	public static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Launches the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** From the app's start with saved credentials to the main screen, logged in as the student. */
	public static LauncherActivity startLoggedIn() {
		saveAutoLogin(STUDENT, PASSWORD);
		StartActivity start = start().get();
		Intent next = nextStarted(start);
		return launch(next);
	}

	/** The body that a GET of the url answers (the stub servers' pages and test controls). */
	public static String get(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = s.hasNext() ? s.next() : "";
			in.close();
			return body;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a test control of the stub server (stubs/server), e.g. "reset", "state", "version?version=1.1". */
	public static String stub(String what) {
		return get(HOST + ":" + PORT + "/stub/" + what);
	}

	/** The stub server's record of what the app sent (/stub/state), decoded. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> stubState() {
		return new Gson().fromJson(stub("state"), Map.class);
	}

	/** An order as the teacher's console frames it: JSON with command, uuid and string values, then ":endTag". */
	public static String order(String command, String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("command", command);
		map.put("uuid", UUID.randomUUID().toString());
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return new Gson().toJson(map) + ":endTag";
	}

	/** Publishes to the broker, as the teacher's console (or mosquitto_pub) does. */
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

	/** Publishes a teacher's order to the logged-in user's own topic. */
	public static void send(String command, String... keyValues) {
		publish("/topic/event/user/" + AppClassClient.getInstance().getUserInfo().getUserId(), order(command, keyValues));
	}

	/** Publishes a teacher's order to the logged-in user's own topic and runs the app until the condition holds. */
	public static void send(Callable<Boolean> until, String command, String... keyValues) {
		send(command, keyValues);
		waitUntil(until);
	}

	/** Student1 started while teacher 2001 has begun class 101 (the app learns the teacher from the message bridge), connected to the broker. */
	public static LauncherActivity startInClass() {
		publish(CLASS_TOPIC, order("native://begin_class", "teacherId", TEACHER_ID, "name", "Teacher Chen"));
		waitUntil(() -> get("http://127.0.0.1:8262/server/services/apps/mq/101/getOnClassTeacher").contains(TEACHER_ID));
		LauncherActivity main = startLoggedIn();
		waitUntil(() -> AppClassClient.mqttHelper != null && AppClassClient.mqttHelper.getConnection().isConnected()
				&& TEACHER_ID.equals(AppClassClient.getInstance().getUserInfo().getTeacherId()));
		settle(500);
		return main;
	}

	/** The decoded order that the app sent to teacher 2001's topic with this command, or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> sentToTeacher(String command) {
		for (Map<String, Object> m : (List<Map<String, Object>>) stubState().get("messages")) {
			String message = (String) m.get("message");
			if (("/topic/event/teacher/" + TEACHER_ID).equals(m.get("topic")) && message.contains(command)) {
				return new Gson().fromJson(message.replace(":endTag", ""), Map.class);
			}
		}
		return null;
	}

	/** Runs the steps with the platform's address at a closed port, then sets it back. */
	public static void withServerDown(Runnable steps) {
		String server = Const.SERVER;
		Const.SERVER = "http://127.0.0.1:9";
		try {
			steps.run();
		} finally {
			Const.SERVER = server;
		}
	}

	/** The text of the last toast shown (the app's toasts show a text view, CToast), or null. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null || toast.getView() == null ? null
				: ((TextView) toast.getView().findViewById(R.id.layout_toast_content)).getText().toString();
	}
}
