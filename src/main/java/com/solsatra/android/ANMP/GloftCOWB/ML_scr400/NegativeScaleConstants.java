package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface NegativeScaleConstants
{
    /**
     * The unit in 8.8 fixed point times -2.4; for example, 10 gives -6144.
     */
    public static final int negativeScale = (Constants.unit << 8) * -1 * 24 / 10;
}
