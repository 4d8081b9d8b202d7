package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.InputStream;

public final class TempSoundFactory
{

    public TempSoundFactory()
    {
    }

    public static MediaPlayerControl lookup(String s)
    {
        return null;
    }

    /**
     * The temp name depends only on the stream's hash code, so two streams with equal hashes share
     * one file name.
     */
    public static MediaPlayerControl createTempSound(InputStream stream, String type)
        throws MediaException
    {
        int hashCode = stream.hashCode();
        String tempFileName = new String("SndDmp" + hashCode + ".tmp");
        Bootstrap player = new Bootstrap(tempFileName,stream);
        String message = "created temp file '" + tempFileName + "' for sound";
        return player;
    }

    static int tempFileCount = 0;

}
