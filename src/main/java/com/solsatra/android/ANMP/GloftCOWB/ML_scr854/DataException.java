package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.io.IOException;

/**
 * Exception raised for problems with a data stream.
 * The reason text is not stored.
 */
public class DataException extends IOException {
	public DataException() {
	}
	/**
	 * The reason is discarded; getMessage() returns null.
	 */
	public DataException (String reason) {
		super();
	}
}
