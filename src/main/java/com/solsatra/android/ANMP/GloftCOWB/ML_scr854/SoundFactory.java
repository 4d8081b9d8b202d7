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
     * The name combines the stream's hash code with a per-call counter and the current time, so each
     * stream gets its own temp file.
     */
    public static MediaPlayerControl createPlayer(InputStream soundData, String mimeType) throws MediaException {
        MediaSound mediaSound = null;

        int hash = soundData.hashCode();
        int id;
        synchronized (SoundFactory.class) {
            id = tempCounter++;
        }
    	String fileName = new String("SndDmp" + hash + "_" + id + "_" + System.currentTimeMillis() + ".tmp");

		mediaSound = new MediaSound(fileName, soundData);


		return mediaSound;
    }
}
