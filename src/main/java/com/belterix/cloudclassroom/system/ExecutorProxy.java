package com.belterix.cloudclassroom.system;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background work on a small shared pool.
 */
public class ExecutorProxy {

	private ExecutorService executor = Executors.newFixedThreadPool(4);

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
