package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.media.MediaPlayer;

/**
 * The completion listener of a player rebuilt after release: a finished sound goes back to the
 * prefetched state (300) and is rewound.
 */
class RewindOnCompletionB implements MediaPlayer.OnCompletionListener {

	final AssetLoader loader;

	RewindOnCompletionB(AssetLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		loader.playState = 300;
		if (mediaplayer != null) {
			mediaplayer.seekTo(0);
		}
	}
}
