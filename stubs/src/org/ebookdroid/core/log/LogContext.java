package org.ebookdroid.core.log;

import android.content.Context;

/**
 * Stand-in for EBookDroid's LogContext (the PDF renderer's logging, not served): nothing to set up.
 */
public class LogContext {

	private LogContext() {
	}

	public static void init(Context context) {
	}
}
