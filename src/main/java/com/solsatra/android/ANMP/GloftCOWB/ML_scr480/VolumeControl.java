/*
 * Reads and sets a volume level as integers.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface VolumeControl extends BaseListener
{
	public abstract int getLevel();
	public abstract int setLevel(int level);
}
