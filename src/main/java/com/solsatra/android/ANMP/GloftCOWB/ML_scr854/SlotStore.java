/*
 * Adds per-slot integer values and a slot count to Renderable.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public interface SlotStore extends Renderable {
	int getSlotValue(int slot);
	int getCount();
}
