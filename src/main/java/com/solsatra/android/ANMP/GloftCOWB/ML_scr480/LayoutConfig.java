/*
 * Screen layout values: adjustable margins and button sizes, plus final panel and footer positions
 * computed once from the screen size when the class is first initialized.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class LayoutConfig {
	public static int marginLeft = 50;
	public static int buttonWidth = 200;
	public static int buttonHeight = 84;
	public static int panelHeight = 125;
	public static int marginTop = 70;
	public static final int panelWidth;
	public static final int panelBottom;
	public static final int footerY;

	static {
		// Insets of 20 and 60 pixels from the screen edges, fixed at class load.
		panelWidth = MathUtil.getScreenWidth() - 20;
		panelBottom = MathUtil.getScreenHeight() - 60;
		footerY = MathUtil.getScreenHeight() - 20;
	}

	static final int[][] rangeTable = new int[][]{{0, 3}};

	public LayoutConfig() {
	}
}
