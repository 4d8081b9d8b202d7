/*
 * GameException subtype whose two constructors both run GameException's no-argument constructor.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class ResourceNotFoundException extends GameException
{

    public ResourceNotFoundException()
    {
    }

    public ResourceNotFoundException(String s)
    {
    }
}
