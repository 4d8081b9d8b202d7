/*
 * Keeps one shared instance that holds the latest GameActivity and a static GameScreen. setView
 * hands a non-null view to the UI thread through SetContentViewTask. runWhenReady posts a task to
 * the view once ready is true. Before that, it keeps only the latest task in pendingTask. The
 * vibrator service is fetched on first use and then kept.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.content.Context;
import android.os.Vibrator;

public class PlatformManager{
	
    public static boolean ready = false;
    GameActivity activity;
    static GameScreen view = null;
	private static PlatformManager instance = null;
	
	public static Runnable pendingTask = null;

	public static PlatformManager getInstance(GameActivity g){
		if(instance == null) {
            instance = new PlatformManager();
        }
        // The activity is replaced on every call, so setView uses the last caller's activity.
        instance.activity = g;
		
		return instance;
	}
	
	public void setView(GameScreen view){

        GameScreen oldView = this.view;

        /** never override a view with null */
        if (view != null) {
            this.view = view;
            this.activity.runOnUiThread(new SetContentViewTask(this));
        }

        if (oldView != null) {
            ((GameActivity)GameContext.getContext()).closeOptionsMenu();
        }
	}
	
	
	public void runWhenReady(Runnable task){
		if (ready) {
			if (view != null) {
				view.postOnView(task);
			}
		}
		else {
			// A later call before ready replaces an earlier task.
			pendingTask = task;
		}
	}
		
	
	private static Vibrator vibrator;
	public boolean	vibrate(int duration) {

		
		if (vibrator == null) {
			vibrator = (Vibrator) GameContext.getContext()
	                .getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		vibrator.vibrate(duration);
        return true;
	}
	
	public boolean  stopVibrate(int id) {
		return false;
	}

	public GameScreen getView() {
		return view;
	}

}
