package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class GameException extends Exception
{

    public GameException()
    {
    }

    public GameException(String s)
    {
        super(s);
    }
}
