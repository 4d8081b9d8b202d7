package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.io.InputStream;

/**
 * Creates media sound objects.
 */
public final class SoundFactory {
	static int tempCounter = 0;
	public static MediaPlayerControl createPlayerFromLocator(String fileName) {
		return null;
	}
    /**
     * The name depends only on the stream's hash code, so two streams with the same hash share one
     * temp file.
     */
    public static MediaPlayerControl createPlayer(InputStream soundData, String mimeType) throws MediaException {
        MediaSound mediaSound = null;

        int hash = soundData.hashCode();
    	String fileName = new String("SndDmp" + hash + ".tmp");

		// MediaSound reuses an existing file of this name instead of copying the stream again.
		mediaSound = new MediaSound(fileName, soundData);

		String message = "created temp file '" + fileName + "' for sound";

		return mediaSound;
    }
}
