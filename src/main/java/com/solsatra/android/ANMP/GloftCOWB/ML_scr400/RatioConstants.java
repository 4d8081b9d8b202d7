/*
 * A base ratio of (20 << 8) / 20 = 256, aliased as rateScale.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface RatioConstants
{
	public static final int ratioBase = (Constants.unit << 8) / 20;

	public static final int rateScale = ratioBase;
}
