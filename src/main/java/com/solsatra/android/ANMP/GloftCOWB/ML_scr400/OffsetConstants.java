package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Top and side offsets follow ScreenConstants.unit, while the bottom offset scales with the unit.
 */
interface OffsetConstants
{
	static int hiddenOffsetValue()
	{
		// OffsetConstants.hiddenOffset is -20.
		return -20;
	}

	public static final int offsetUnit4 = Constants.unit << 2;

	public static final int hiddenOffset = hiddenOffsetValue();
    int topOffset = ScreenConstants.unit;
    int bottomOffset = Constants.unit * 6;
    int sideOffset = ScreenConstants.unit;

	public static final int wanderInterval = 16;

	public static final int corpseDelay = 16;

	public static final int grabRange = 80;
}
