/*
 * IOException subtype whose message constructor discards the message, so getMessage returns null
 * for both constructors.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import java.io.IOException;

public class StreamException extends IOException {

	public StreamException() {
		super();
	}
	
	/**
	 * @param message ignored
	 */
	public StreamException(String message) {
		super();
	}
	
	
}
