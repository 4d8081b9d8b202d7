/*
 * Service that sets and reads a volume level as int values.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public interface VolumeControl extends Service {
	
	public int setLevel(int level);

	public int getLevel();
	
}
