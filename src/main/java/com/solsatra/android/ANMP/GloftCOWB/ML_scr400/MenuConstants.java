/*
 * Menu offsets and enemy timing values, built from the 20-pixel unit and ScreenConstants.unitSize.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface MenuConstants
{
	public static final int menuTop = ScreenConstants.unitSize;

	/**
	 * 20 * 6 = 120; menuUnit4 is 20 << 2 = 80.
	 */
	public static final int menuUnit6 = Constants.unit * 6;

	public static final int menuUnit4 = Constants.unit << 2;

	public static final int menuSide = ScreenConstants.unitSize;

	public static final int menuShift = Constants.unit * 5
			- HalfScreenConstants.halfSize;

	/**
	 * Integer division, truncating toward zero.
	 */
	public static final int menuHalfShift = menuShift / 2;

	public static final int menuDouble = ScreenConstants.unitSize << 1;

	static int hiddenMenuValue()
	{
		return -70;
	}

	/**
	 * Being a method result, -70 makes this field and barOffset non-constant, so reading them runs
	 * this interface's initialiser instead of being inlined.
	 */
	public static final int menuHidden = hiddenMenuValue();

	public static final int stunTime = 16;

	public static final int barOffset = menuHidden;

	public static final int ALERT_NEAR = 90;

	public static final int ALERT_FAR = 45;

	public static final int wanderInterval = 16;

	public static final int despawnDelay = 16;

	public static final int holdDuration = 32;

	public static final int attackRange = 120;

	public static final int minAttackRange = 80;
}
