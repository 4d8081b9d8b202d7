/*
 * Starts a single shared GameScene on the first startGame call and resumes it on every call,
 * registering this screen as the static instance; pauseGame requires that scene to exist.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class GameScreen extends GameActivity {
	public static GameScene scene;
	private boolean initialized;
	public static GameScreen instance;

	private void registerInstance() {
		instance = this;
	}

	/**
	 * Clears the started flag so the next startGame registers again; MathUtil.quit runs only when
	 * a scene exists.
	 */
	public void quit(boolean active) {
		this.initialized = false;
		if (scene != null) {
			MathUtil.quit();
		}
	}

	@Override
	public void startGame() {
		if (!this.initialized) {
			this.initialized = true;
			this.registerInstance();
		}

		// the scene is created once and resumed on every later call
		if (scene == null) {
			scene = new GameScene(this, GameMain.getInstance(this));
			scene.start();
		}

		scene.resume();
	}

	@Override
	public void pauseGame() {
		scene.pause();
	}
}
