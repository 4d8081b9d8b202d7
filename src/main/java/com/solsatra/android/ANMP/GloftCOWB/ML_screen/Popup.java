package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

public class Popup extends GameException
{

	public Popup(String msg)
    {
    }

    public Popup()
    {
    }
}
