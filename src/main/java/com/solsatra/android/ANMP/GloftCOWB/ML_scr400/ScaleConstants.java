package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface ScaleConstants
{
    /**
     * The unit in 8.8 fixed point divided by 20; for example, 100 gives 1280.
     */
    public static final int scaleUnit = (Constants.unit << 8) / 20;
}
