package com.solsatra.android.ANMP.GloftCOWB.menu;

/**
 * Every message is prefixed with "MediaException".
 */
public class MediaException extends Exception {
	public MediaException() {
		super("MediaException");
	}
	
	public MediaException(String msg) {
		super("MediaException " + msg);
	}
}
