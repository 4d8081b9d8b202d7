/*
 * Declares no methods or constants, so implementing it adds only this type to a class.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface Tagged {
}
