/*
 * Panel and timer positions: panelX is 400 - 20 = 380, and timerX is 200 - 30 = 170.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface PanelConstants
{
	public static final int panelY = ScreenConstants.fullSize - 30;

	public static final int panelX = Constants.screenWidth - 20;

	public static final int timerX = Constants.screenWidth / 2 - 30;

	public static final int timerY = 55;
}
