/*
 * Timings and spans scaled from ScreenConstants.unitSize and AngleConstants, plus fixed frame
 * counts.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface TimingConstants
{
	public static final int timingA = AngleConstants.interval;

	/**
	 * Multiplying before dividing truncates only once; timingFull's 1000 * unitSize / 1000 reduces
	 * to unitSize.
	 */
	public static final int timingShort = 300 * ScreenConstants.unitSize / 1000;

	public static final int timingFull = 1000 * ScreenConstants.unitSize / 1000;

	public static final int hitSpan = AngleConstants.angle60;

	public static final int wanderInterval = 16;

	public static final int corpseDelay = 16;

	public static final int stunDuration = 32;

	public static final int holdBase = 16;

	public static final int holdStep = 4;
}
