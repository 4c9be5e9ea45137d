/*
 * Holds a parsed HTTP response: protocol and status from the first header line, name-value headers
 * from the remaining lines, and a body set later by the reader.
 */
package com.dalbeto.esalesmustika.app.engine.http;

import java.util.ArrayList;

public class HttpResponse extends HttpMessage {
	
	private String protocol;
	/**
	 * Everything after the first space of the status line, such as "200 OK".
	 */
	private String status; 
	private ArrayList<HttpHeader> headers;
	private String body;

	public HttpResponse() {
		protocol = "";
		status = "";
		headers = new ArrayList<>();
	}
	
	/**
	 * Returns defaultValue when the header is missing or fails Integer.parseInt.
	 */
	public final int getIntHeader(String name, int defaultValue) {
		int intVal = defaultValue;
		try {
			String header = getHeader(name, null);
			if (header != null) intVal = Integer.parseInt(header);
		} catch (Exception e) {}
		return intVal;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Names are compared case-insensitively, and the first matching header wins.
	 */
	public final String getHeader(String name, String defaultValue) {
		String value = defaultValue;
		for (HttpHeader header: headers) {
			if (header.getFirst().equalsIgnoreCase(name)) {
				value = header.getSecond();
				break;
			}
		}
		return value;
	}
	
	public final void setBody(String body) {
		this.body = body;
	}
	
	/**
	 * Returns false for no lines, a first line without a space, or a protocol other than HTTP/1.0
	 * or HTTP/1.1. Otherwise it returns true, and lines without a name-value pair are skipped. An
	 * exception also returns true and keeps the headers added so far.
	 */
	public synchronized boolean parseHeaders(ArrayList<String> headerLines) {
		try {
			String line, parts[]; 
			if (headerLines == null || headerLines.isEmpty()) return false;
			line = headerLines.get(0);
			parts = line.split(" ", 2);
			if (parts.length < 2) return false;
			protocol = parts[0].toUpperCase();
			status = parts[1]; 
			if (!("HTTP/1.0".equals(protocol) || "HTTP/1.1".equals(protocol))) return false;
			HttpHeader header;
			for (int i = 1; i < headerLines.size(); i++) {
				header = new HttpHeader().parseLine(headerLines.get(i));
				if (header.hasPair()) headers.add(header);
			}
		} catch (Exception ignored) {
		}
		return true;
	}

	public final String getBody() {
		return body;
	}
	
}
