/*
 * Shared static layout values: scroll and height settings any code may change, plus margins taken
 * once from the screen size.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class ScreenLayout {

    public static int scrollOffset = 0;

    public static int maxHeight = 315;

    public static int panelHeight = 110;

    // Computed screen-relative bounds
    public static final int contentWidth = MathUtil.getScreenWidth() - 20;

    public static final int contentHeight = MathUtil.getScreenHeight() - 60;

    public static final int bottomBarY = MathUtil.getScreenHeight() - 20;

    static final int[][] defaultRange = {
        { 0, 3 }
    };
}
