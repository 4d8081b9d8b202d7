package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

public class Dialog  extends GameException
{
	public Dialog(String msg)
    {
    }

    public Dialog()
    {
    }


}
