/*
 * Abstract base for a screen that owns a GameView built in its constructor through createView. It
 * keeps a command list and a result listener, and forwards size queries, invalidation and runnable
 * posting to that view. Subclasses override the empty draw, touch, resize and focus hooks.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class Screen 
{
    public ArrayList commands;
    protected GameView view;
    public ResultListener listener;
    
    public Screen() {
        commands = new ArrayList();
        // The view is created here, before any subclass constructor body runs, so getWidth,
        // getHeight, postRunnable and postInvalidate have a view from construction on.
        createView();
    }

    public void onSizeChanged(int w, int h) {}
    protected void onResize(int w, int h) {}
    public void setListener(ResultListener listener) { this.listener = listener; }    
    public void addCommand(Command command) { commands.add(command); }
    public void removeCommand(Command command) { commands.remove(command); }
    public void postRunnable(Runnable runnable) { view.post(runnable); }

    public View createView() {
        view = new GameView(AppContext.getContext(), this);
        return view;
    }

	public int getHeight() { return view.getHeight(); }
	public int getWidth() { return view.getWidth(); }
	protected void onDraw(Canvas paramCanvas) {}    
    public boolean onTouchEvent(MotionEvent event) { return false; }
	public void onWindowFocusChanged(boolean hasFocus) {}
	public void postInvalidate() { view.postInvalidate(); }

	
}
