package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface OffsetConstants
{
	static int hiddenOffsetValue()
	{
		// OffsetConstants.hiddenOffset is -20.
		return -20;
	}

	public static final int offsetUnit4 = Constants.unit << 2;

	public static final int hiddenOffset = hiddenOffsetValue();
}
