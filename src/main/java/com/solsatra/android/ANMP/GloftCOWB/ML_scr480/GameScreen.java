package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class GameScreen extends GameActivity {
	public static GameScene screen2;
	private boolean initialized;
	public static GameScreen instance;

	private void registerInstance() {
		instance = this;
	}

	public void setActive(boolean active) {
		// Clearing this makes the next startGame register this object as the instance again.
		this.initialized = false;
		if (screen2 != null) {
			GameScene gameScene = screen2;
			MathUtil.pauseAll();
		}
	}

	@Override
	public void startGame() {
		if (!this.initialized) {
			this.initialized = true;
			this.registerInstance();
		}

		// the scene is created once and resumed on every later call
		if (screen2 == null) {
			screen2 = new GameScene(this, GameMain.getInstance(this));
			screen2.start();
		}

		screen2.resume();
	}

	@Override
	public void pauseGame() {
		screen2.pause();
	}
}
