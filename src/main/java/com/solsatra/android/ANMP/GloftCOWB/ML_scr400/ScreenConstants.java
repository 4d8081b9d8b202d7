package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * unit is a fixed 13, set through a method rather than the screen size.
 */
interface ScreenConstants {
    int unit = initUnit();
    int halfWidth = Dimensions.screenWidth >> 1;
    int halfHeight = Dimensions.screenHeight >> 1;
    int halfY = Dimensions.displayHeight >> 1;
    int doubleUnit = Dimensions.unitX << 1;
    int sixUnits = Dimensions.unitY * 6;

    static int initUnit() {
        return 13;
    }
}
