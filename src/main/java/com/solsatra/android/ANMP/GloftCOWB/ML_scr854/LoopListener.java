/*
 * Completion callback for one MediaSound: when its player finishes, it sets that sound's
 * playerState to 300 and rewinds the player to the start.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.media.MediaPlayer;

class LoopListener implements MediaPlayer.OnCompletionListener {

    final MediaSound sound;

    LoopListener(MediaSound sound) {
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
