package com.belterix.cloudclassroom.orders;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;

import org.junit.Rule;
import org.junit.rules.TestRule;

/**
 * Shared steps of the classroom order tests: the teacher's console is played by publishing orders to the
 * broker (AppTestSupport.send, as mosquitto_pub does); what the app sends to the teacher is read back from the message
 * bridge (AppTestSupport.sentToTeacher).
 */
public abstract class OrdersBase {

	@Rule
	public final TestRule app = AppTestSupport.freshStubAndApp();

	/** The app started with the saved account and connected to the broker. */
	static LauncherActivity start(String user) {
		AppTestSupport.saveAutoLogin(user, AppTestSupport.PASSWORD);
		LauncherActivity main = AppTestSupport.launch(AppTestSupport.nextStarted(AppTestSupport.start().get()));
		AppTestSupport.waitUntil(() -> AppClassClient.mqttHelper != null
				&& AppClassClient.mqttHelper.getConnection().isConnected());
		AppTestSupport.settle(500);
		return main;
	}
}
