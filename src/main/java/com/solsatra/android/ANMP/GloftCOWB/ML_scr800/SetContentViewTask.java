package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * Puts the manager's current screen into the activity, on the UI thread. Once its view is shown
 * it is drawn, and each draw runs the task PlatformManager parked (see GameCanvas.onDraw).
 */
class SetContentViewTask implements Runnable {

    final PlatformManager manager;

    SetContentViewTask(PlatformManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.activity.setContentView(PlatformManager.view.view);
        manager.activity.currentScreen = PlatformManager.view;
    }
}
