/*
 * Keeps the current Scene in static state and swaps it in on the activity's UI thread. attach
 * keeps one shared instance and rebinds it to the given activity, so attach must be called before
 * setScene. A task given before ready is set waits in pendingTask.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.os.Vibrator;

public class SceneManager {
	private static Vibrator vibrator;
	public static boolean ready = false;
	static Scene scene = null;
	private static SceneManager instance = null;
	public static Runnable pendingTask = null;
	GameActivity activity;

	public static SceneManager attach(GameActivity activity) {
		if (instance == null) {
			instance = new SceneManager();
		}
		instance.activity = activity;
		return instance;
	}

	public void setScene(Scene scene) {
		Scene old = SceneManager.scene;
		if (scene != null) {
			SceneManager.scene = scene;
            activity.runOnUiThread(new ViewSwapTask(this));
		}
		if (old != null) {
			((GameActivity) AppContext.getContext()).closeOptionsMenu();
		}
	}

	public void runWhenReady(Runnable task) {
		if (ready) {
			if (scene != null)
				scene.post(task);
		} else {
			// Only the latest task is kept; an earlier pending task is replaced.
			pendingTask = task;
		}
	}

	public boolean vibrate(int duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) AppContext.getContext().getSystemService(GameActivity.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(duration);
		return true;
	}

	public boolean canVibrate(int unused) {
		return false;
	}

	public Scene getScene() {
		return scene;
	}
}
