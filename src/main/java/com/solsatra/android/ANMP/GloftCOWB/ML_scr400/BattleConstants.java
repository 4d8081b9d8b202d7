/*
 * Holds battle distances in pixels and in values shifted left 8 bits, built from the 20-pixel
 * tile, plus angles from GameScreen and AngleConstants. The later names alias the earlier values.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface BattleConstants
{
	public static final int battleSpan = 7 * Constants.tileSize;

	/**
	 * * binds tighter than <<, so this is (3 * 20) << 8 = 15360; battleFixed2 repeats it.
	 */
	public static final int battleFixed = 3 * Constants.tileSize << 8;

	public static final int battleFixed2 = 3 * Constants.tileSize << 8;

	public static final int battleWidth = AngleConstants.width;

	public static final int battleHeight = AngleConstants.height;

	/**
	 * Method calls make this field and battleAngle25 non-constant, so reading either one runs this
	 * interface's initialiser and GameScreen's.
	 */
	public static final int battleAngle50 = GameScreen
			.toFixed(GameScreen.percentOf(50));

	public static final int battleAngle25 = GameScreen
			.toFixed(GameScreen.percentOf(25));

	/**
	 * (20 << 2) << 8 = 20480.
	 */
	public static final int battleFixedLarge = (Constants.unit << 2) << 8;

	public static final int heightOffset = battleFixed;

	public static final int spawnDrop = battleFixed2;

	public static final int spawnOffsetX = 140;

	public static final int orbitRadius = battleFixedLarge;

	public static final int leftThreshold = battleWidth;

	public static final int rightThreshold = battleHeight;
}
