package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.content.Context;
import android.os.Vibrator;

public class GameActivity {
	
	public static boolean isReady = false;
	static BaseCanvas currentScreen = null;
	
	private static GameActivity instance = null;
	
	public static Runnable	pendingTask = null;
	
	GameConfig activity;
	private static Vibrator vibrator;
	
	/**
	 * Return a singleton instance of this class
	 * @param activity
	 * @return
	 */
	public static GameActivity getInstance(GameConfig activity) {
		// One instance is kept, but its activity is replaced on every call.
		if (instance == null) {
			instance = new GameActivity();
		}
		instance.activity = activity;
		return instance;
	}
	
	/**
	 * Set the current activity's screen
	 * @param screen
	 */
	public void setCurrent(BaseCanvas screen) {	
		final BaseCanvas lastScreen =  currentScreen;	
		
		if(screen != null){
			currentScreen = screen;
			// currentScreen changes at once; the view swap itself runs later on the UI thread.
			activity.runOnUiThread(new ScreenSwitchTask(this));
		}
		
		if (lastScreen != null){
			((GameConfig)GameContext.getContext()).closeOptionsMenu();
		}
	}
	
	/**
	 * Post a job to the current screen's view, or keep it pending until ready
	 * @param task
	 */
	public void callSerially(Runnable task){
		if(isReady){
			// With no current screen the task is dropped.
			if(currentScreen!=null)
				currentScreen.post(task);
		}else{
			// Only one task is held; a newer one overwrites an earlier pending task.
			pendingTask = task;
		}
	}
	
	/**
	 * Implement vibrate()
	 * @param milisecond
	 * @return true if requested vibration is fulfilled
	 */
	public boolean vibrate(int milisecond) {
		// The service is looked up once and cached; the result is always true.
		if (vibrator == null) {
			vibrator = (Vibrator) GameContext.getContext().getSystemService(
								Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(milisecond);
		return true;
	}
	
	public BaseCanvas getScreen()
	{
		return currentScreen;
	}
}
