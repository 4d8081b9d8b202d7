/*
 * A GameException subtype with two constructors, one taking a message string and one taking no
 * arguments.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class Popup extends GameException
{

	public Popup(String msg)
    {
    }

    public Popup()
    {
    }
}
