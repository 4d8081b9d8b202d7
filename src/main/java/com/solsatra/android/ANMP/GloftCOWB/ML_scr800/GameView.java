/*
 * A plain Android View that forwards drawing, touch and window focus changes to the GameScreen
 * given at construction. pauseGame calls onPause only on a non-null renderer.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {
    private GameScreen listener;

    public GameView(Context context,GameScreen listener) {
        super(context);
        this.listener = listener;
    }

    public static void pauseGame(GameCanvas renderer){
    	if(renderer != null){
    		renderer.onPause();
    	}
    }
    
    @Override
    protected void onDraw(Canvas c) {
        listener.onDraw(c);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// The listener's return value decides whether the touch is consumed.
    	return listener.onTouchEvent(e); 
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus){
    	listener.onWindowFocusChanged(hasWindowFocus);
    }
}
