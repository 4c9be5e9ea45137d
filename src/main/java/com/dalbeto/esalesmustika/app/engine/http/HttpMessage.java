/*
 * Empty abstract base that gives HTTP messages the EngineBase superclass.
 */
package com.dalbeto.esalesmustika.app.engine.http;

import com.dalbeto.esalesmustika.app.engine.base.EngineBase;

public abstract class HttpMessage extends EngineBase {
	
}
