/*
 * Plays game sounds over two SoundManager channels. Ids 0 to 8 go to channel 0; loadSoundData
 * reads their bytes into soundData, and playSound loads them onto the channel again on every play,
 * after stopChannel has unloaded all nine. Every other id up to 67 goes to channel 1 and is
 * prepared once by initSounds. Before playing, pickChannel refuses a busy channel when the same id
 * is on it or the new sound's priority number is not lower than the current one's.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class SoundPlayer
{
	/**
	 * Filled by loadSoundData, which must run before sounds 0 to 8 can be loaded in playSound.
	 */
	static byte[][] soundData = new byte[9][];
/**
 * Sound id and its priority
 */
    static final byte[][] soundInfo =
    {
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
            41, 4
        }, {
            38, 3
        }, {
            39, 3
        }, {
            40, 3
        }, {
            14, 4
        }, {
            15, 4
        }, {
            43, 3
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
            37, 5
        }, {
            42, 3
        }
    };

    /**
     * Indexed directly by sound id in initSounds, which reads the entries from 9 up.
     */
    static final int[] soundDelays =
    {
        4359, 6452, 42792, 53509, 42292, 42011, 41995, 41792, 30778, 510, 640, 640, 510, 70, 
        130, 260, 570, 320, 320, 320, 380, 510, 380, 130, 
        380, 320, 760, 380, 760, 510, 640, 260, 450, 510, 
        450, 450, 450, 190, 950, 450, 640, 260, 120, 120, 
        500
    };
/**
 * Sound last started on each of the two channels;
 * channel 0 plays sounds 0-8, channel 1 the rest
 */
    static int[] channelSound = new int[2];



    static void playSound(int sound, int channel)
    {
        // Ids outside 0..67, and any call while sound is disabled, are ignored.
        if (sound >= 0 && sound < 68 && !MathUtil.soundDisabled)
        {
            int t_channel = pickChannel(sound);
            MathUtil.log((new StringBuffer()).append("channel:").append(t_channel).toString());
            if (t_channel != -1)
            {
                // The channel is stopped first; for channel 0 that also unloads sounds 0 to 8, so
                // the requested one is loaded again just below.
                stopChannel(t_channel);
                if (t_channel == 0)
                {
                    try
                    {
                        SoundManager.loadSound(soundData[sound], 0, sound, true);
                    }
                    catch (Exception localException2)
                    {
                        MathUtil.log("wrong load sound");
                    }
                }
                // The channel argument is passed through as the third parameter of
                // SoundManager.play; t_channel is the channel actually used.
                SoundManager.play(t_channel, sound, channel, 100, priority(sound));
                // Only channel 1 records its sound in channelSound.
                if (t_channel != 0)
                    channelSound[t_channel] = sound;
            }
        }
    }

    public static boolean isChannelBusy(int i)
    {
        // Any exception from the query counts as idle.
        boolean flag = false;
        try
        {
            flag = SoundManager.isPlaying(i);
        }
        catch (Exception localException)
        {
        }
        return flag;
    }

    static int pickChannel(int sound)
    {
        // Returns 0 or 1, or -1 to skip the sound. Lower priority numbers win: with sound 9
        // (priority 3) on channel 1, sound 35 (priority 2) takes over, while sound 10 is refused
        // because 3 >= 3. An id with no soundInfo row gets -1 and so takes over from any sound
        // that has a row.
        int i;
        if (sound >= 0 && sound < 9)
        {
            i = 0;
            if(isChannelBusy(i))
            {
	            int now_sound = SoundManager.getCurrentSound(i);
	            if(sound==now_sound)
	            {
	                MathUtil.log((new StringBuffer()).append("same sound is playing now... + sound ID ").append(sound).toString());
	                i = -1;
	            }
	            else if(priority(sound)>=priority(now_sound))
	            {
	                MathUtil.log("low or same priority...");
	                i = -1;
	            }
            }
        }
        else
        {
            i = 1;
            if(isChannelBusy(i))
            {
	            int now_sound = SoundManager.getCurrentSound(i);
	            if(sound==now_sound)
	            {
	                MathUtil.log((new StringBuffer()).append("same sound maybe playing now... + sound ID ").append(sound).toString());
	                i = -1;
	            }
	            else if(priority(sound)>=priority(now_sound))
	            {
	                MathUtil.log("low or same priority...");
	               i = -1;
	            }
            }
        }
        return i;
    }

    static void unloadChannel(int channel)
    {
    	SoundManager.cancelTrack(channel);
        // Only channel 0 unloads its sound data, and each failed unload is logged and skipped.
        if (channel == 0)
            for (int i = 0; i <= 8; i++)
            {
                try
                {
                    SoundManager.unloadSound(i);
                }
                catch (Exception localException)
                {
                    MathUtil.log("wrong unload sound");
                }
            }
    }

    static void stopChannel(int channel)
    {
       unloadChannel(channel);
    }

    static int priority(int sound)
    {
        // Linear search of soundInfo where the first row wins: sound 13, listed as {13, 5} before
        // {13, 2}, gets 5, and an id with no row gets -1.
        int ret = -1;
        int j = soundInfo.length;
        for (int i = 0; i < j; i++)
            if ((int)soundInfo[i][0] == sound)
            {
                ret = soundInfo[i][1];
                break;
            }
        return ret;
    }

    static void initSounds()
    {
        try
        {
            MathUtil.loadPack("/0");
            // The player count matches the 0..67 range that playSound accepts.
            SoundManager.initPlayers(68);
            // Only ids 9 and up are prepared here; ids 0 to 8 are loaded on each play from
            // soundData.
            for(int c = 9; c < 68; c++)
                if(!SoundManager.isLoaded(c))
                {
                    SoundManager.playSound("/2", c);
                    // soundDelays has 45 entries, so ids 9 to 44 get a playback time and 45 to 67
                    // get none set.
                    if (c < soundDelays.length)
                        SoundManager.setPlaybackTime(c, soundDelays[c]);
                }
        }
        catch(Exception e)
        {

            MathUtil.log("Exception while loading sound system");
        }
    }

    static void loadSoundData()
    {
        // Reads chunks 0 to 8 of pack "/2" into soundData and closes the pack after the loop.
        MathUtil.openPack("/2");
        for(int c = 0; c <= 8; c++)
        	soundData[c-0] = MathUtil.loadChunk(c);

        MathUtil.closePack();
    }

    static void resetChannels()
    {
        // Stops both channels, which also unloads sounds 0 to 8.
        for(int c = 0; c < 2; c++)
        	stopChannel(c);

    }



}
