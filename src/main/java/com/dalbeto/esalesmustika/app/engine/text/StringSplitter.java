/*
 * Splits a string at the first match of a regular expression into exactly two parts, optionally
 * trimmed, and keeps them for getFirst and getSecond until the next split.
 */
package com.dalbeto.esalesmustika.app.engine.text;

/**
 * This class eases frequent string operations
 */
public class StringSplitter {

	private String separator;
	private boolean trimParts;
	private String[] parts = null;

	/**
	 * @param separator	Regular expression
	 * @param trimParts		If true then parts are trimmed
	 */
	public StringSplitter(String separator, boolean trimParts) {
		this.separator = separator != null ? separator : "";
		this.trimParts = trimParts;
	}

	public final boolean hasPair() {
		return parts != null && parts.length == 2;
	}

	public StringSplitter split(String text) {

		if (text != null) {
			// The limit of 2 keeps everything after the first match in the second part; for
			// "a=b=c" with "=" the parts are "a" and "b=c". A text without a match gives one part,
			// padded below with an empty second part, so hasPair is true after any non-null split.
			// A null text leaves the previous parts as they were.
			parts = text.split(separator, 2);

			if (parts.length == 0) {
				parts = null;
			} else {
				if (parts.length == 1) {
					parts = new String[] { parts[0], "" };
				}
				if (trimParts) {
					parts[0] = parts[0].trim();
					parts[1] = parts[1].trim();
				}
			}
		}
		return this;
	}

	public final String getFirst() {
		return parts == null ? null : parts[0];
	}

	public final String getSecond() {
		return parts == null ? null : parts[1];
	}
}
