/*
 * HashMap of named parameters that adds lenient string getters and a printable form in which
 * string values are quoted.
 */
package com.dalbeto.esalesmustika.app.engine.params;

import java.util.HashMap;

/**
 * String-keyed map of parameters with string accessors.
 */
public class ParamMap extends HashMap<String, Object> {

	public String getString(String key) {
		String str;
		try {
			// A missing key and a value that is not a String both give null instead of an
			// exception, so getStringOrDefault falls back to its default in either case.
			str = (String) get(key);
		} catch (ClassCastException | NullPointerException e) {
			str = null;
		}
		return str;
	}

	public String getStringOrDefault(String key, String defaultValue) {
		String str = getString(key);
		return str != null ? str : defaultValue;
	}

	@Override
	public String toString() {
		int i = 0;
		StringBuilder builder = new StringBuilder().append("{");
		// Entries appear in HashMap iteration order, not insertion order. A map holding name to
		// "x" and count to 3 prints as {name="x", count=3} or with the two entries swapped.
		for (String key : keySet()) {
			if (i++ > 0) {
				builder.append(", ");
			}
			builder.append(key).append("=");
			Object value = get(key);
			if (value == null) {
				builder.append("null");
			} else if (value instanceof String) {
				builder.append("\"").append((String) value).append("\"");
			} else {
				builder.append(value);
			}
		}
		return builder.append("}").toString();
	}
}
