/*
 * A checked exception type for the game; neither constructor stores a message.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public class GameException extends Exception
{
	public GameException() {
	}

	public GameException(String msg) {
	}

}
