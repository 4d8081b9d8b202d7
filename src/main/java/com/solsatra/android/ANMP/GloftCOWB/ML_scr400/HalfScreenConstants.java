/*
 * Half sizes: halfUnit and halfUnitY are both Constants.unit shifted right by one.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface HalfScreenConstants {
    int halfUnit = Constants.unit >> 1;
    int halfUnitY = Constants.unit >> 1;
    int halfSize = HalfConstants.halfSize;
}
