/*
 * Exposes a count and integer values read by slot number.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface DataStore extends EventListener
{

	public abstract int getSlotValue(int slot);
	public abstract int getCount();
}
