package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

/**
 * The base interface for all controls.
 */
public interface Control {
}
