/*
 * Shared constants: a base size and two escape diagonals taken from AngleConstants, and two text
 * sizes converted to fixed point and then scaled.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

interface GameConstants {
	int baseWidth = AngleConstants.angle105;
	int baseHeight = AngleConstants.angle75;
	/** The two diagonals a fleeing actor picks between (Actor.updateStateC). */
	int escapeAngle = AngleConstants.angle315;
	int escapeAngleAlt = AngleConstants.angle225;
	int largeTextSize = MathUtil.scaleValue(MathUtil.toFixedPoint(50));
	int smallTextSize = MathUtil.scaleValue(MathUtil.toFixedPoint(25));
	/**
	 * Integer division, so any small text size below 144 gives zero.
	 */
	int textLineCount = GameConstants.smallTextSize / 144;
}
