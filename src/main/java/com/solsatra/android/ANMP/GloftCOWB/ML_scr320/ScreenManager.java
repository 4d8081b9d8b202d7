package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.content.Context;
import android.os.Vibrator;

/**
 * Manages the screens of the game.
 */
public class ScreenManager {

	public static boolean running = false;
	static Screen currentScene = null;
	private static Vibrator vibrator;
	private static ScreenManager instance = null;
	GameActivity activity;

	public static Runnable pendingRunnable = null;

	/**
	 * Lazily creates the shared instance and rebinds it to the given activity on every call.
	 */
	public static ScreenManager getInstance(GameActivity activityonEdit) {
		if (instance == null) {
			instance = new ScreenManager();
		}

		instance.activity = activityonEdit;

		return instance;
	}

	/**
	 * A null scene leaves the current scene unchanged, but the options menu is still closed if a
	 * scene was shown before.
	 */
	public void setScene(Screen scene) {
		Screen oldScene = currentScene;

		if (scene != null) {
			currentScene = scene;

			// show the screen in the activity by setting the view
			activity.runOnUiThread(new ViewUpdater(this));
		}

		// close the options menu
		if (oldScene != null) {
			((GameActivity) AppContext.getContext()).closeOptionsMenu();
		}

	}

	/**
	 * Posts the runnable to the current screen while running; otherwise keeps it as the pending runnable.
	 *
	 * @param runnable
	 */
	public void queue(Runnable runnable) {
		// While not running only the most recent runnable is kept, and each new call replaces it;
		// while running with no scene the runnable is dropped.
		if (running) {
		    if (currentScene != null) {
		        currentScene.postRunnable(runnable);
		    }
		} else {
			pendingRunnable = runnable;
		}
	}

	/**
	 * Renders vibration for the specified amount of milliseconds.
	 *
	 * @param i duration in milliseconds
	 * @return always true
	 */
	public boolean vibrate(int i) {
		// The vibrator service is looked up once and cached.
		if (vibrator == null) {
			Context context = AppContext.getContext();
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(i);
		return true;
	}

	public Screen getScene() {
		return currentScene;
	}

}
