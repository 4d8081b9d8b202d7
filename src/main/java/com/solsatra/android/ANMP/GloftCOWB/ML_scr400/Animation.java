/*
 * Builds a single animation height constant from the screen width, using integer steps.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface Animation
{
	/**
	 * With screenWidth 400: 133 << 1 = 266.
	 */
	public static final int animHeight = ((Constants.screenWidth / 3) << 1);
}
