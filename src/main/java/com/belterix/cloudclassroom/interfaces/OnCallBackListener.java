package com.belterix.cloudclassroom.interfaces;

/**
 * Result of an asynchronous call: the value, or the failure.
 */
public interface OnCallBackListener<T> {
	void onAction(T t);

	void onFailer(Exception e);
}
