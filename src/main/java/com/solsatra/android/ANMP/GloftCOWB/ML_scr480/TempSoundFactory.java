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
     * The temp name joins the stream's hash code and a count of the files made, so each stream
     * gets a file of its own.
     */
    public static MediaPlayerControl createTempSound(InputStream stream, String type)
        throws MediaException
    {
        int hashCode = stream.hashCode();
        String tempFileName = new String("SndDmp" + hashCode + "_" + (tempFileCount++) + ".tmp");
        Bootstrap player = new Bootstrap(tempFileName,stream);
        return player;
    }

    static int tempFileCount = 0;

}
