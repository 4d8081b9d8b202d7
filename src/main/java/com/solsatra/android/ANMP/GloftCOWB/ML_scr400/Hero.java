/*
 * Hero sizes, ranges and timings derived from the 400 x 240 screen and the unit sizes.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface Hero
{
	public static final int heroSize = ScreenConstants.unitSize;

	public static final int heroDouble = ScreenConstants.unitSize << 1;

	/**
	 * 5 * 20 = 100.
	 */
	public static final int heroFive = 5 * Constants.unit;

	/**
	 * 400 / 2 = 200.
	 */
	public static final int heroHalfHeight = Constants.screenWidth / 2;

	/**
	 * With screenWidth 400: (400 - 200) / 2 = 100.
	 */
	public static final int heroCenter = (Constants.screenWidth - heroHalfHeight) / 2;

	/**
	 * 240 - 5 - 5 = 230.
	 */
	public static final int heroWidthInset = Constants.screenHeight - 5
			- 5;

	public static final int waitFrames = 32;

	public static final int attackRange = 100;

	public static final int maxCharges = 16;
}
