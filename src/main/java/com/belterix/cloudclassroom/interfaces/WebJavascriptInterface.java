package com.belterix.cloudclassroom.interfaces;

/**
 * What a page in WebFragment may call through JavaScript.
 */
public interface WebJavascriptInterface {
	void success(boolean success, String msg);

	void error(String msg);

	void back();
}
