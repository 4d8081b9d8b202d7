package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * HUD positions derived from the current screen size.
 */
public class HudLayout {
	/**
	 * Screen width minus 20 pixels.
	 */
	public static final int topBarOffset = MathUtil.getScreenWidth() - 20;
	/**
	 * Screen height minus 60 pixels.
	 */
	public static final int bottomBarOffset = MathUtil.getScreenHeight() - 60;
	/**
	 * Screen height minus 20 pixels.
	 */
	public static final int sideBarOffset = MathUtil.getScreenHeight() - 20;

	/**
	 * Each inner array is one pair of offsets.
	 */
	static final int[][] offsetPairs = {
		{0, 3},
	};
}
