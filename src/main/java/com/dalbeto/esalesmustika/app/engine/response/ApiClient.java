/*
 * Gives API clients a shared call path. call creates a result, rejects a null request, takes a
 * transaction slot, runs the subclass's execute, frees the slot, tallies the final code into
 * per-category counters, and logs a begin line and an end line. Result codes are ints, and
 * describeCode turns them into text. The slot limit maxActive starts at -1, which means no limit.
 */
package com.dalbeto.esalesmustika.app.engine.response;

import com.dalbeto.esalesmustika.app.engine.EngineBase;
import com.dalbeto.esalesmustika.app.engine.params.ParamMap;

public abstract class ApiClient extends EngineBase {
	
	public static final int CODE_OK = 0;
	public static final int CODE_ERROR = 1;
	public static final int CODE_INVALID_API = 2;
	public static final int CODE_INVALID_PARAM = 11;
	
	public static final int CODE_CONNECT_FAIL = 4;
	public static final int CODE_WRITE_FAIL = 5;
	public static final int CODE_READ_TIMEOUT = 12;
	
	public static final int CODE_READ_FAIL = 6;
	public static final int CODE_READ_UNKNOWN = 7;
	
	public static final int CODE_LIMIT_CONNECTION = 8;
	public static final int CODE_LIMIT_TRANSACTION = 9;
	
	public static final int CODE_ATOMIC_ERROR = 10;
	
	/**
	 * Codes 3 and 13 have no named constant but still get a description. Any other unlisted value
	 * maps to "Unknown Error".
	 */
	public static String describeCode(int code) {
		String desc;
		switch (code) {
			case CODE_OK:
				desc = "OK"; break;
			case CODE_ERROR:
				desc = "Exception or Error"; break;
			case CODE_INVALID_API:
				desc = "Unknown API"; break;
			case 3:
				desc = "Null Request"; break;
			case CODE_INVALID_PARAM:
				desc = "Invalid Parameter"; break;
			case CODE_CONNECT_FAIL:
				desc = "Connect Failed"; break;
			case CODE_WRITE_FAIL:
				desc = "Write Failed"; break;
			case CODE_READ_FAIL:
				desc = "Null Response"; break;
			case CODE_READ_UNKNOWN:
				desc = "Unknown Response"; break;
			case CODE_LIMIT_CONNECTION:
				desc = "Connection Limit"; break;
			case CODE_LIMIT_TRANSACTION:
				desc = "Transaction Limit"; break;
			case CODE_ATOMIC_ERROR:
				desc = "Atomic Error"; break;
			case CODE_READ_TIMEOUT:
				desc = "Read Timeout"; break;
			case 13:
				desc = "Async Response Timeout"; break;
			default:
				desc = "Unknown Error";
		}
		return desc;
	}
	
	private String name;
	
	private String tag;
	
	/**
	 * Guards activeCount, so the slot check and the change it leads to happen together.
	 */
	private final Object lock;
	
	private int activeCount, maxActive;
	
	/**
	 * One tally per outcome group, each incremented by countResult.
	 */
	private long successCount, invalidCount, limitCount, connectFailCount, 
					nullResponseCount, otherErrorCount, atomicErrorCount;
	
	private long callCounter;
	
	/**
	 * Updated on every 100th call only, that is, calls 100, 200, 300 and so on.
	 */
	private long lastTickTime;
	
	private void updateTick() { // call me by every call
		if (++callCounter % 100 == 0) lastTickTime = System.currentTimeMillis();
	}

	public ApiClient(String name, String tag) {
		this.name = name == null ? "" : name;
		this.tag = tag == null ? "" : tag;
		lock = new Object();
		activeCount = 0;
		maxActive = -1; // no transaction limit by default
	}

	/**
	 * Number of decimal digits in value, or 0 for zero or a negative value. For example, 1234
	 * gives 4.
	 */
	protected final int digitCount(long value) {
		return value <= 0 ? 0 : String.valueOf(value).length();
	}
	
