package com.belterix.cloudclassroom.utils;

import android.graphics.Bitmap;

import com.belterix.castscreen.entity.DeviceDisplay;
import com.belterix.cloudclassroom.interfaces.OnCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The data channel to a cast display device: its cast service at the device's host and port. One manager
 * keeps one connection, which starts with a text line:
 * <ul>
 * <li>"FRAME length" and a JPEG of the screen, again and again on the same connection; the device answers
 * each frame "OK", or "CLOSED" once its user has closed the cast;</li>
 * <li>"FILE length name" and the bytes of a course file shown on the display, or "WAIT" for a file the
 * device opens by its address; the device then answers "CLOSED" when its user closes the file, and any
 * other line is a response.</li>
 * </ul>
 * A "CLOSED" answer reaches the close listener as onAction(true); a lost connection as onFailer. Runs on a
 * worker thread.
 */
public class CastScreenSocketManager {
	private static final int TIMEOUT = 10000;
	private static final int RETRY_DELAY = 1000;
	private static final int JPEG_QUALITY = 60;

	private final DeviceDisplay device;
	private Socket socket;
	private OutputStream out;
	private InputStream in;

	public CastScreenSocketManager(DeviceDisplay device) {
		this.device = device;
	}

	/** Sends one frame of the screen; without a frame yet, waits a moment instead. */
	public void updateEncodeScreenShoot(Bitmap bitmap, OnCallBackListener<Boolean> closeListener) {
		if (bitmap == null || bitmap.isRecycled()) {
			pause();
			return;
		}
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
			if (socket == null) {
				connect(TIMEOUT);
			}
			out.write(("FRAME " + jpeg.size() + "\n").getBytes("UTF-8"));
			jpeg.writeTo(out);
			out.flush();
			if ("CLOSED".equals(readLine()) && closeListener != null) {
				closeListener.onAction(true);
			}
		} catch (IOException e) {
			stop();
			if (closeListener != null) {
				closeListener.onFailer(e);
			}
			pause();
		}
	}

	/** Sends a local file to the device, then waits until the device closes it. */
	public void uploadLocalFile(String path, OnCallBackListener<Boolean> closeListener) {
		File file = new File(path);
		try {
			connect(0);
			out.write(("FILE " + file.length() + " " + file.getName() + "\n").getBytes("UTF-8"));
			InputStream fileIn = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = fileIn.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				fileIn.close();
			}
			out.flush();
			waitClosed(null, closeListener);
		} catch (IOException e) {
			stop();
			if (closeListener != null) {
				closeListener.onFailer(e);
			}
		}
	}

	/** Waits until the device closes what it shows; other answers go to responseListener. */
	public void setResponseListener(OnCallBackListener<String> responseListener, OnCallBackListener<Boolean> closeListener) {
		try {
			connect(0);
			out.write("WAIT\n".getBytes("UTF-8"));
			out.flush();
			waitClosed(responseListener, closeListener);
		} catch (IOException e) {
			stop();
			if (closeListener != null) {
				closeListener.onFailer(e);
			}
		}
	}

	public void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	private void waitClosed(OnCallBackListener<String> responseListener, OnCallBackListener<Boolean> closeListener)
			throws IOException {
		String line;
		while ((line = readLine()) != null) {
			if ("CLOSED".equals(line)) {
				stop();
				if (closeListener != null) {
					closeListener.onAction(true);
				}
				return;
			} else if (responseListener != null) {
				responseListener.onAction(line);
			}
		}
		throw new IOException("Connection closed by device");
	}

	private void connect(int readTimeout) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(device.getDeviceHost(), device.getDevicePort()), TIMEOUT);
		socket.setSoTimeout(readTimeout);
		out = socket.getOutputStream();
		in = socket.getInputStream();
	}

	/** One answer line, without its end; null at the end of the connection. */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	private static void pause() {
		try {
			Thread.sleep(RETRY_DELAY);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
