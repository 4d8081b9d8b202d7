/*
 * Screen margin constants, fixed once at interface initialization from Tuning values and MathUtil
 * pixel conversions.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

interface ScreenMetrics {
    int leftMargin = Tuning.offset105;
    int topMargin = Tuning.offset75;
    int marginLarge = MathUtil.toPixels(MathUtil.toInt(50));
    int marginSmall = MathUtil.toPixels(MathUtil.toInt(25));
    int densityRatio = marginSmall / 144;
}
