package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Changes the current content in the activity.
 */
class ScreenSwitchTask implements Runnable {
	final GameActivity display;

	ScreenSwitchTask(GameActivity display) {
		this.display = display;
	}

	@Override
	public void run() {

		// Sets the activity's view and current screen from the display's current screen.
		display.activity.setContentView(GameActivity.currentScreen.view);
		display.activity.currentScreen = GameActivity.currentScreen;
	}

}
