/*
 * Sets the engine's static settings and inherited fields for the build whose resources are read
 * under /scr854.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Configures the engine settings for this screen configuration.
 */
public class Start extends GameScreenActivity {

	public Start () {
		super();

		// All of these assignments follow super(), so the base constructor runs before any of them
		// are set.
		GameCanvas.setScale(1.0f, 1.0f);
		GameActivity.profiling = false;
		AppContext.resourcePrefix = "/scr854";
		telephonyEnabled = true;
		cacheLimit = 5000;
		cacheSize = 5000;
		platformName = "ANMP";
		platformId = "COWB";
		VERSION = "112";
	}

}
