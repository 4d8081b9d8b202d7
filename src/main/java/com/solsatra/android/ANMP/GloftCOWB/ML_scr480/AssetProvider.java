/*
 * Contract that maps a resource name to a BaseListener opened for it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface AssetProvider
{

    BaseListener openResource(String name);
}
