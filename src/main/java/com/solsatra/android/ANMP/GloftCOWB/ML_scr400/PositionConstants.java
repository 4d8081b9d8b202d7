package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface PositionConstants
{
    /**
     * Right edge minus half a box: the x of a box that is half off the right edge.
     */
    public static final int centerX = Dimensions.screenWidth - (ScreenConstants.boxWidth >> 1);
    /**
     * Because >> binds more loosely than -, this is (screenWidth - centerX) / 2, i.e. a quarter of
     * boxWidth.
     */
    public static final int halfGap = Dimensions.screenWidth - PositionConstants.centerX >> 1;
    public static final int footerY = Dimensions.screenHeight - 40;
    public static final int footerHighY = Dimensions.screenHeight - 50;

}
