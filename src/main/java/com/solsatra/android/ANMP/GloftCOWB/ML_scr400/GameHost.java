package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * Host class that creates the game engine on start and forwards
 * lifecycle events to it.
 */
public class GameHost extends GameConfig
{
	static public GameHost instance = null;

	private boolean hasFocus = false;

	private void setInstance()
	{
		instance = this;
	}

	/**
	 * Creates and starts the game engine on first use, then resumes it.
	 */
	@Override
	public final void initScreen()
	{
		if (!hasFocus)
		{
			hasFocus = true;
			setInstance();
		}
		if (gameEngine == null)
		{
			// The engine is made and started only once; later calls only resume it.
			gameEngine = new GameScreen(this, GameActivity.getInstance(this));
			gameEngine.start();
		}
		gameEngine.resumeTiming();
	}

	@Override
	public final void releaseScreen()
	{
		GameScreen.moveToBackground();
	}

	/**
	 * Any call counts as losing focus, whatever the argument, and ends the engine's loop if one exists.
	 */
	public final void setFocus(boolean focused)
	{
		this.hasFocus = false;
		if (gameEngine != null)
		{
			GameScreen.quitGame();
		}
	}

	public static GameScreen gameEngine;
}
