package com.solsatra.android.ANMP.GloftCOWB.render;

public class GameException extends Exception
{

    public GameException()
    {
    }

    public GameException(String s)
    {
    }
}
