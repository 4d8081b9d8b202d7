package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

interface ButtonMetrics {
    /**
     * Fixed once at interface initialization; later changes to Positions are not seen.
     */
    int buttonMargin = Positions.offset30;
}
