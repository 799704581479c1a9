package com.belterix.castscreen.entity;

import android.os.Handler;
import android.os.Looper;

import com.belterix.castscreen.interfaces.DeviceOperationCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cast plug-in's device operations (the plug-in is not served). Each operation is one text
 * line sent to the device's cast service (host:port), in order, off the main thread:
 * "CAST Start", "OPEN|CLOSE instanceId name", "PLAY", "PAUSE", "STOP". The device answers one line: "OK" is
 * success, anything else (or no answer) a failure. The callback, when given, runs on the main thread.
 */
public class DeviceOperation {
	private static final int TIMEOUT = 10000;
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

	private final DeviceDisplay device;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	DeviceOperation(DeviceDisplay device) {
		this.device = device;
	}

	public void castScreen(String action, DeviceOperationCallback callback) {
		send("CAST " + action, callback);
	}

	public void openOrCloseDevice(long instanceId, String name, String action, DeviceOperationCallback callback) {
		send(action.toUpperCase() + " " + instanceId + " " + name.replace('\n', ' '), callback);
	}

	public void videoPlay(DeviceOperationCallback callback) {
		send("PLAY", callback);
	}

	public void videoPause(DeviceOperationCallback callback) {
		send("PAUSE", callback);
	}

	public void videoStop(DeviceOperationCallback callback) {
		send("STOP", callback);
	}

	private void send(final String command, final DeviceOperationCallback callback) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				String answer;
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(device.getDeviceHost(), device.getDevicePort()), TIMEOUT);
					socket.setSoTimeout(TIMEOUT);
					OutputStream out = socket.getOutputStream();
					out.write((command + "\n").getBytes("UTF-8"));
					out.flush();
					answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
				} catch (IOException e) {
					answer = e.getMessage();
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				final String reply = answer;
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if ("OK".equals(reply)) {
								callback.onSuccess(device);
							} else {
								callback.onFailed(device, reply);
							}
						}
					});
				}
			}
		});
	}
}
