/*
 * Marker interface with no members; implementing it requires no methods.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public interface Entity
{

}
