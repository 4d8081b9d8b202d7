/*
 * A plain View that hands drawing, touch and window-focus events to the Screen it was built with.
 * focusLost notifies a GameView only when one is given.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class ViewRegistry extends View
{
	private Screen screen;

	public ViewRegistry(Context context, Screen newScreen) {
		super(context);
		screen = newScreen;
	}

	public static void focusLost(GameView view) {
		if (view != null)
			view.onFocusLost();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		screen.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return screen.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		screen.onWindowFocusChanged(hasWindowFocus);
	}
}
