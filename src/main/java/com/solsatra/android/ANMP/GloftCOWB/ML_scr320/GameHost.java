package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

/**
 * Activity that owns the single static GameScreen.
 */
public class GameHost extends GameActivity 
{
    public static GameScreen engine;
    public static GameHost instance;

    private boolean initialized;

    private void registerInstance() 
    {
        instance = this;
    }

    @Override
    public final void startGame() 
    {
        if (!this.initialized)
        {
            this.initialized = true;
            this.registerInstance();
        }

        // The engine survives across startGame calls; only the first creates and initialises it.
        if (engine == null) 
        {
            engine = new GameScreen(this, ScreenManager.getInstance(this));
            engine.initialize();
        }

        engine.begin();
    }

    @Override
    public final void loadContent() 
    {
        MathUtil.startOnce();
    }
    
    /**
     * The flag is unused; the engine is kept, only its event state reset.
     */
    public final void resetEngine(boolean flag)
    {
        this.initialized = false;
        if (engine != null) 
            MathUtil.resetLoop();
   }
}
