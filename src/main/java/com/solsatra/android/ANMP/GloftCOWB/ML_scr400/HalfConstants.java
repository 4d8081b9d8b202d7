/*
 * Half of ScreenConstants.unitSize, rounded toward zero, and a double-press window.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface HalfConstants
{
	public static final int halfSize = ScreenConstants.unitSize / 2;

	public static final int DOUBLE_PRESS_FRAMES = 8;
}
