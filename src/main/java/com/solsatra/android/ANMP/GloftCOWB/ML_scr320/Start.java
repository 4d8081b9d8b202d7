package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

/**
 * Entry activity for the 320-pixel resource set; all settings are applied in the constructor.
 */
public class Start extends GameHost
{
	public Start()
	{

	GameCanvas.setScale(1.0F, 1.0F);
	GameActivity.profiling = false;

		// AppContext.getResourceAsStream prefixes every resource path with this directory.
		AppContext.resourceDir = "/scr320"; 
		phoneListening = true;
		connectTimeout= 5000;
		readTimeout = 5000;
		
		userAgent = "ANMP";
		buildId="COWB";
		
		VERSION = "112";
		
	}
}
