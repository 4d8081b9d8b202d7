package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface Animation
{
	/**
	 * With screenHeight 400: 133 << 1 = 266.
	 */
	public static final int animHeight = ((Constants.screenHeight / 3) << 1);
}
