package com.belterix.cloudclassroom.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;

/**
 * Turns the host of a server address into its IP address, for pages opened in the web view.
 */
public class Hosts {

	/**
	 * @param url an address such as http://host[:port]
	 * @return the same address with the host replaced by its IP address, or the address unchanged when the
	 *         host cannot be resolved
	 */
	public static String parseIpAddr(String url) {
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) {
			return url;
		}
		try {
			return url.replaceFirst(java.util.regex.Pattern.quote(host), InetAddress.getByName(host).getHostAddress());
		} catch (Exception e) {
			return url;
		}
	}
}