	/**
	 * Builds one log line: the tag, the action with the digit count of the elapsed time and its
	 * millis, then the code, message, error code and detail, followed by the timing breakdown. An
	 * elapsed time of 125 gives "[T_:3:125ms]".
	 */
	protected final String formatResult(String tag, String action, ApiResult result) {
		StringBuilder sb = new StringBuilder();
		sb.append("[" + tag + "]");
		sb.append(" ");
		sb.append("[" + action + ":" + digitCount(result.getElapsedMillis()) + ":" + result.getElapsedMillis() + "ms" + "]");
		sb.append(" ");
		sb.append("[" + "EX:" + (result == null ? "" : result.getCode()) + "]");
		sb.append(" ");
		sb.append("[" + "DX:" + (result == null ? "" : result.getMessage()) + "]");
		sb.append(" ");
		sb.append("[" + "EA:" + (result == null ? "" : result.getErrorCode()) + "]");
		sb.append(" ");
		sb.append("[" + "DA:" + (result == null ? "" : result.getErrorDetailText()) + "]");
		if (result != null) {
			sb.append("    " + "T3=" + result.getTotalMillis() + "ms; " +
					"Tn=" + result.getSendMillis() + "ms; " +
					"Tw=" + result.getWaitMillis() + "ms; " +
					"Tr=" + result.getReadMillis() + "ms;"
					);
		}
		return sb.toString();
	}
	
	/**
	 * The message is appended after four spaces, and only when it is non-empty.
	 */
	protected final String formatLog(String tag, String action, String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("[" + tag + "]");
		sb.append(" ");
		sb.append("[" + action + ":" + "]");
		if (message != null && !message.isEmpty()) sb.append("    " + message);
		return sb.toString();
	}
	
	/**
	 * Subclasses do the work here and write the outcome into result. Exceptions and Errors thrown
	 * from here are caught by call.
	 */
	protected abstract void execute(ParamMap params, String actor, String request, ApiResult result);
	
	/**
	 * Called once per call to supply a fresh result.
	 */
	protected abstract ApiResult createResult();
	
	public String getTag() {
		return tag;
	}
	
	// counts results by their result code
	
	void countResult(int code) {
		switch (code) {
			case CODE_OK:
				successCount++; break;
			case CODE_CONNECT_FAIL:
			case CODE_WRITE_FAIL:
			case CODE_READ_TIMEOUT:
				connectFailCount++; break;
			case CODE_READ_FAIL:
			case CODE_READ_UNKNOWN: 
				nullResponseCount++; break;
			case CODE_LIMIT_CONNECTION:
			case CODE_LIMIT_TRANSACTION:
				limitCount++; break;
			case CODE_ATOMIC_ERROR:
				atomicErrorCount++; break;
			case CODE_INVALID_API:
			case CODE_INVALID_PARAM:
			case 3:
				invalidCount++; break;
			default:
				otherErrorCount++;
				break;
		}
	}
	
	/**
	 * A null request is rejected before a slot is taken; a slot is released only when it was
	 * acquired, even if execute throws.
	 */
	public final ApiResult call(String actor, String request) {
		long t0 = System.currentTimeMillis();
		updateTick();
		
		ParamMap params = new ParamMap();
		ApiResult result = createResult();

		logInfo(actor, formatLog("API BGN", "__", "CON:" + getActiveCount() + "/" + getMaxActive()));
		
		// A null request ends with CODE_INVALID_API, and execute does not run.
		if (request == null) {
			result.setCode(CODE_INVALID_API);
		} else if (!tryAcquire()) {
			result.setCode(CODE_LIMIT_TRANSACTION);
		} else {
			try {
				// If execute sets no code, the result keeps the code it had from createResult. A
				// plain ApiResult starts at -1, which countResult tallies as another error.
				execute(params, actor, request, result);
			} catch (Exception | Error e) {
				result.setCode(CODE_ERROR);
				logError(actor, e);
			}
			// This comes after the catch, so the slot is freed whether execute returns or throws.
			release();
		}

		countResult(result.getCode());
		
		// The elapsed time covers the whole call, including result creation and the begin log
		// line.
		result.setElapsedMillis(System.currentTimeMillis() - t0);
		logInfo(actor, formatResult("API END", "T_", result));
		
		return result;

	}
	
	/**
	 * Takes a transaction slot.
	 * @return false if the transaction limit is reached
	 */
	public final boolean tryAcquire() {
		// The check and the increment happen under the lock, so two threads cannot both take the
		// last free slot.
		synchronized (lock) {
			boolean acquired = false;
			if (!isFull()) {
				activeCount++;
				acquired = true;
			}
			return acquired;
		}
	}
	
	/**
	 * Frees a transaction slot.
	 * @return false if no slot was taken
	 */
	public final boolean release() {
		synchronized (lock) {
			boolean success = false;
			if (activeCount > 0) {
				activeCount--;
				success = true;
			}
			return success;
		}
	}
	
	public final boolean isFull() {
		// With maxActive at -1 this is never full. With a limit of 2, it is full once two slots
		// are held.
		return maxActive > -1 && activeCount >= maxActive;
	}
	
	public final int getActiveCount() {
		return activeCount;
	}

	public final int getMaxActive() {
		return maxActive;
	}

}
