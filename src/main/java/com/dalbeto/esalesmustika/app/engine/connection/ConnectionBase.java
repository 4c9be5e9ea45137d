/*
 * Keeps a connection's host and name, with null turned into an empty string, and a timeout that
 * subclasses may override.
 */
package com.dalbeto.esalesmustika.app.engine.connection;

import com.dalbeto.esalesmustika.app.engine.EngineBase;

public abstract class ConnectionBase extends EngineBase {

	private String host;

	private long timeout;
	
	private String name;
	
	public ConnectionBase(String host, String name) {
		this.host = host == null ? "" : host;
		this.name = name == null ? "" : name;
	}
	
	public void setTimeout(long millis) {
		this.timeout = millis;
	}
	
}
