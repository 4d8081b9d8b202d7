package com.solsatra.android.ANMP.GloftCOWB.render;

interface LayoutConstants {
	/**
	 * Defined by an angle constant rather than a pixel count.
	 */
	int layoutHeight = AngleConstants.angle30;
}
