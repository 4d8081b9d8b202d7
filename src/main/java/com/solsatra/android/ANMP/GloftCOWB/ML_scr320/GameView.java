package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Game Screen view.
 * Forwards drawing, touch and focus events to the screen.
 */
public class GameView extends View {
	private Screen scene;

	/**
	 * All drawing, touch and focus events are forwarded to this screen, so it must not be null.
	 */
	public GameView(Context context, Screen scene) {
		super(context);

		this.scene = scene;
	}

	/**
	 * Flushes the given canvas if there is one.
	 *
	 * @param canvas
	 */
	public static void release(GameCanvas canvas) {
		if (canvas != null) {
			canvas.onEnter();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		scene.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scene.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		scene.onWindowFocusChanged(hasWindowFocus);
	}
}
