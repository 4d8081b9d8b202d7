/*
 * Marker interface with no methods; getService returns this type and VolumeControl extends it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public interface Service {

}
