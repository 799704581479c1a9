/*
 * Turns the Paho client's asynchronous callbacks for a connect call into a log line and a status
 * change on the Connection, which then notifies its connectionStatus listeners.
 */
package com.belterix.cloudclassroom.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Result of an action on the broker, put into the connection's status.
 */
public class ActionListener implements IMqttActionListener {

	public enum Action {
		CONNECT
	}

	private Action action;
	private Connection connection;

	public ActionListener(Context context, Action action, Connection connection,
			String... additionalArgs) {
		this.action = action;
		this.connection = connection;
	}

	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		// Only the CONNECT action is handled, here and in onFailure.
		if (action == Action.CONNECT) {
			connection.addAction("Client connected");
			connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
		}
	}

	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		if (action == Action.CONNECT) {
			// The exception's text is appended to the log line, and the status becomes ERROR
			// rather than DISCONNECTED.
			connection.addAction("Client failed to connect: " + exception);
			connection.changeConnectionStatus(Connection.ConnectionStatus.ERROR);
		}
	}
}
