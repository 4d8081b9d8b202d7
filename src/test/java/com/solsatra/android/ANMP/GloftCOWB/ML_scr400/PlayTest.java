package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	@Test
	public void playLoadsLevelOneWhereThePlayerMovesThenPauseResumesOrLeavesForTheMainMenu()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.key(56);
		phone.key(53);
		assertTrue("loading the level", phone.until(4, 50));
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		// the level's opening script shows its lines; fire closes each
		phone.frames(10);
		for (int n = 0; n < 10 && (GameScreen.dialogBox != null || GameScreen.activeDialog != null); n++)
			phone.key(53);
		phone.frames(5);
		int x = GameScreen.player.posX;
		phone.key(54);
		phone.frames(10);
		assertTrue("the player moved right", GameScreen.player.posX > x);
		phone.touch(390, 8);
		assertEquals("the pause button", 11, GameScreen.stage);
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("resume", phone.until(15, 20));
		// the shots fell the outlaw (score 50); Restart level, the second entry, asks first and yes starts the
		// level afresh: the player at the start, the opening lines, the score 0
		for (int n = 0; n < 10 && GameScreen.runningScore == 0; n++)
			phone.key(53);
		assertTrue("the felled outlaw scores", GameScreen.runningScore > 0);
		phone.key(4);
		phone.frames(20);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(10);
		phone.key(56);
		phone.key(53);
		assertTrue("restart", phone.until(15, 20));
		phone.frames(10);
		assertEquals("the player at the start", x, GameScreen.player.posX);
		assertTrue("the opening lines", GameScreen.dialogBox != null || GameScreen.activeDialog != null);
		assertEquals("the score", 0, GameScreen.runningScore);
		for (int n = 0; n < 10 && (GameScreen.dialogBox != null || GameScreen.activeDialog != null); n++)
			phone.key(53);
		// a thumb held on the pad's right side (its centre is 60, 180) walks right, also after it slid
		// through the centre and back
		long now = SystemClock.uptimeMillis();
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 180, 0));
		phone.frames(5);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 180, 0));
		phone.frames(5);
		x = GameScreen.player.posX;
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 180, 0));
		phone.frames(10);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 180, 0));
		assertTrue("the pad walks again", GameScreen.player.posX > x);
		// the back key pauses too; Main menu, the fifth entry, asks first and yes unloads the level
		phone.key(4);
		assertEquals(11, GameScreen.stage);
		phone.frames(20);
		for (int n = 0; n < 5; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		phone.key(56);
		phone.key(53);
		assertTrue("the main menu", phone.until(6, 60));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("loading the level again", phone.until(4, 50));
		assertTrue(phone.keyUntil(53, 15, 60));
		phone.frames(10);
		for (int n = 0; n < 10 && (GameScreen.dialogBox != null || GameScreen.activeDialog != null); n++)
			phone.key(53);
		// Quit, the last entry, asks first and yes ends the game
		phone.key(4);
		phone.frames(20);
		for (int n = 0; n < 6; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		phone.key(56);
		assertTrue("quit", QuitTest.ends(phone, 53));
	}
}
