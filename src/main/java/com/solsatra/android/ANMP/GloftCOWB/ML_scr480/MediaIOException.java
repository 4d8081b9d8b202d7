/*
 * IOException subtype whose String constructor passes its message to IOException.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.IOException;

public class MediaIOException extends IOException
{

    public MediaIOException()
    {
    }

    public MediaIOException(String s)
    {
        super(s);
    }
}
