/*
 * Checked exception with a no-argument and a message-taking constructor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class GameException extends Exception {
	public GameException() {}
	public GameException(String message) {}
}
