/*
 * Runnable that sets the activity's content view to the view of GameMain.currentScreen and then
 * records that screen as the activity's current screen.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

class ActivityViewUpdater implements Runnable {
    final GameMain game;

    ActivityViewUpdater(GameMain gameMain) {
        game = gameMain;
    }

    @Override
    public void run() {
        game.activity.setContentView(GameMain.currentScreen.view);
        game.activity.screen = GameMain.currentScreen;
    }
}
