/*
 * Base for a game screen that builds its Android view when constructed and forwards posting,
 * invalidation and size queries to that view. Subclasses override the empty draw, touch, focus and
 * resize hooks. items holds option entries, added and removed by reference.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class Screen
{
	public CommandListener listener;
	protected ViewRegistry view;
	public ArrayList items = new ArrayList();

	public Screen() {
		// The view is built from ScreenLayout.getContext(), so ScreenLayout.setContext has to run
		// before any screen is created.
		createView();
	}

	public void setListener(final CommandListener listener) {
		this.listener = listener;
	}

	public void addItem(final OptionItem optionItem) {
		this.items.add(optionItem);
	}

	public void removeItem(final OptionItem optionItem) {
		this.items.remove(optionItem);
	}

	public void post(final Runnable runnable) {
		this.view.post(runnable);
	}

	public View createView() {
		this.view = new ViewRegistry(ScreenLayout.getContext(), this);
		return this.view;
	}

	public int getHeight() {

		return this.view.getHeight();
	}

	public int getWidth() {

		return this.view.getWidth();
	}

	protected void onDraw(final Canvas canvas) {
	}

	public boolean onTouchEvent(final MotionEvent motionEvent) {

		// The base version reports every touch as unhandled.
		return false;
	}

	public void onWindowFocusChanged(final boolean b) {
	}

	public void postInvalidate() {
		this.view.postInvalidate();
	}

	protected void onCanvasResize(final int n, final int n2) {
	}

	public void onSizeChanged(final int n, final int n2) {
	}
}
