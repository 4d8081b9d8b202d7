package com.solsatra.android.ANMP.GloftCOWB.menu;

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
