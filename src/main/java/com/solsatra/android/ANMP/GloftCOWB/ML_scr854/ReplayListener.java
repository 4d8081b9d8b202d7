/*
 * Completion callback for one MediaSound: it sets the sound's playerState to 300 and rewinds the
 * finished player so it can start again.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.media.MediaPlayer;

class ReplayListener implements MediaPlayer.OnCompletionListener {

    final MediaSound sound;

    ReplayListener(MediaSound sound) {
        this.sound = sound;
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        sound.playerState = 300;
        // Rewinding is skipped when the callback gets no player object.
        if (mediaplayer != null) {
            mediaplayer.seekTo(0);
        }
    }
}
