/*
 * Sets the static scale, resource prefix, telephony use, memory sizes and identifier strings when
 * constructed.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public class Start extends GameHost
{
	public Start()
	{
		GameCanvas.setScale(1.0f, 1.0f);
		tracingEnabled = false;
		GameContext.resourcePrefix = "/scr400";
		usesTelephony = true;
		memoryBudget = 5000;
		memoryReserve = 5000;
		publisherCode = "ANMP";
		gameCode = "COWB";
		VERSION = "112";
	}
}
