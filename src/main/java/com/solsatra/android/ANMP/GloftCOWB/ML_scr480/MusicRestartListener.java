/*
 * MediaPlayer completion callback: when playback finishes, it sets the owning Bootstrap's state to
 * 300 and seeks a non-null player back to the start.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.media.MediaPlayer;

class MusicRestartListener implements MediaPlayer.OnCompletionListener {
    final Bootstrap owner;

    MusicRestartListener(Bootstrap audioPlayer) {
        owner = audioPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        owner.state = 300;
        if (player != null) {
            player.seekTo(0);
        }
    }
}
