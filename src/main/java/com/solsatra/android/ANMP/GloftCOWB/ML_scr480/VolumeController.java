/*
 * Maps a 0..100 level to and from stream 3 (AudioManager's music stream). Setting a level moves
 * the stream volume one unit at a time towards the target.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.media.AudioManager;

final class VolumeController
    implements VolumeControl
{

    public VolumeController(Object obj)
    {
        audioManager = (AudioManager)obj;
    }

    @Override
    public int setLevel(int i)
    {
        int j = Math.min(100, Math.max(0, i));
        int k = getCurrentVolume();
        // Turns the percentage into stream units, rounding down: with a maximum of 15, level 50
        // gives 7.
        int l = j * audioManager.getStreamMaxVolume(3) / 100;
        if(l < k)
        {
            do
            {
                if(l >= k)
                    break;
                audioManager.adjustStreamVolume(3, -1, 0);
                // If a step leaves the volume unchanged, the loop ends, so a volume that cannot
                // move does not loop forever.
                if(k == getCurrentVolume())
                    break;
                k = getCurrentVolume();
            } while(true);
        } else
        if(l > k)
        {
            do
            {
                if(l <= k)
                    break;
                audioManager.adjustStreamVolume(3, 1, 0);
                if(k == getCurrentVolume())
                    break;
                k = getCurrentVolume();
            } while(true);
        }
        // Reports the level actually reached rather than the one requested: 7 of 15 gives 46.
        int i1 = k * 100 / audioManager.getStreamMaxVolume(3);
        return Math.min(100, Math.max(0, i1));
    }

    @Override
    public int getLevel()
    {
        return audioManager.getStreamVolume(3) * 100 / audioManager.getStreamMaxVolume(3);
    }

    public int getCurrentVolume()
    {
        return audioManager.getStreamVolume(3);
    }

    AudioManager audioManager;
}
