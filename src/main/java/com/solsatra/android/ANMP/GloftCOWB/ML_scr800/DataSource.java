package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * A Service that also exposes a count of slots and a read for each slot by index.
 */
public interface DataSource extends Service {

	public int getCount();

	public int readSlot(int index);
}
