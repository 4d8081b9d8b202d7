/*
 * Presents the music stream's volume through Android's AudioManager as a 0-100 level. setLevel
 * steps the device volume one notch at a time toward the request and reports where it stopped.
 * getLevel reads the volume back on the same scale.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.media.AudioManager;

final class VolumeController implements LevelControl {

	AudioManager audioManager;

	public VolumeController(Object audioManager) {
		this.audioManager = (AudioManager) audioManager;
	}

	/**
	 * Adjust system volume for Internal Audio Control
	 * 
	 * @param v
	 *            (0-100)
	 * @return volume after adjust for real device 0-100;
	 */
	@Override
	public int setLevel(int v) {
		
		v = Math.min(100, (Math.max(0, v)));
		
		int currentVolume = getCurrentVolume();
		//  map 0-100 to 0-MAX
		v = (v * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100;
		
		// The request is scaled with integer division, e.g. 50 of a maximum of 15 gives 7, and
		// each loop pass moves one notch.
		if (v < currentVolume) {
			for (; v < currentVolume; currentVolume = getCurrentVolume()) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, 0);
				// stop when the device no longer changes the volume
				if (currentVolume == getCurrentVolume()) {
					break;
				}
			}

		} else if (v > currentVolume) {
			for (; v > currentVolume; currentVolume = getCurrentVolume()) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, 0);
				if (currentVolume == getCurrentVolume()) {
					break;
				}
			}

		}
		//map back to 0-100
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// currentVolume is the last value read, or the starting volume if no step was taken; e.g.
		// 7 of 15 gives 46.
		int currVolume = (currentVolume*100 )/maxVolume;
		currVolume = Math.min(100, (Math.max(0, currVolume)));
		return currVolume;
	}
	
	@Override
	public int getLevel() {
		return ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*100)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	public int getCurrentVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

}
