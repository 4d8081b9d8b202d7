/*
 * A single width constant, three quarters of the screen height.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface ThirdConstants
{
	/**
	 * With screenHeight 240: 180.
	 */
	public static final int thirdWidth = Constants.screenHeight * 3 / 4;
}
