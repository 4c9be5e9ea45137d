/*
 * Parses one header line into a name and a value by splitting on ":" through StringSplitter, and
 * returns itself as an HttpHeader.
 */
package com.dalbeto.esalesmustika.app.engine.http;

import com.dalbeto.esalesmustika.app.engine.text.StringSplitter;

public class HttpHeader extends StringSplitter {
	
	public HttpHeader() {
		super(":", true);
	}
	
	public HttpHeader parseLine(String headerLine) {
		return (HttpHeader) super.split(headerLine);
	}
	
	@Override
	public StringSplitter split(String source) {
		return parseLine(source);
	}

}
