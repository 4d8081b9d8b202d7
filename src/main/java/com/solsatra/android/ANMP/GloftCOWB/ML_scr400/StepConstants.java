/*
 * Icon step sizes: unit and tile are both 20, so stepDouble and stepTile are both 40, as are
 * iconRangeStart and iconRangeEnd.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface StepConstants
{
	public static final int stepSmall = HalfScreenConstants.halfSize;

	public static final int stepDouble = Constants.unit << 1;

	public static final int stepTile = Constants.tileSize << 1;

	public static final int iconRangeStart = stepDouble;

	public static final int iconRangeEnd = stepTile;

	public static final int iconSpeed = stepSmall;
}
