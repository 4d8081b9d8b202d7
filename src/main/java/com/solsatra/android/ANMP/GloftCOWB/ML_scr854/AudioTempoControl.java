package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * A control that reads and sets the playback tempo of a player.
 */
public interface AudioTempoControl extends Control {
	/**
	 * Sets the tempo.
	 *
	 * @param tempo the new tempo
	 * @return the tempo now in use
	 */
	int setTempo(int tempo);

	/**
	 * Returns the tempo.
	 *
	 * @return the current tempo
	 */
	int getTempo();
}
