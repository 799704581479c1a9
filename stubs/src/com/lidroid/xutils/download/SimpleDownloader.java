package com.lidroid.xutils.download;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils' SimpleDownloader (private fork, not served): copies what an http(s) URL or a local
 * file path holds into a stream. Returns the number of bytes copied, or -1 when the download fails.
 */
public class SimpleDownloader {
	private static final int TIMEOUT = 15000;

	public long downloadToStream(String uri, OutputStream outputStream) {
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				connection = (HttpURLConnection) new URL(uri).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				if (connection.getResponseCode() / 100 != 2) {
					return -1;
				}
				in = connection.getInputStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			long total = 0;
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				total += len;
			}
			outputStream.flush();
			return total;
		} catch (IOException e) {
			return -1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
