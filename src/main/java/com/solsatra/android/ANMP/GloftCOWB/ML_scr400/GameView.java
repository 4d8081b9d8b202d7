/*
 * Android view that forwards drawing, touch and window-focus events to the screen it was built
 * for; disposeScreen only tells a non-null game screen that it lost focus.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {

	private BaseCanvas screen;

	public GameView(Context context, BaseCanvas screen) {
		super(context);
		this.screen = screen;
	}
	
	static public void disposeScreen(GameCanvas screen) {
		if (screen != null){
			screen.onFocusLost();
		}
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
