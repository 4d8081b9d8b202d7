package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * A sound could not be loaded or played.
 */
public class MediaException extends Exception {

	public MediaException() {
		super("MediaException");
	}

	public MediaException(String msg) {
		super("MediaException " + msg);
	}
}
