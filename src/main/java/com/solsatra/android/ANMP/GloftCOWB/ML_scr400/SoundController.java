/*
 * Plays sound effects on two channels, picking the channel by sound id and replacing a busy
 * channel's sound only when the new one has a strictly smaller priority value. Ids 0 to 8 share
 * channel 0 and are loaded into Sprite from soundData each time they play, so loadSoundData has to
 * fill soundData first. Ids 9 to 44 use channel 1 and are loaded once by initSounds. Releasing
 * channel 0 also calls Sprite.unloadSound for 0 to 8.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class SoundController
{
    /**
     * Pairs of sound id and priority value, searched in order by getPriority; a smaller value wins
     * a busy channel. Ids 12 and 13 appear twice, so only their first entries (2 and 5) count, and
     * id 37 is absent.
     */
    private static byte PRIORITY_TABLE[][] = {
        {
            0, 1
        }, {
            1, 1
        }, {
            2, 1
        }, {
            5, 1
        }, {
            3, 1
        }, {
            4, 1
        }, {
            6, 1
        }, {
            7, 1
        }, {
            8, 1
        }, {
            13, 5
        }, {
            12, 2
        }, {
            12, 2
        }, {
            13, 2
        }, {
            9, 3
        }, {
            10, 3
        }, {
            11, 3
        }, {
            35, 2
        }, {
            36, 2
        }, {
            42, 4
        }, {
            39, 3
        }, {
            40, 3
        }, {
            41, 3
        }, {
            14, 4
        }, {
            15, 4
        }, {
            44, 3
        }, {
            16, 4
        }, {
            17, 4
        }, {
            18, 4
        }, {
            19, 4
        }, {
            20, 4
        }, {
            21, 4
        }, {
            22, 4
        }, {
            23, 5
        }, {
            24, 3
        }, {
            25, 3
        }, {
            27, 4
        }, {
            26, 5
        }, {
            30, 3
        }, {
            31, 2
        }, {
            32, 2
        }, {
            33, 3
        }, {
            34, 3
        }, {
            28, 3
        }, {
            29, 3
        }, {
            38, 5
        }, {
            43, 3
        }
    };
    /**
     * Sizes indexed by sound id, 45 entries for ids 0 to 44; initSounds reads only entries 9 to
     * 44.
     */
    private static int SOUND_SIZES[] = {
        4359, 6452, 42792, 53509, 42292, 42011, 41995, 41792, 30778, 510, 640, 640, 510, 70, 130, 260, 
        570, 320, 320, 320, 380, 510, 380, 130, 380, 320, 760, 380, 760, 510, 
        640, 260, 450, 510, 450, 450, 450, 190, 950, 450, 640, 260, 120, 120, 
        500
    };
    /**
     * Raw bytes for ids 0 to 8, filled by loadSoundData and handed to Sprite each time such a
     * sound plays on channel 0.
     */
    private static byte soundData[][] = new byte[9][];
    /**
     * Last id started per channel; playSound writes only index 1.
     */
    private static int channelSounds[] = new int[2];

    public SoundController()
    {
    }
     //Plays a sound if found a free channel or found sound with lower priority
    static void playSound(int soundId, int loop)
    {
        // Ids outside 0 to 44 are ignored, and nothing plays while GameScreen.inBackground is true.
        if(soundId >= 0 && soundId < 45 && !GameScreen.inBackground)
        {
            // Stays -1, so nothing plays, when the same id is already on the channel or the new
            // sound does not outrank it.
            int channel = -1;
            // Ids 0 to 8 go to channel 0; 9 to 44 go to channel 1.
            if(soundId >= 0 && soundId < 9)
            {
                if(isChannelBusy(0))
                {
                    int current = Sprite.currentSound(0);
                    // Ids 0 to 8 all have priority 1, so while one of them plays, channel 0 never
                    // yields to another.
                    if(soundId == current)
                        GameScreen.logDebug("same sound is playing now... + sound ID " + soundId);
                    else
                    if(getPriority(soundId) >= getPriority(current))
                        GameScreen.logDebug("low or same priority...");
                    else
                        channel = 0;
                } else
                {
                    channel = 0;
                }
            } else
            if(isChannelBusy(1))
            {
                int current = Sprite.currentSound(1);
                // Example: with id 9 (priority 3) playing, id 14 (priority 4) is refused because 4
                // >= 3, and id 12 (priority 2) takes the channel.
                if(soundId == current)
                    GameScreen.logDebug("same sound maybe playing now... + sound ID " + soundId);
                else
                if(getPriority(soundId) >= getPriority(current))
                    GameScreen.logDebug("low or same priority...");
                else
                    channel = 1;
            } else
            {
                channel = 1;
            }
            GameScreen.logDebug("channel:" + channel);
            if(channel != -1)
            {
                // For channel 0 this also unloads 0 to 8 before the new sound is loaded below.
                releaseChannel(channel);
                if(channel == 0)
                    try
                    {
                        // Only channel-0 sounds load here; a failed load is only logged and
                        // startSound still runs.
                        Sprite.loadSound(soundData[soundId], 0, soundId, true);
                    }
                    catch(Exception exception)
                    {
                        GameScreen.logDebug("wrong load sound");
                    }
                // Passes the table priority, or -1 for an unlisted id.
                Sprite.startSound(channel, soundId, loop, 100, getPriority(soundId));
                if(channel != 0)
                    channelSounds[channel] = soundId;
            }
        }
    }
    //Returns true if channel busy
    private static boolean isChannelBusy(int channel)
    {
        // Any exception counts as not busy, so playSound then takes the channel.
        try
        {
            return Sprite.isBusy(channel);
        }
        catch(Exception exception) { }
        return false;
    }
    //Releases certain channel
    static void releaseChannel(int channel)
    {
        Sprite.releaseChannel(channel);
        // A failed unload is logged and the loop moves on to the next one.
        if(channel == 0)
        {
            int bank = 0;
            while(bank <= 8)
            {
                try
                {
                    Sprite.unloadSound(bank);
                }
                catch(Exception exception)
                {
                    GameScreen.logDebug("wrong unload sound");
                }
                bank++;
            }
        }
    }
    //Returns sound priority or -1 if not found in array
    private static int getPriority(int soundId)
    {
        // The first matching row wins; -1 for an unlisted id outranks every listed priority.
        int count = PRIORITY_TABLE.length;
        for(int idx = 0; idx < count; idx++)
            if(PRIORITY_TABLE[idx][0] == soundId)
                return PRIORITY_TABLE[idx][1];
        return -1;
    }
    //Initialize sounds
    static void initSounds()
    {
        // One exception stops all remaining loads and is logged once.
        try
        {
            GameScreen.loadMimePack("/0");
            Sprite.initChannels(45);
            int soundId = 9;
            while(soundId < 45)
            {
                // Ids already loaded are skipped, so calling this again reloads nothing.
                if(!Sprite.isLoaded(soundId))
                {
                    Sprite.loadSound("/2", soundId);
                    Sprite.setSoundSize(soundId, SOUND_SIZES[soundId]);
                }
                soundId++;
            }
        }
        catch(Exception exception)
        {
            GameScreen.logDebug("Exception while loading sound system");
        }
    }
    //Load all sound data into data array
    static void loadSoundData()
    {
        // Streams are released only after all nine arrays are read.
        GameScreen.loadPack("/2");
        for(int i = 0; i <= 8; i++)
            soundData[i] = GameScreen.loadBytes(i);

        GameScreen.releasePackStreams();
    }
    //ReleaseChannel all channels
    static void releaseAllChannels()
    {
        for(int i = 0; i < 2; i++)
            releaseChannel(i);

    }
}
