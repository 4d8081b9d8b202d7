package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Shifting right by one halves the value and rounds down, so odd units lose their half.
 */
interface HalfScreenConstants {
    int halfUnit = Dimensions.unitX >> 1;
    int halfUnitY = Dimensions.unitY >> 1;
}
