/*
 * A GameException subtype whose two constructors have empty bodies.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public class ResourceException extends GameException
{
	public ResourceException() {
	}

	public ResourceException(String msg) {
	}

}
