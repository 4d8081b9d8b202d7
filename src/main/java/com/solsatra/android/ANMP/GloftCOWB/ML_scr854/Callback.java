package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/** Marker interface without members. */
public interface Callback
{
}
