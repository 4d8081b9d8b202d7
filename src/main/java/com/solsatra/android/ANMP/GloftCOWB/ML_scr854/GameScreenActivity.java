/*
 * Drives one shared game screen kept in static fields: startGame builds the screen and starts its
 * loop only on first use, then resumes it on each call, and pauseGame pauses that loop.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class GameScreenActivity extends GameActivity {
    public static GameScreen screen;
    public static GameScreenActivity instance;
    private boolean initialized;

    private void registerInstance() {
        instance = this;
    }

    public void quit(boolean reset) {
        initialized = false;
        if (screen != null) {
            MathUtil.quit();
        }
    }

    @Override
    public void startGame() {
        // quit clears this flag but keeps the static screen, so a later call only
        // re-registers the instance.
        if (!initialized) {
            initialized = true;
            registerInstance();
        }
        if (screen == null) {
            screen = new GameScreen(this, SceneManager.attach(this));
            screen.startLoop();
        }
        screen.resume();
    }

    @Override
    public void pauseGame() {
        // Requires an earlier startGame, since screen is null until then.
        screen.pauseLoop();
    }
}
