package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Configures the engine settings for this screen configuration.
 */
public class Start extends GameActivity2 {

	/**
	 * Settings are assigned after super() returns, so the base constructor sees only the defaults.
	 */
	public Start () {
		super();

		GameView2.setScale(1.0f, 1.0f);
		GameActivity.profiling = false;
		AppContext.resourcePrefix = "/scr854";
		overrideDefaults = true;
		width = 5000;
		height = 5000;
		platformPrefix = "ANMP";
		platformName = "COWB";
		VERSION = "112";
	}

}
