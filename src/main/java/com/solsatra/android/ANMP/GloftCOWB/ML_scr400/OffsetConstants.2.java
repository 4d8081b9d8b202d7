package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Top and side offsets follow ScreenConstants.unit, while the bottom offset scales with unitX.
 */
interface OffsetConstants {
    int topOffset = ScreenConstants.unit;
    int bottomOffset = Dimensions.unitX * 6;
    int sideOffset = ScreenConstants.unit;
    /**
     * This is set through a static method, not written as a literal in the initializer.
     */
    int hiddenOffset = initHiddenOffset();

    static int initHiddenOffset() {
        return -70;
    }
}
