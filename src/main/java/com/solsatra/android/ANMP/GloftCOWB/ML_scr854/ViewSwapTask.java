/*
 * Makes the static SceneManager.scene the activity's content view and its recorded scene.
 * setContentView must run on the UI thread.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

class ViewSwapTask implements Runnable {

    final SceneManager sceneManager;

    ViewSwapTask(SceneManager sceneManager) {
        this.sceneManager = sceneManager;
    }

    @Override
    public void run() {
        sceneManager.activity.setContentView(SceneManager.scene.view);
        sceneManager.activity.scene = SceneManager.scene;
    }
}
