package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * A control that reads and sets the playback tempo of a player (openResource("TempoControl")).
 */
public interface TempoSetting extends BaseListener
{
	public abstract int setTempo(int tempo);
	public abstract int getTempo();
}
