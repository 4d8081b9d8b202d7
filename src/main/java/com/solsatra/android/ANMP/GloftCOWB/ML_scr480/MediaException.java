/*
 * Checked exception for media errors; each message begins with "MediaException", and a given
 * detail follows after one space.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class MediaException extends Exception
{

    public MediaException()
    {
        super("MediaException");
    }

    public MediaException(String s)
    {
        super((new StringBuilder()).append("MediaException ").append(s).toString());
    }
}
