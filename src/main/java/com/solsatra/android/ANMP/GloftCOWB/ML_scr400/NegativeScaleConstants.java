package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface NegativeScaleConstants
{
    /**
     * unitHeight in 8.8 fixed point times -2.4; for example, 10 gives -6144.
     */
    public static final int negativeScale = (Dimensions.unitHeight << 8) * -1 * 24 / 10;
}
