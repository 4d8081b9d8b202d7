package com.solsatra.android.ANMP.GloftCOWB.render;

public class ResourceException extends GameException
{

    public ResourceException()
    {
    }

    public ResourceException(String s)
    {
    }
}
