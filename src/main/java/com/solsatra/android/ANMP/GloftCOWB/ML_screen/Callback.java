package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

/** Marker interface without members. */
public interface Callback
{
}
