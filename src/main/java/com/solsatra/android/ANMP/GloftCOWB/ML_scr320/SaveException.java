package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public class SaveException extends GameException {
	/**
	 * Default constructor
	 *
	 */
	public SaveException() {
	}

	/**
	 * Constructor
	 * @param message ignored
	 */
	public SaveException(String message) {
	}
}
