package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

interface ButtonMetrics {
    /**
     * Fixed once at interface initialization; later changes to Tuning are not seen.
     */
    int buttonMargin = Tuning.offset30;
}
