/*
 * Carries the outcome of one API call: a result code, a message, response data, three timing
 * parts, the overall elapsed time, and an error detail string that the getters split at its first
 * comma into a code and a text.
 */
package com.dalbeto.esalesmustika.app.engine.response;

public class ApiResult {
	
	private String data;
	
	private int code;
	
	private String message;
	
	private long sendMillis;
	
	private long waitMillis;
	
	private long readMillis;
	
	private long elapsedMillis;
	
	private String errorDetail;
	
	public ApiResult() {
		data = "";
		// -1 marks that no code has been set. setCode cannot restore this value, because it turns
		// negative codes into 0.
		code = -1;
		message = "";
		sendMillis = 0;
		waitMillis = 0;
		readMillis = 0;
		elapsedMillis = 0;
		errorDetail = "";
	}
	
	public final int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		// Negative codes become 0, which is CODE_OK.
		this.code = code < 0 ? 0 : code;
	}
	
	public void setElapsedMillis(long millis) {
		elapsedMillis = millis < 0 ? 0 : millis;
	}
	
	public void setMessage(String text) {
		message = text == null ? "" : text;
	}
	
	public final String getMessage() {
		return message;
	}
	
	public void setData(String text) {
		data = text;
	}
	
	public final String getCodeName() {
		return ApiClient.describeCode(code);
	}
	
	public final String getErrorCode() {
		// Takes the text before the first comma. For example, "E12,Timeout" gives "E12", and
		// getErrorDetailText gives "Timeout".
		return errorDetail == null || errorDetail.equals("") ? "" : errorDetail.substring(0, errorDetail.indexOf(","));
	}
	
	public final String getErrorDetailText() {
		return errorDetail == null || errorDetail.equals("") ? "" : errorDetail.substring(errorDetail.indexOf(",") + 1, errorDetail.length());
	}
	
	public final String getData() {
		return data;
	}
	
	public final long getSendMillis() {
		return sendMillis;
	}
	
	public final long getWaitMillis() {
		return waitMillis;
	}
	
	public final long getReadMillis() {
		return readMillis;
	}
	
	/**
	 * Sum of the send, wait and read parts. elapsedMillis is measured separately by call and is
	 * not included.
	 */
	public final long getTotalMillis() {
		return waitMillis + sendMillis + readMillis;
	}
	
	public final long getElapsedMillis() {
		return elapsedMillis;
	}
	
}
