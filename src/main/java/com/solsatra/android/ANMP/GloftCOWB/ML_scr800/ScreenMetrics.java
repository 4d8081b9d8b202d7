/*
 * Holds screen keys and margins from Constants and MathUtil; density comes from contentWidth by
 * integer division by 144.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

interface ScreenMetrics {
   int widthKey = Constants.screenWidth;
   int heightKey = Constants.screenHeight;
   int leftMargin = MathUtil.fromFixed(MathUtil.toFixed(50));
   int contentWidth = MathUtil.fromFixed(MathUtil.toFixed(25));
   int density = ScreenMetrics.contentWidth / 144;
}
