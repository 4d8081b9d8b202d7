/*
 * Screen positions derived from the screen size in Constants and ScreenConstants.boxWidth.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface PositionConstants
{
    public static final int centerX = Constants.screenWidth - (ScreenConstants.boxWidth >> 1);
    /**
     * Subtraction binds before the shift, so with boxWidth 100 this is 50 >> 1 = 25.
     */
    public static final int halfGap = Constants.screenWidth - PositionConstants.centerX >> 1;
    public static final int footerY = Constants.screenHeight - 40;
    public static final int footerHighY = Constants.screenHeight - 50;

}
