/*
 * Declares no members, so implementing it adds no methods or constants.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public interface EmptyMarker {
}
