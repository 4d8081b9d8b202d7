package com.solsatra.android.ANMP.GloftCOWB.render;

public class ResourceNotFoundException extends GameException
{

    public ResourceNotFoundException()
    {
    }

    /**
     * The message is dropped and never stored.
     */
    public ResourceNotFoundException(String s)
    {
    }
}
