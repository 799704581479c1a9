/*
 * Owns the app's MQTT session. The constructor builds a client id from the user id and class ids,
 * registers a reconnect broadcast receiver and connects at once. A listener on the connection's
 * status subscribes to the user and class topics once CONNECTED. On DISCONNECTED or ERROR, the
 * listener starts a single background loop that keeps broadcasting the reconnect action, sleeping
 * longer each round, until the client reports connected. close undoes all of this and must be
 * called when the helper is dropped.
 */
package com.belterix.cloudclassroom.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.interfaces.OnReceiveMessageListener;
import com.belterix.cloudclassroom.netty.Netty4ClientHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttHelper {
	
	private LauncherActivity context;
	private String server;
	private int port = 1883;
	private String clientId;
	/**
	 * This field is static, so the newest helper's connection is the one that every instance's
	 * receiver, listener and close method use.
	 */
	private static Connection connection;
	private OnReceiveMessageListener onReceiveMessageListener;
    private final String password = "<MQTT_PASSWORD>";
	
	private ChangeListener changeListener = new ChangeListener();
	// 收到重连广播时用原来的连接参数重新连接
	private BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// The receiver reuses the options that connectAction stored on the current connection;
			// a failure is only logged and the retry loop broadcasts again.
			try {
				getConnection().getClient().connect(getConnection().getConnectionOptions(), null,
						new ActionListener(context, ActionListener.Action.CONNECT, getConnection(), clientId));
			} catch (Exception e) {
				Log.e(MqttHelper.class.getCanonicalName(), "reconnect failed", e);
			}
		}
	};

	public MqttHelper(LauncherActivity context,
			OnReceiveMessageListener onReceiveMessageListener, String server) {
		this.server = server;
		StudentInfo studentInfo = AppClassClient.getInstance().getUserInfo();
		// For example, user "u1" with class ids "c9" gets client id "u1:c9"; blank class ids leave
		// just "u1".
		clientId = studentInfo.getUserId();
		if(StringUtils.isNotBlank(studentInfo.getClassIds())) {
			clientId +=":" + studentInfo.getClassIds();
		}
		this.context = context;
		this.onReceiveMessageListener = onReceiveMessageListener;
		context.registerReceiver(reconnectReceiver, new IntentFilter(ActivityConstants.RECONNECT_ACTION));
		connectAction();
	}
    private void connectAction() {
		MqttConnectOptions conOpt = new MqttConnectOptions();
		String uri = "tcp://" + server + ":" + port;
		MqttAndroidClient client = new MqttAndroidClient(context, uri, clientId);
		String clientHandle = uri + clientId;
		connection = new Connection(clientHandle, clientId, server, port,
				context, client, false);
		// The listener is registered before the CONNECTING change below, but that status matches
		// neither branch it handles, so it is only logged.
		connection.registerChangeListener(changeListener);
		// create connecting options
		connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
		// With a clean session the broker keeps no subscriptions, which is why the CONNECTED
		// handler subscribes again after every connect.
		conOpt.setCleanSession(true);
		// The connection timeout is 30 seconds and the keep-alive interval is 10 seconds.
		conOpt.setConnectionTimeout(30);
		conOpt.setKeepAliveInterval(10);
		conOpt.setUserName("cloudclient");
		conOpt.setPassword(password.toCharArray());
		// The callback is set before connect, so messages arriving right after the connection
		// comes up are parsed.
		client.setCallback(new MqttCallbackHandler(context, connection,
					new Netty4ClientHandler(onReceiveMessageListener, context)));
		client.setTraceCallback(new MqttTraceCallback());
		client.setTraceEnabled(false);
		// The options are stored so that the reconnect receiver can connect again with the same
		// settings.
		connection.addConnectionOptions(conOpt);
	    // connect to broker
		try {
			client.connect(conOpt, null, new ActionListener(context,
					ActionListener.Action.CONNECT, connection, clientId));
		} catch (Exception e) {
			Log.e(this.getClass().getCanonicalName(), "MqttException Occured",
					e);
		}
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public Connection getConnection() {
		return connection;
	}

	private Future future;
	private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Counts retry rounds for the backoff in waiting(); CONNECTED resets it to 0.
	 */
	int waiting = 0;
	
	@SuppressWarnings("unused")
	private class ChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only changes to the connectionStatus property with a non-null new value are handled.
			if (event.getPropertyName().equals("connectionStatus") && null != event.getNewValue()) {
				Log.e("devlog", event.getNewValue().toString());
				if (event.getNewValue().equals(Connection.ConnectionStatus.CONNECTED)) {
					try {
						waiting = 0;
						String userId = null;
						if(getConnection() != null) {
							userId = AppClassClient.getInstance().getUserInfo().getUserId();
							if(StringUtils.isNotBlank(userId)) {
								// Subscriptions use QoS 1; for example, user "u1" is subscribed to
								// "/topic/event/user/u1".
								getConnection().getClient().subscribe("/topic/event/user/"+userId, 1);
							}
							String classId = AppClassClient.getInstance().getUserInfo().getClassIds();
							if(StringUtils.isNotBlank(classId)) {
								getConnection().getClient().subscribe("/topic/event/class/"+classId, 1);
								// The online message is sent only when a class id is present.
								context.sendOnlineMessage(classId);
							}
						}
						context.showConnected();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (event.getNewValue().equals(Connection.ConnectionStatus.DISCONNECTED)
						|| event.getNewValue().equals(Connection.ConnectionStatus.ERROR)) {
					context.showConnecting();
					// Checking the future means at most one retry loop is queued or running at a
					// time; further failures during a loop add nothing.
					if(future == null || future.isDone()) {
						future = singleThreadExecutor.submit(new Runnable() {
							public void run() {
								reconnect();
							}
						});
					}
				}
			} 

		}

	}
	
	/**
	 * Each round broadcasts a reconnect request if the connection is not connected, then sleeps,
	 * and repeats until the client says it is connected. shutdownNow in close interrupts the
	 * sleep, and the exception ends the loop.
	 */
	synchronized void reconnect() {
		Log.e("devlog", "begin");
		try {
			do {
				if (!getConnection().isConnected()) {
					context.sendBroadcast(new Intent(ActivityConstants.RECONNECT_ACTION));
				}
				Thread.sleep(waiting()*1000L);
			} while (!getConnection().getClient().isConnected());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.e("devlog", "end");
	}

	/**
	 * The delay is in seconds. Rounds 1 to 7 wait 5, rounds 8 to 13 wait 10, rounds 14 to 20 wait
	 * 20, and from round 21 on the wait is 30.
	 */
	private int waiting() {
		waiting++;
		int time = 5;
		if (waiting > 20) {
			time = 30;
		} else if (waiting > 13) {
			time = 20;
		} else if (waiting > 7) {
			time = 10;
		}
		
		return time;
	}
	
	public void close() {
	    // Listeners are removed first, so status changes caused by the disconnect below start no
	    // new retry loop.
	    getConnection().removeAllChangeListener();
		context.unregisterReceiver(reconnectReceiver);
		if(singleThreadExecutor != null) {
			// shutdownNow interrupts a running reconnect loop, and the single-thread executor
			// accepts no further work.
			singleThreadExecutor.shutdownNow();
		}
		try {
			getConnection().getClient().disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
