/*
 * Integer layout constants: multiples of ScreenConstants.baseUnit and Constants.unit made by left
 * shifts, plus two fixed values.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface ActorConstants
{
    public static final int baseX = ScreenConstants.baseUnit;
    /**
     * Shifting left by 2 is four times the unit.
     */
    public static final int shiftedWidth = Constants.unit << 2;
    /**
     * Shifting left by 1 doubles the base unit.
     */
    public static final int doubledBase = ScreenConstants.baseUnit << 1;
    public static final int topMargin = -80;
    public static final int baseY = ScreenConstants.baseUnit;
    public static final int strikeRange = 80;

}
