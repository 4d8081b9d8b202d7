package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * The base interface for all controls.
 */
public interface Control {
}
