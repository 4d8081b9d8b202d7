/*
 * Callback interface reporting a value change through three int arguments.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface ValueListener
    extends BaseListener
{

    public abstract void onValueChanged(int i, int j, int k);
}
