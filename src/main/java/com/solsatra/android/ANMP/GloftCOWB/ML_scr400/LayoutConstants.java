package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface LayoutConstants {
    /**
     * This is the unit in 8.8 fixed point divided by 20; with unit 20 it is exactly 256, which is
     * 1.0.
     */
    int baseScale = (Constants.unit << 8) / 20;
}
