package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

interface LayoutConstants {
	/**
	 * Defined by an angle constant rather than a pixel count.
	 */
	int layoutHeight = AngleConstants.angle30;
}
