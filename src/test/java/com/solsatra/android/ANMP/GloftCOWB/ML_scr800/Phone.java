package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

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

/**
 * The phone as the tests drive it: the launcher at 800x480 starts build 800's Start, whose window is drawn frame
 * after frame (the game runs one tick after each draw, as on a device). The engine is static, so each test class
 * that starts the game runs in its own JVM (surefire reuseForks false).
 */
final class Phone
{
	final Activity activity;
	final String started;
	final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	Phone()
	{
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-mdpi");
		Run.phone();
		Robolectric.buildActivity(GloftMultiple.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		started = next.getComponent().getClassName();
		activity = Robolectric.buildActivity(Start.class, next).setup().get();
	}

	/** Draws n frames. */
	void frames(int n)
	{
		for (int f = 0; f < n; f++)
		{
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 800, 480);
			root.draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(76));
		}
	}

	/** Draws frames until the game's screen is the one given, at most max; true if it got there. */
	boolean until(int screen, int max)
	{
		for (int f = 0; f < max && GameEngine.levelIndex != screen; f++)
			frames(1);
		return GameEngine.levelIndex == screen;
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
}
