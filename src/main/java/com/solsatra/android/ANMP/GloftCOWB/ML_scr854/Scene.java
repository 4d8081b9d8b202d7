/*
 * Base for screens. Building a scene creates a GameView bound to it, and size queries, posting and
 * invalidation all pass through to that view. Subclasses override the empty touch, draw, focus and
 * resize hooks, and commands holds the TaggedLabel entries added to it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class Scene {
	protected GameView view;

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public ArrayList commands = new ArrayList();
	public SurfaceAttacher listener;

	public void setListener(SurfaceAttacher listener) {
		this.listener = listener;
	}

	public void addCommand(TaggedLabel label) {
		commands.add(label);
	}

	public void removeCommand(TaggedLabel label) {
		commands.remove(label);
	}

	public void post(Runnable runnable) {
		view.post(runnable);
	}

	/**
	 * createView runs here, so view is already set before any subclass constructor body runs.
	 */
	public Scene() {
		createView();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	protected void onDraw(Canvas canvas) {

	}

	public View createView() {
		view = new GameView(AppContext.getContext(), this);
		return view;
	}

	public int getHeight() {
		return view.getHeight();
	}

	public int getWidth() {
		return view.getWidth();
	}

	protected void onSizeChanged(int width, int height) {
	}

	public void postInvalidate() {
		view.postInvalidate();
	}

	public void onResize(int width, int height) {
	}
}
