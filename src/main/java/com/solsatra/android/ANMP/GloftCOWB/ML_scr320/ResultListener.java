/*
 * Callback that receives the selected Command together with the Screen it was chosen on.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public interface ResultListener {
    public void onSelect(Command item, Screen screen);
}
