/*
 * A GameException subtype whose constructors both drop any message, so none is stored.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class Screen extends GameException
{
	public Screen(String msg)
    {
    }

    public Screen()
    {
    }
}
