package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

/**
 * Entry activity for the 320-pixel resource set; all settings are applied in the constructor.
 */
public class Start extends GameActivity2
{
	public Start()
	{

	GameCanvas.setScale(1.0F, 1.0F);
	GameActivity.profiling = false;

		// AppContext.getResourceAsStream prefixes every resource path with this directory.
		AppContext.resourceDir = "/scr320"; 
		palettes = true;
		paletteCount= 5000;
		paletteSize = 5000;
		
		currentPalette = "ANMP";
		hasAlpha="COWB";
		
		VERSION = "112";
		
	}
}
