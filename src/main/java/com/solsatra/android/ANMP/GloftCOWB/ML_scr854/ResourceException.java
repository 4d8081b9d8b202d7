package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Defines a resource exception.
 * The reason text is not stored.
 */
public class ResourceException extends GameException {
	public ResourceException() {
	}
	/**
	 * The reason is discarded; getMessage() returns null.
	 */
	public ResourceException (String reason) {
		super();
	}
}
