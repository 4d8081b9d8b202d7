package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Specifies a level control interface.
 */
public interface LevelControl extends Control {
	/**
     * Adjusts the sound level.
     *
	 * @param level volume level
     * @return the resulting level
     */
    int setLevel(int level);
    
    /**
     * Returns the volume level.
     *
     * @return The sound level.
     */
    int getLevel();
}
