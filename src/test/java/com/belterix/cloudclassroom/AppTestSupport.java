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

import com.belterix.cloudclassroom.mqtt.MqttHelper;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.LoginHistoryManager;
import com.belterix.cloudclassroom.utils.ShareUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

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
}
