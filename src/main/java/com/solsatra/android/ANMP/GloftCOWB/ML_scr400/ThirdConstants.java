package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface ThirdConstants
{
	/**
	 * With screenWidth 240: 180.
	 */
	public static final int thirdWidth = Constants.screenWidth * 3 / 4;
}
