/*
 * Holds one MQTT client together with its handle, id, host, connect options and a status that
 * starts at DISCONNECTED. ActionListener moves the status through changeConnectionStatus, which
 * fires a "connectionStatus" property change to listeners added with registerChangeListener;
 * isConnected reads the same field. addAction only logs, tagged with the client handle.
 */
package com.belterix.cloudclassroom.mqtt;

import android.content.Context;
import android.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * One MQTT connection: the Paho client, its options and its status. A change of status is told to
 * the registered listeners as the property "connectionStatus".
 */
public class Connection {

	private static final String TAG = "Connection";

	public enum ConnectionStatus {
		CONNECTING, CONNECTED, DISCONNECTED, ERROR
	}

	private String clientHandle;
	private String clientId;
	private String host;
	private MqttAndroidClient client;
	private MqttConnectOptions conOpt;
	/**
	 * Starting at DISCONNECTED keeps isConnected false until a connect succeeds.
	 */
	private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public Connection(String clientHandle, String clientId, String host, int port,
			Context context, MqttAndroidClient client, boolean sslConnection) {
		this.clientHandle = clientHandle;
		this.clientId = clientId;
		this.host = host;
		this.client = client;
	}

	public void addAction(String action) {
		Log.d(TAG, clientHandle + ": " + action);
	}

	public void changeConnectionStatus(ConnectionStatus connectionStatus) {
		ConnectionStatus old = status;
		status = connectionStatus;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null, so setting CONNECTED twice notifies listeners only once.
		changeSupport.firePropertyChange("connectionStatus", old, connectionStatus);
	}

	public boolean isConnected() {
		return status == ConnectionStatus.CONNECTED;
	}

	public String getId() {
		return clientId;
	}

	public String getHostName() {
		return host;
	}

	public MqttAndroidClient getClient() {
		return client;
	}

	/**
	 * Stored only for later reads through getConnectionOptions; it is null until set.
	 */
	public void addConnectionOptions(MqttConnectOptions connectOptions) {
		conOpt = connectOptions;
	}

	public MqttConnectOptions getConnectionOptions() {
		return conOpt;
	}

	public void registerChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removeAllChangeListener() {
		// getPropertyChangeListeners returns an array copy, so removing listeners during the loop
		// does not disturb the iteration.
		for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}
}
