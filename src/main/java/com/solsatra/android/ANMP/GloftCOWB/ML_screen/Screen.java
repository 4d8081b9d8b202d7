package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

public class Screen extends GameException
{
	public Screen(String msg)
    {
    }

    public Screen()
    {
    }
}
