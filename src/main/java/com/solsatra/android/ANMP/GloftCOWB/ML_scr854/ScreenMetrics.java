package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

interface ScreenMetrics {
    int leftMargin = Positions.offset105;
    int topMargin = Positions.offset75;
    /**
     * Interface fields are static final and are computed once, when the interface is first used.
     */
    int marginLarge = MathUtil.scale(MathUtil.dp(50));
    int marginSmall = MathUtil.scale(MathUtil.dp(25));
    /**
     * Integer division, so this is 0 whenever marginSmall is below 144.
     */
    int densityRatio = marginSmall / 144;
}
