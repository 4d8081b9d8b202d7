package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.ANMP.GloftCOWB.ML.GloftMultiple;
import com.solsatra.android.ANMP.GloftCOWB.ML.Run;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone as the tests drive it: the launcher at 320x240 starts build 320's Start, whose window is drawn frame
 * after frame (the game runs one tick after each draw, as on a device). The engine is static, so each test class
 * that starts the game runs in its own JVM (surefire reuseForks false).
 */
final class Phone
{
	final ActivityController<Start> controller;
	final Activity activity;
	final String started;
	final Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);

	Phone()
	{
		RuntimeEnvironment.setQualifiers("w320dp-h240dp-mdpi");
		Run.phone();
		Robolectric.buildActivity(GloftMultiple.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		started = next.getComponent().getClassName();
		controller = Robolectric.buildActivity(Start.class, next).setup();
		activity = controller.get();
	}

	/** Draws n frames. */
	void frames(int n)
	{
		for (int f = 0; f < n; f++)
		{
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 320, 240);
			root.draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(76));
		}
	}

	/** Draws frames until the game's screen is the one given, at most max; true if it got there. */
	boolean until(int screen, int max)
	{
		for (int f = 0; f < max && GameScreen.currentScreen != screen; f++)
			frames(1);
		return GameScreen.currentScreen == screen;
	}

	/** A key pressed for two frames, then four frames to act on it. */
	void key(int code)
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		frames(2);
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
		frames(4);
	}

	/** A touch at x, y held for two frames. */
	void touch(int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(2);
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		frames(4);
	}

	/** A finger put down at x, y and moved there: the drag that turns a dialogue box's page. */
	void drag(int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		frames(2);
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		frames(4);
	}

	/** From the launcher to the main menu. */
	void toMainMenu()
	{
		if (!until(3, 400))
			throw new AssertionError("no title");
		frames(20);
		key(53);
		if (!until(6, 20))
			throw new AssertionError("no main menu");
		frames(20);
	}

	/** Moves the main menu's cursor (none at first) down to entry n (0 Play .. 5 More games) and chooses it. */
	void choose(int n)
	{
		for (int i = 0; i <= n; i++)
			key(56);
		key(53);
	}
}
