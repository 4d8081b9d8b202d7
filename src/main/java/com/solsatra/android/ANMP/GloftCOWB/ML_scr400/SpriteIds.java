/*
 * Sprite measurements: spriteBottom is 400 - 55 = 345 and effectSprite reuses it, while spriteSpan
 * and spriteHalf scale ScreenConstants.unitSize.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface SpriteIds
{
	public static final int spriteSpan = 15 * ScreenConstants.unitSize;

	public static final int spriteHalf = ScreenConstants.unitSize / 2;

	public static final int spriteBottom = Constants.screenWidth - 55;

	public static final int effectSprite = spriteBottom;

	public static final int defaultParam = 240;
}
