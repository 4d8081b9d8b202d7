/*
 * Runnable that ScreenManager.setScene posts to the UI thread; it shows the current scene's view
 * and records that scene as the activity's current screen.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

/**
 * Changes the current content in the activity.
 */
class ViewUpdater implements Runnable {
	final ScreenManager manager;

	ViewUpdater(ScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {

		manager.activity.setContentView(ScreenManager.currentScene.view);
		manager.activity.currentScreen = ScreenManager.currentScene;
	}

}
