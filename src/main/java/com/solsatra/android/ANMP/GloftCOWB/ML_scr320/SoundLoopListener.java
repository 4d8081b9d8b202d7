/*
 * Same completion handling as the music listener: sets the given Music's state to 300 and seeks a
 * non-null player to zero.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.media.MediaPlayer;

class SoundLoopListener implements MediaPlayer.OnCompletionListener {
	final Music sound;

	SoundLoopListener(Music sound) {
		this.sound = sound;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sound.state = 300;

		if (mp != null) {
			mp.seekTo(0);
		}
	}

}
