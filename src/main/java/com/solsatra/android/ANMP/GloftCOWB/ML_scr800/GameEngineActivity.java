/*
 * Builds one shared engine on the first startGame call and loads it, then resumes it on every
 * start and pauses it when the activity pauses.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class GameEngineActivity extends GameActivity {
	/** The instance of this class. */
    public static GameEngineActivity instance;
    /** The instance of the engine. */
    public static GameEngine engine;

    private boolean started;

    private void registerInstance() {
    	instance = this;
    }

	public void suspendGame(boolean enable) {
		started = false;
		if (engine != null) {
			MathUtil.exitApp();
		}
	}

	@Override
	public void startGame() {
		if (started == false) {
			started = true;
			registerInstance();
		}

		// The engine is static, so later startGame calls reuse it and skip loading.
		if (engine == null) {
			engine = new GameEngine(this,
				PlatformManager.getInstance(this));
			engine.load();
		}
		engine.resume();
	}

	@Override
	public void onPaused() {
		engine.pause();
	}
}
