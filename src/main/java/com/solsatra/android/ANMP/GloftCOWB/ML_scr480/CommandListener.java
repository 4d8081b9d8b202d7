/*
 * Receives an option item chosen on a given screen.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface CommandListener
{
	public abstract void onCommand(OptionItem item, Screen screen);
}
