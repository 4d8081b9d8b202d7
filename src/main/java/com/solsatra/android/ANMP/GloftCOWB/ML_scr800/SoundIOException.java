package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.io.IOException;

/**
 * IOException subtype for sound loading; the String constructor keeps its message.
 */
public class SoundIOException extends IOException {

	public SoundIOException() {

	}

    public SoundIOException(String s) {
	super(s);
    }   


}
