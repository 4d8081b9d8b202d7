/*
 * Callback that receives the chosen menu Option and its screen.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public interface MenuListener {
	public void onMenuItemSelected(Option item, BaseCanvas screen);
}
