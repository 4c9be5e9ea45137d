/*
 * Wraps android.util.Log behind six static on/off flags, all true at class load, so callers log
 * through info, error and logException and the flags decide whether anything reaches Log. setLevel
 * rewrites the flags from a single number and always clears them first. stackTraceToString formats
 * a throwable without logging it. The flags are plain static fields with no synchronization,
 * shared by every caller in the process.
 */
package com.dalbeto.esalesmustika.app.engine.logging;

import android.util.Log;

/**
 * Debug logging utilities.
 */
public class DebugLog {

	/**
	 * Gets a String representing a throwable and its stack trace.
	 * 
	 * @param ex
	 *            any Throwable instance or subclass
	 * @return a String representing a throwable and its stack trace.
	 */
	public static final String stackTraceToString(Throwable ex) {
		return Log.getStackTraceString(ex);
	}

	/**
	 * Disables all logging flags.
	 */
	protected static final void disableAll() {
		verboseEnabled = false;
		errorEnabled = false;
		warnEnabled = false;
		infoEnabled = false;
		debugEnabled = false;
		traceEnabled = false;
	}

	/**
	 * Sets the global logging level.
	 * 
	 * @param level
	 *            1 enables all flags, each higher level up to 6 enables one
	 *            flag less, 9 disables all; other values change nothing.
	 */
	public static final void setLevel(int level) {
		// Each case clears every flag through disableAll and then sets its own, so levels never
		// accumulate. For example, level 4 leaves verbose, error and warn on, and info, debug and
		// trace off. Levels 7 and 8, and any value outside 1 to 9, match no case and keep the
		// current flags.
		switch (level) {
		case 9:
			DebugLog.disableAll();
			break;
		case 6:
			DebugLog.disableAll();
			verboseEnabled = true;
			break;
		case 5:
			DebugLog.disableAll();
			verboseEnabled = true;
			errorEnabled = true;
			break;
		case 4:
			DebugLog.disableAll();
			verboseEnabled = true;
			errorEnabled = true;
			warnEnabled = true;
			break;
		case 3:
			DebugLog.disableAll();
			verboseEnabled = true;
			errorEnabled = true;
			warnEnabled = true;
			infoEnabled = true;
			break;
		case 2:
			DebugLog.disableAll();
			verboseEnabled = true;
			errorEnabled = true;
			warnEnabled = true;
			infoEnabled = true;
			debugEnabled = true;
			break;
		case 1:
			DebugLog.disableAll();
			verboseEnabled = true;
			errorEnabled = true;
			warnEnabled = true;
			infoEnabled = true;
			debugEnabled = true;
			traceEnabled = true;
			break;
		}
	}

	/**
	 * Every flag starts enabled, so all calls log until setLevel is called.
	 */
	private static boolean traceEnabled = true;
	private static boolean debugEnabled = true;
	private static boolean infoEnabled = true;
	private static boolean warnEnabled = true;
	private static boolean errorEnabled = true;
	private static boolean verboseEnabled = true;

	/**
	 * Logs an info message if info logging is enabled.
	 * 
	 * @param tag
	 *            Category or sub-system (~ logger name)
	 * @param msg
	 *            Message to log
	 */
	public static final void info(String tag, String msg) {
		if (infoEnabled) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Without message text.
	 * 
	 * @param tag
	 *            Category or sub-system (~ logger name)
	 * @param ex
	 *            exception to log, including stack trace
	 */
	public static final void logException(String tag, Throwable ex) {
		// Logs with an empty message, so only the tag and the throwable's stack trace appear. It
		// is gated by the error flag, not a separate one.
		if (errorEnabled)
			Log.e(tag, "", ex);
	}

	/**
	 * Logs an error message if error logging is enabled.
	 * 
	 * @param tag
	 *            Category or sub-system (~ logger name)
	 * @param msg
	 *            Message to log
	 */
	public static final void error(String tag, String msg) {
		if (errorEnabled)
			Log.e(tag, msg);
	}
}
