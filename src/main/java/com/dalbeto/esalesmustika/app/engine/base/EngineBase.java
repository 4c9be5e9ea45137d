/*
 * Empty abstract base type with only a no-argument constructor and no state.
 */
package com.dalbeto.esalesmustika.app.engine.base;

public abstract class EngineBase {

	public EngineBase() {
	}

}
