package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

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
 * The phone as the tests drive it: the launcher at 400x240 starts build 400's Start, whose window
 * is drawn frame after frame (the game runs one tick after each draw, as on a device).
 */
final class Phone
{
	final ActivityController<Start> start;
	final Activity activity;
	final Bitmap frame = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);

	Phone()
	{
		RuntimeEnvironment.setQualifiers("w400dp-h240dp-mdpi");
		Run.phone();
		Robolectric.buildActivity(GloftMultiple.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		start = Robolectric.buildActivity(Start.class, next).setup();
		activity = start.get();
	}

	/** Stores a save record as saveSettings writes it, before the game starts and reads it. */
	static void save(int difficulty, boolean saved, int level, int unlocked) throws Exception
	{
		// marker, music, difficulty, a game saved, demo, vibration, level, levels unlocked
		byte[] record = { 1, 1, (byte) difficulty, (byte) (saved ? 1 : 0), 0, 0, (byte) level, 0, (byte) unlocked, 0 };
		GameContext.setContext(RuntimeEnvironment.getApplication());
		RecordStore store = RecordStore.openRecordStore("Ghost5", true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
	}

	/** The save record as the game last wrote it. */
	static byte[] saved() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("Ghost5", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	/** Draws n frames. */
	void frames(int n)
	{
		for (int f = 0; f < n; f++)
		{
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 400, 240);
			root.draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(76));
		}
	}

	/** Draws frames until the game's stage is the one given, at most max; true if it got there. */
	boolean until(int stage, int max)
	{
		for (int f = 0; f < max; f++)
		{
			if (GameScreen.stage == stage)
				return true;
			frames(1);
		}
		return GameScreen.stage == stage;
	}

	/** From the start to the main menu: any key on the title, then the menu's slide-in. */
	void toMainMenu()
	{
		until(3, 400);
		key(53);
		until(6, 50);
		frames(20);
	}

	/** Presses a key until the game's stage is the one given, at most max times; true if it got there. */
	boolean keyUntil(int code, int stage, int max)
	{
		for (int n = 0; n < max && GameScreen.stage != stage; n++)
			key(code);
		return GameScreen.stage == stage;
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
