package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

interface LayoutConstants {
	/**
	 * The width of the player's view cone, an angle: a target within half of it either side of the
	 * player's heading is seen.
	 */
	int viewConeAngle = AngleConstants.angle30;
}
