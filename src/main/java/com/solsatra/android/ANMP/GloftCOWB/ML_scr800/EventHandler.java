/*
 * Callback that receives a PriorityLabel id and a GameScreen in one onEvent call.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public interface EventHandler {

	public void onEvent(PriorityLabel id, GameScreen view);
}
