package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.media.MediaPlayer;

class MusicRepeatListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer owner;

    MusicRepeatListener(AudioPlayer audioPlayer) {
        owner = audioPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        owner.pendingDelay = 300;
        if (player != null) {
            player.seekTo(0);
        }
    }
}
