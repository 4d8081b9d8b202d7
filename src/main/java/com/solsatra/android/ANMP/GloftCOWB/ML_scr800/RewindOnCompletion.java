package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.media.MediaPlayer;

/**
 * A finished sound goes back to the prefetched state (300) and is rewound.
 */
class RewindOnCompletion implements MediaPlayer.OnCompletionListener {

	final AssetLoader loader;

	RewindOnCompletion(AssetLoader loader) {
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
