/*
 * Playback control contract: start, stop, pause, resume, volume, state query and disposal.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public interface Player {
	void pause();

	void resume();

	void dispose();

	void setVolume(int vol);

	void close();

	int getState();

	public void start();

	public void stop();
}
