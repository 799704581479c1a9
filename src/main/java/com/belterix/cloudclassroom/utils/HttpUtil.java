package com.belterix.cloudclassroom.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpException;

import android.content.Context;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;

/**
 * HTTP requests to the platform: GET, form POST and multipart upload with progress. A status
 * other than 2xx, or a failed connection, is reported as an HttpException.
 */
public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static HttpUtil instance;

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/** Appends the parameters, URL-encoded, as a query string; null values are left out. */
	public String formatUrl(String url, Map<String, Object> params) {
		String query = encodeParams(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	public String httpGetForString(Context context, String url) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET");
			return readResponse(conn);
		} catch (IOException e) {
			throw new HttpException("GET " + url + " failed: " + e.getMessage(), e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** POSTs the parameters as an url-encoded form and returns the body. */
	public String httpPostForString(Context context, String url, Map<String, Object> params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encodeParams(params).getBytes("UTF-8"));
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			throw new HttpException("POST " + url + " failed: " + e.getMessage(), e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public String httpPostForm(Context context, String url, Map<String, Object> params) throws HttpException {
		return httpPostForString(context, url, params);
	}

	/**
	 * Multipart POST of the parameters and files (part name = map key). The listener hears the
	 * percentage sent, then onEnded, or onError when the upload fails (the error is thrown on).
	 */
	public String postWithProgress(String url, Map<String, Object> params, Map<String, File> files,
			OnProgressChangedListener listener) throws HttpException {
		String boundary = "----CloudClassroom" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			// The length is known up front (the platform reads no chunked bodies).
			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (e.getValue() == null) continue;
					head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
							.append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
				}
			}
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
			byte[][] fileHeads = new byte[files == null ? 0 : files.size()][];
			long total = 0, length = headBytes.length + tail.length;
			int i = 0;
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					fileHeads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
					total += e.getValue().length();
					length += fileHeads[i++].length + 2;
				}
			}
			length += total;
			conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(length);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			long sent = 0;
			int lastProgress = -1;
			byte[] buf = new byte[8192];
			i = 0;
			if (files != null) {
				for (File f : files.values()) {
					out.write(fileHeads[i++]);
					InputStream in = new FileInputStream(f);
					try {
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							sent += n;
							int progress = (int) (sent * 100 / total);
							if (listener != null && progress != lastProgress) {
								lastProgress = progress;
								listener.onProgressChanged(progress);
							}
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(tail);
			out.close();
			String ret = readResponse(conn);
			if (listener != null) listener.onEnded();
			return ret;
		} catch (IOException e) {
			if (listener != null) listener.onError();
			throw new HttpException("upload " + url + " failed: " + e.getMessage(), e);
		} catch (HttpException e) {
			if (listener != null) listener.onError();
			throw e;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", AppClassClient.getUserAgent());
		return conn;
	}

	private String readResponse(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException("HTTP " + code + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private String encodeParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null) continue;
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
