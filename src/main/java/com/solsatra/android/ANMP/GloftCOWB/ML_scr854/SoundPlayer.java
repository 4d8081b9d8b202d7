/*
 * Plays music and sound effects on two channels: channel 0 takes music ids 0 to 8 and channel 1
 * takes every other id. playSound asks canPlay for a channel and stops that channel. For music it
 * then reloads the track bytes, and it queues the sound with its priority from soundTable.
 * loadSounds registers effect ids 9 to 67 and their lengths up front. loadSoundData must fill
 * soundData before any music plays, because playSound reads those entries. Stopping the music
 * channel also releases music sounds 0 to 8.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class SoundPlayer
{
    /**
     * Raw bytes of music ids 0 to 8, indexed by id and filled by loadSoundData.
     */
    static byte[][] soundData = new byte[9][];
    public final static int SND_CHANNEL_PLAYINGMUSIC = 0;
    public final static int SND_CHANNEL_SOUNDEFFECT = 1;
    /**
     * Exclusive upper bound of the ids playSound accepts, and the slot count passed to
     * Sprite.init.
     */
    public final static int SND_STARTLIST_MAX = 69;
    /** Pairs of {sound id, priority}. */
    final static byte[][] soundTable =
    {
        {0, 1},
        {1, 1},
        {2, 1},
        {5, 1},
        {3, 1},
        {4, 1},
        {6, 1},
        {7, 1},
        {8, 1},
        {13, 5},
        {12, 2},
        {12, 2},
        {13, 2},
        {9, 3},
        {10, 3},
        {11, 3},
        {35, 2},
        {36, 2},
        {42, 4},
        {39, 3},
        {40, 3},
        {41, 3},
        {14, 4},
        {15, 4},
        {44, 3},
        {16, 4},
        {17, 4},
        {18, 4},
        {19, 4},
        {20, 4},
        {21, 4},
        {22, 4},
        {23, 5},
        {24, 3},
        {25, 3},
        {27, 4},
        {26, 5},
        {30, 3},
        {31, 2},
        {32, 2},
        {33, 3},
        {34, 3},
        {28, 3},
        {29, 3},
        {38, 5},
        {43, 3},
    };
    /**
     * Lengths indexed by sound id. With 45 entries, only ids below 45 get a length set in
     * loadSounds.
     */
    final static int[] soundLengths =
    {
        4359,
        6452,
        42792,
        53509,
        42292,
        42011,
        41995,
        41792,
        30778,
        510,
        640,
        640,
        510,
        70,
        130,
        260,
        570,
        320,
        320,
        320,
        380,
        510,
        380,
        130,
        380,
        320,
        760,
        380,
        760,
        510,
        640,
        260,
        450,
        510,
        450,
        450,
        450,
        190,
        950,
        450,
        640,
        260,
        120,
        120,
        500,
    };
    /**
     * Last effect id started on a channel; playSound writes only the effect slot, never the music
     * slot.
     */
    static int[] playingChannels;

    static
    {
        SoundPlayer.playingChannels = new int[2];
    }

    static void playSound(int id, int loop)
    {
        if(id >= 0 && id < SoundPlayer.SND_STARTLIST_MAX)
        {
            if(MathUtil.soundDisabled)
            {
                return;
            }
            // -1 means the channel is busy with a sound this id may not replace, so nothing is
            // stopped or queued.
            final int n = canPlay(id);
            MathUtil.log(new StringBuffer().append("channel:").append(n).toString());
            if(n != -1)
            {
                // Stopping the music channel releases sounds 0 to 8, so the chosen track has to be
                // loaded again from soundData right after.
                stopChannel(n);
                if(n == SoundPlayer.SND_CHANNEL_PLAYINGMUSIC)
                {
                    try
                    {
                        Sprite.loadSoundData(SoundPlayer.soundData[id], 0, id, true);
                    }
                    catch(Exception ex)
                    {
                        MathUtil.log("wrong load sound");
                    }
                }
                Sprite.queueSpecialCommand(n, id, loop, 100, getSoundPriority(id));
                if(n != SoundPlayer.SND_CHANNEL_PLAYINGMUSIC)
                {
                    SoundPlayer.playingChannels[n] = id;
                }
            }
        }
    }

    public static boolean isSoundPlaying(int c)
    {
        boolean playing;
        try
        {
            playing = Sprite.isPlaying(c);
        }
        catch(Exception e)
        {
            new StringBuffer().append("ERR CHECK PLAY ").append(e).toString();
            // A failed query counts as not playing, so canPlay then hands out the channel.
            playing = false;
        }
        return playing;
    }

    /** Returns the channel to play the sound on, or -1 if it may not be played now. */
    static int canPlay(int id)
    {
        int canPlay;
        if(id >= 0 && id < 0x9) // is music
        {
            canPlay = 0;
            // Every music id has priority 1 in soundTable, so 1 >= 1 holds and no music id can
            // replace music that is still playing.
            if(isSoundPlaying(SND_CHANNEL_PLAYINGMUSIC))
            {
                final int currentSongPlaying = Sprite.getSoundOf(SND_CHANNEL_PLAYINGMUSIC);
                if(id == currentSongPlaying)
                {
                    canPlay = -1;
                    new StringBuffer().append("same sound is playing now... + sound ID ").append(id).toString();
                }
                else if(getSoundPriority(id) >= getSoundPriority(currentSongPlaying))
                {
                    canPlay = -1;
                }
            }
        }
        else // sound effect channel
        {
            canPlay = 1;
            // A busy effect channel is taken only by a strictly lower priority number. For
            // example, over id 9 (priority 3), id 31 (priority 2) plays, but id 14 (priority 4) or
            // id 9 itself gets -1.
            if(isSoundPlaying(SND_CHANNEL_SOUNDEFFECT))
            {
                final int currentSongPlaying = Sprite.getSoundOf(SND_CHANNEL_SOUNDEFFECT);
                if(id == currentSongPlaying)
                {
                    canPlay = -1;
                }
                else if(getSoundPriority(id) >= getSoundPriority(currentSongPlaying))
                {
                    canPlay = -1;
                }
            }
        }
        return canPlay;
    }

    static void unloadSound(int atIndex)
    {
        // Playback stops before any sound data is released.
        Sprite.stopLayer(atIndex);
        if(atIndex == SND_CHANNEL_PLAYINGMUSIC) // the music channel frees the music sounds 0 to 8
        {
            for(int i = 0; i <= 8; ++i)
            {
                // Each release has its own try, so one failure does not skip the remaining ids.
                try
                {
                    Sprite.releaseSound(i);
                }
                catch(Exception ex)
                {
                    MathUtil.log("wrong unload sound");
                }
            }
        }
    }

    static void stopChannel(int i)
    {
        unloadSound(i);
    }

    static int getSoundPriority(int id)
    {
        int priority2 = -1;
        // The first matching row wins, so id 13 yields 5 rather than its later 2. An id missing
        // from the table yields -1.
        for(int i = 0, length = SoundPlayer.soundTable.length; i < length; ++i)
        {
            if(SoundPlayer.soundTable[i][0] == id)
            {
                priority2 = SoundPlayer.soundTable[i][1];
                break;
            }
        }
        return priority2;
    }

    static void loadSounds()
    {
        try
        {
            // The first exception ends the remaining loads and is only logged.
            MathUtil.selectPack("/0");
            Sprite.init(SND_STARTLIST_MAX);
            for(int i = 9; i < 68; ++i)
            {
                new StringBuffer().append("Loading sound: 0").append(i).toString();
                // Ids already registered are skipped, so calling this again does not load them
                // twice.
                if(!Sprite.hasSound(i))
                {
                    Sprite.loadNamedSoundDefault("/2", i);
                    if(i < SoundPlayer.soundLengths.length)
                    {
                        Sprite.setSoundLength(i, SoundPlayer.soundLengths[i]);
                    }
                }
            }
        }
        catch(Exception ex2)
        {
            MathUtil.log(new StringBuffer().append("Exception while loading sound system").append(ex2).toString());
        }
    }

    static void loadSoundData()
    {
        // Entries 0 to 8 of pack "/2" become soundData, and the pack is closed afterwards.
        MathUtil.openPack("/2");
        for(int i = 0; i <= 8; ++i)
        {
            SoundPlayer.soundData[i - 0] = MathUtil.loadData(i);
        }
        MathUtil.closePack();
    }

    static void unloadAll()
    {
        // Stops both channels; channel 0 also frees music sounds 0 to 8.
        for(int i = 0; i < 2; ++i)
        {
            stopChannel(i);
        }
    }

}
