package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that forwards drawing, touch and focus events to its scene.
 */
public class GameView extends View {

	private Scene scene = null;

	/**
	 * Null-tolerant, so it can be called before a view exists.
	 */
	public static void pauseTarget(GameCanvas gvs) {
		if (gvs != null) {
			gvs.onFocusLost();
		}
	}
	
	public GameView(Context context, Scene scene) {
		super(context);
		this.scene = scene;
	}
	
	/** Handles onDraw event. */
	@Override
	protected void onDraw(Canvas canvas) {
		// The scene is set in the constructor and never replaced.
		this.scene.onDraw(canvas);
	}

	/** Handles onTouchEvent event. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.scene.onTouchEvent(event);
	}

	/** Handles onWindowFocusChanged event. */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		this.scene.onWindowFocusChanged(hasWindowFocus);
	}
}
