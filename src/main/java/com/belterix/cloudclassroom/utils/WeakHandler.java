package com.belterix.cloudclassroom.utils;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler that holds its owner weakly, so queued messages don't keep it alive.
 */
public class WeakHandler<T> extends Handler {

	private WeakReference<T> owner;

	public WeakHandler(T owner) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}
}
