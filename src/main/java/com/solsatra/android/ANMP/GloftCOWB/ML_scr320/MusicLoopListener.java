/*
 * When playback completes, sets the given Music object's state to 300 and rewinds a non-null
 * player to the start.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.media.MediaPlayer;

/**
 * Rewinds the music when it completes.
 */
class MusicLoopListener implements MediaPlayer.OnCompletionListener {
	final Music music;

	MusicLoopListener(Music music) {
		this.music = music;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		music.state = 300;

		if (mp != null) {
			mp.seekTo(0);
		}
	}

}
