/*
 * Exception type for resource failures, a subtype of GameException.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class ResourceException extends GameException
{

    public ResourceException()
    {
    }

    public ResourceException(String s)
    {
    }
}
