package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseCanvas {
	
	protected GameView view;
	
	public MenuListener optionListener;
	
	/**
	 * Order matters: each position becomes the menu item id in onCreateOptionsMenu.
	 */
	public ArrayList menuItems = new ArrayList();
	
	/**
	 * createView runs before subclass field initializers, so an override must not depend on them.
	 */
	public BaseCanvas() {
		createView();
	}
	
	public void onResize(int width, int height) {
	}
	
	public void setOptionListener(MenuListener listener) {
		this.optionListener = listener;
	}
	
	public void addMenuItem(Option option) {
		menuItems.add(option);
	}
	
	public void removeMenuItem(Option option) {
		menuItems.remove(option);
	}
	
	/**
	 * Run the given runnable task on this View
	 * @param task
	 */
	public void post(Runnable task) {
		// The task runs on the UI thread through the view's message queue.
		view.post(task);
	}

	/**
	 * Create the root view of this screen.
	 * @return the Android view
	 */
	public View createView() {
		view = new GameView(GameContext.getContext(), this);
		return view;
	}

	/**
	 * Get the height of this screen.
	 * @return height in pixels
	 */
	public int getHeight() {
		// Zero until the view has been laid out.
		return view.getHeight();
	}

	/**
	 * Get the width of this screen.
	 * @return width in pixels
	 */
	public int getWidth() {
		return view.getWidth();
	}
	
	protected void onDraw(Canvas canvas) {
		
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}
	
	protected void onSizeChanged(int width, int height) {
		
	}
	
	public void postInvalidate() {
		view.postInvalidate();
	}
}
