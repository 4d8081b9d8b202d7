package com.solsatra.android.ANMP.GloftCOWB.render;

public class ActionException extends Exception
{

    public ActionException()
    {
    }
}
