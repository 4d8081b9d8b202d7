package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * Thrown when the game cannot be started (see GameActivity.startGame).
 */
public class MediaError extends Exception {

	public MediaError() {
	}
}
