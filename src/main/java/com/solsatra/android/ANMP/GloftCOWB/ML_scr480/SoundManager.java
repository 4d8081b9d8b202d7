/*
 * Plays game sounds on two channels: sound IDs 0–8 share channel 0 and are loaded from data held
 * in memory just before each play, while IDs 9–44 share channel 1 and are loaded lazily from a
 * pack. loadSoundSystem and loadSoundData prepare the two groups. playSound asks chooseChannel
 * whether the request may preempt what is already playing. Stopping channel 0 unloads all of its
 * sounds, which is why they are set again on every play.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class SoundManager {
	/**
	 * Raw bytes for sound IDs 0–8, indexed by ID and filled by loadSoundData.
	 */
	static byte[][] soundData = new byte[9][];

	/**
	 * Pairs of {soundId, priority}. A smaller number wins, and each ID from 0 to 44 appears at
	 * least once.
	 */
	static final byte[][] soundPriorities = new byte[][]{{0, 1}, {1, 1}, {2, 1}, {5, 1}, {3, 1}, {4, 1}, {6, 1}, {7, 1}, {8, 1}, {13, 5}, {12, 2}, {12, 2}, {37, 2}, {9, 3}, {10, 3}, {11, 3}, {35, 2}, {36, 2}, {42, 4}, {39, 3}, {40, 3}, {41, 3}, {14, 4}, {15, 4}, {44, 3}, {16, 4}, {17, 4}, {18, 4}, {19, 4}, {20, 4}, {21, 4}, {22, 4}, {23, 5}, {24, 3}, {25, 3}, {27, 4}, {26, 5}, {30, 3}, {31, 2}, {32, 2}, {33, 3}, {34, 3}, {28, 3}, {29, 3}, {38, 5}, {43, 3}};

	/**
	 * Indexed by sound ID, but only entries 9–44 are read, as the max duration passed to
	 * Sprite.setMaxDuration.
	 */
	static final int[] soundDefaultVolumes = new int[]{4359, 6452, 42792, 53509, 42292, 42011, 41995, 41792, 30778, 510, 640, 640, 510, 70, 130, 260, 570, 320, 320, 320, 380, 510, 380, 130, 380, 320, 760, 380, 760, 510, 640, 260, 450, 510, 450, 450, 450, 190, 950, 450, 640, 260, 120, 120, 500};

	/**
	 * Written only for channel 1. Channel 0 keeps no record here.
	 */
	static int[] channelSound = new int[2];

	static void playSound(int soundId, int pan) {
		if (soundId >= 0 && soundId < 45 && !MathUtil.soundDisabled) {
			int channelId = chooseChannel(soundId);
			MathUtil.log(new StringBuffer().append("channel:").append(channelId).toString());
			if (channelId != -1) {
				// Stopping first is required: for channel 0 it unloads sounds 0–8, so the sound
				// data is set again only after this call.
				stopChannel(channelId);
				// sounds of channel 0 are loaded from memory right before playing
				if (channelId == 0) {
					try {
						Sprite.setSoundData(soundData[soundId], 0, soundId, true);
					} catch (Exception e) {
						MathUtil.log("wrong load sound");
					}
				}

				Sprite.play(channelId, soundId, pan, 100, getSoundPriority(soundId));
				if (channelId != 0) {
					channelSound[channelId] = soundId;
				}

			}
		}
	}

	public static boolean isChannelPlaying(int channelId) {
		boolean playing = false;

		try {
			playing = Sprite.isPlaying(channelId);
		} catch (Exception e) {
		}

		return playing;
	}

	/**
	 * Returns -1 when the target channel is busy with the same ID, or when the new sound's
	 * priority number is greater than or equal to the current one. For example, while sound 9
	 * (priority 3) plays, sound 10 (priority 3) is refused and sound 38 (priority 2) takes channel
	 * 1.
	 */
	static int chooseChannel(int soundId) {
		int channelId = -1;
		if (soundId >= 0 && soundId < 9) {
			channelId = 0;
			if (isChannelPlaying(0)) {
				int i = Sprite.getSourceIndex(0);
				if (soundId == i) {
					MathUtil.log(new StringBuffer().append("same sound is playing now... + sound ID ").append(soundId).toString());
					channelId = -1;
				} else if (getSoundPriority(soundId) >= getSoundPriority(i)) {
					MathUtil.log("low or same priority...");
					channelId = -1;
				}
			}
		} else {
			channelId = 1;
			if (isChannelPlaying(1)) {
				int i = Sprite.getSourceIndex(1);
				if (soundId == i) {
					MathUtil.log(new StringBuffer().append("same sound maybe playing now... + sound ID ").append(soundId).toString());
					channelId = -1;
				} else if (getSoundPriority(soundId) >= getSoundPriority(i)) {
					MathUtil.log("low or same priority...");
					channelId = -1;
				}
			}
		}

		return channelId;
	}

	/**
	 * Stopping channel 0 unloads every sound in the 0–8 group, not just the current one. A failed
	 * unload is logged and the loop continues.
	 */
	static void releaseChannel(int channelId) {
		Sprite.stopChannel(channelId);
		if (channelId == 0) {
			for (int i = 0; i <= 8; ++i) {
				try {
					Sprite.unloadSound(i);
				} catch (Exception e) {
					MathUtil.log("wrong unload sound");
				}
			}
		}

	}

	static void stopChannel(int channelId) {
		releaseChannel(channelId);
	}

	/**
	 * Linear scan where the first match wins. An ID not in the table gets -1.
	 */
	static int getSoundPriority(int soundId) {
		int length = soundPriorities.length;

		for (int i = 0; i < length; ++i) {
			if (soundPriorities[i][0] == soundId) {
				return soundPriorities[i][1];
			}
		}

		return -1;
	}

	/**
	 * A failure part-way through is only logged, so any sounds after it stay unloaded.
	 */
	static void loadSoundSystem() {
		try {
			String packName = "/0";
			MathUtil.initPack(packName);
			Sprite.initSound(45);

			// Only sounds not yet loaded are registered, so a repeated call skips work already
			// done.
			for (int soundId = 9; soundId < 45; ++soundId) {
				if (!Sprite.isSoundLoaded(soundId)) {
					packName = "/2";
					Sprite.loadSoundLazy(packName, soundId);
					Sprite.setMaxDuration(soundId, soundDefaultVolumes[soundId]);
				}
			}

			return;
		} catch (Exception e) {
			MathUtil.log("Exception while loading sound system");
		}
	}

	/**
	 * Must run before playSound uses IDs 0–8, since those plays read soundData.
	 */
	static void loadSoundData() {
		String packName = "/2";
		MathUtil.openPack(packName);

		for (int soundId = 0; soundId <= 8; ++soundId) {
			soundData[soundId - 0] = MathUtil.readPackData(soundId);
		}

		MathUtil.closePack();
	}

	/**
	 * Stops both channels in turn, which also unloads sounds 0–8 through channel 0.
	 */
	static void stopAllChannels() {
		for (int channelId = 0; channelId < 2; ++channelId) {
			stopChannel(channelId);
		}

	}
}
