/*
 * Gives subclasses final logging helpers that pass a tag with either a message or a throwable
 * straight on to DebugLog.
 */
package com.dalbeto.esalesmustika.app.engine;

import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;

/**
 * 
 * Custom log utility based on {@link DebugLog} class
 * 
 */
public abstract class EngineBase {

	protected final void logInfo(final String tag, final String msg) {
		DebugLog.info(tag, msg);
	}

	protected final void logDebug(final String tag, final String msg) {
		DebugLog.error(tag, msg);
	}

	protected final void logError(final String tag, final Throwable t) {
		DebugLog.logException(tag, t);
	}
}
