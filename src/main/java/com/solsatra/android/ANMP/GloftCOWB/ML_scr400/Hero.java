package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface Hero
{
	public static final int heroSize = ScreenConstants.unitSize;

	public static final int heroDouble = ScreenConstants.unitSize << 1;

	public static final int heroFive = 5 * Constants.unit;

	public static final int heroHalfHeight = Constants.screenHeight / 2;

	/**
	 * With screenHeight 400: (400 - 200) / 2 = 100.
	 */
	public static final int heroCenter = (Constants.screenHeight - heroHalfHeight) / 2;

	public static final int heroWidthInset = Constants.screenWidth - 5
			- 5;
}
