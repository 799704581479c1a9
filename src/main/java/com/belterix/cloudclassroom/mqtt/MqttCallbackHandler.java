/*
 * Receives the Paho MQTT callbacks for one Connection. When the connection is lost with a cause,
 * it records an action, marks the connection DISCONNECTED and shows a toast. Each arriving message
 * is toasted, added to the connection's action log and passed as text, with its topic, to the
 * Netty4ClientHandler for parsing. Delivery confirmations are ignored.
 */
package com.belterix.cloudclassroom.mqtt;

import android.content.Context;
import android.widget.Toast;

import com.belterix.cloudclassroom.netty.Netty4ClientHandler;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackHandler implements MqttCallback {

	/** {@link Context} for the application used to format and import external strings **/
	private Context context;
	/** Client handle to reference the connection that this handler is attached to **/
	private Connection connection;
	/** Netty4Client连接组件 **/
	private Netty4ClientHandler netty4ClientHandler;

	public MqttCallbackHandler(Context context, Connection connection,
			Netty4ClientHandler netty4ClientHandler) {
		this.context = context;
		this.connection = connection;
		this.netty4ClientHandler = netty4ClientHandler;
	}

	/**
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost
	 */
	@Override
	public void connectionLost(Throwable cause) {
		// A null cause changes nothing: no action is logged, no status is set and no toast is
		// shown.
		if (cause != null) {
			connection.addAction("Connection Lost");
			connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
			// The toast names the connection id and host, for example "connectionLost:id ,host".
			String message = String.format(
					"connectionLost:%1$s ,%2$s",
					connection.getId(), connection.getHostName());
			Notify.toast(context, message, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
	
	/**
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
			// The payload bytes are turned into text with the platform default charset. The action
			// entry carries HTML-escaped markup and adds the QoS and retained flag to the topic.
			String messageString = String.format(
					"Received message %1$s &lt;br/&gt; &lt;small&gt;Topic: %2$s &lt;/small&gt;",
					new String(message.getPayload()), topic + ";qos:"
							+ message.getQos() + ";retained:"
							+ message.isRetained());
			String notifyString = String.format(
					"Received message: %1$s,%2$s,%3$s",
					connection.getId(),
					new String(message.getPayload()), topic);
			Notify.toast(context, notifyString, Toast.LENGTH_SHORT);
			connection.addAction(messageString);
			// The parser may receive only part of a command here; it buffers the text until an
			// ":endTag" marker arrives.
			netty4ClientHandler.praseChannel(topic, new String(message.getPayload()));
	}

}
