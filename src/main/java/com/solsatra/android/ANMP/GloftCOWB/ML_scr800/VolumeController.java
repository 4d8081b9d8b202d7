package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.media.AudioManager;

/**
 * Volume of the music stream on a 0-100 scale, set by stepping the system volume.
 */
final class VolumeController implements VolumeControl {

	AudioManager audioManager;

	public VolumeController(Object audioManager) {
		this.audioManager = (AudioManager) audioManager;
	}

	/**
	 * Steps the music stream towards level (0-100, mapped onto the stream's range) until it is
	 * reached or the device stops changing it; returns the level reached, 0-100.
	 */
	@Override
	public int setLevel(int level) {
		int v = Math.min(100, (Math.max(0, level)));

		int currentVolume = getCurrentVolume();
		v = (v * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100;

		if (v < currentVolume) {
			for (; v < currentVolume; currentVolume = getCurrentVolume()) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
				// stop when the device no longer changes the volume
				if (currentVolume == getCurrentVolume()) {
					break;
				}
			}
		} else if (v > currentVolume) {
			for (; v > currentVolume; currentVolume = getCurrentVolume()) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
				if (currentVolume == getCurrentVolume()) {
					break;
				}
			}
		}
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currVolume = (currentVolume * 100) / maxVolume;
		return Math.min(100, (Math.max(0, currVolume)));
	}

	@Override
	public int getLevel() {
		return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	private int getCurrentVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
