package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.io.InputStream;

/**
 * Builds players that play sound from a temp file copied out of a stream.
 */
public final class SoundFactory
{

    static int playerCount = 0;

	public static Player getSound(String sndName) {
		return null;
	}

	/**
	 * The temp file name comes from the stream's hash code, the current time and a counter,
	 * so each stream gets its own file.
	 */
	public static Player createPlayer(InputStream is, String mimeType)
			throws MediaException {
			int hashCode = is.hashCode();
			
			String tmpFile = new String("SndDmp" + hashCode + "_" + System.currentTimeMillis() + "_" + (playerCount++) +".tmp");

			AssetLoader p = new AssetLoader(tmpFile, is);
			
			String text = "created temp file '"+tmpFile+"' for sound";
			
			return p;
	}

}
