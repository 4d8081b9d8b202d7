/*
 * Checked exception whose message always starts with MediaException, with an optional detail
 * appended.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public class MediaException extends Exception {
	public MediaException() {
		super("MediaException");
	}
	
	public MediaException(String msg) {
		super("MediaException " + msg);
	}
}
