/*
 * Scale and camera bounds derived from the 20-pixel unit; the later fields alias them.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface Config
{
	/**
	 * 5120 / 20 / 64 = 4, while scaleBase below is 256.
	 */
	public static final int scaleStep = (Constants.unit << 8) / 20 / 64;

	public static final int scaleBase = (Constants.unit << 8) / 20;

	/**
	 * (256 - 100) * 10 = 1560.
	 */
	public static final int scaleTop = ((Constants.unit << 8) / 20 - 100) * 10;

	/**
	 * 256 + 1304 / 4 = 582; scaleHigh is 256 + 3912 / 4 = 1234.
	 */
	public static final int scaleLow = scaleBase + (scaleTop - scaleBase) / 4;

	public static final int scaleHigh = scaleBase + (scaleTop - scaleBase) * 3
			/ 4;

	/**
	 * 20 / 20 = 1.
	 */
	public static final int unitStep = Constants.unit / 20;

	public static final int jumpScale = scaleStep;

	public static final int camMin = scaleBase;

	public static final int camMax = scaleTop;

	public static final int camOffset = unitStep;

	public static final int edgeLeft = scaleLow;

	public static final int edgeRight = scaleHigh;

	public static final int viewDistance = 400;
}
