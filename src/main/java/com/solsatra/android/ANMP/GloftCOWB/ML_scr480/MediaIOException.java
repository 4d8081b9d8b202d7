package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.IOException;

public class MediaIOException extends IOException
{

    public MediaIOException()
    {
    }

    /**
     * The message is dropped, so getMessage() returns null.
     */
    public MediaIOException(String s)
    {
    }
}
