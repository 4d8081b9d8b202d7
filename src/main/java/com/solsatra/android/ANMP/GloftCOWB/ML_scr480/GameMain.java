/*
 * Keeps one shared instance that tracks the current screen, hands runnables to it, and vibrates
 * the device. The activity is rebound on every getInstance call. Runnables posted before ready is
 * set are held in pendingRunnable, and only the latest one is kept.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.os.Vibrator;

public class GameMain
{
  private static Vibrator vibrator;
  public static boolean ready = false;
  static Screen currentScreen = null;
  private static GameMain instance = null;
  public static Runnable pendingRunnable = null;
  GameActivity activity;

  public static GameMain getInstance(GameActivity activity)
  {
	    if (instance == null) {
	      instance = new GameMain();
	    }
	    // The latest caller's activity replaces any earlier one, even when the instance already
	    // exists.
	    instance.activity = activity;
	    return instance;
	  }

  public void setScreen(Screen screen)
  {
	    Screen lastScreen = currentScreen;
	    if (screen != null) {
	      currentScreen = screen;
	      // A null screen leaves the current one in place; the view swap runs on the UI thread.
	      this.activity.runOnUiThread(new ActivityViewUpdater(this));
	    }
	    if (lastScreen != null)
	      ((GameActivity)ScreenLayout.getContext()).closeOptionsMenu();
	  }

	  public void postRunnable(Runnable r) {
	    if (ready) {
	      if (currentScreen != null) {
	        currentScreen.post(r);
	      }
	    }
	    else {
	      // Overwrites any earlier pending runnable, so only the last one posted before ready
	      // survives.
	      pendingRunnable = r;
	    }
	  }

	  public boolean vibrate(int ms) {
	    if (vibrator == null)
	      vibrator = (Vibrator)ScreenLayout.getContext().getSystemService("vibrator");
	    vibrator.vibrate(ms);
	    return true;
	  }

	  public boolean canVibrate(int ms) {
	    return false;
	  }

	  public Screen getScreen() {
	    return currentScreen;
	  }
}
