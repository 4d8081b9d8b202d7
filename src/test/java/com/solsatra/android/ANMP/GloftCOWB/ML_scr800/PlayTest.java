package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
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
	public void newGameLoadsLevelOneWhoseScriptTalksThenThePlayerWalksAndShootsAndThePauseMenuResumesAndShowsHelp()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 200));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("loading the level", phone.until(4, 60));
		for (int f = 0; f < 400 && !GameEngine.gameOver; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("gameplay after the briefing", phone.until(15, 30));
		// load step 59 recolours by number the player's frames that stateFrames lists per level
		for (short[] row : GameEngine.stateFrames)
			for (short frame : row)
				assertTrue("the player's sheet holds frame " + frame, frame < GameEngine.spritePool[0].getTileMode());
		// with the outlaw's random moves the player may not outlast its blows (MissionFailedTest's), so here he has
		// the health to outlast them
		GameEngine.player.stats[2] = 1000;
		phone.frames(20);
		assertEquals("the level's records in view: map layers, player, gold, outlaw", 5, GameEngine.objectCount);
		assertNotNull("the opening script's trigger shows its lines", GameEngine.activeDialog);
		for (int n = 0; n < 6 && GameEngine.activeDialog != null; n++)
		{
			phone.key(53);
			phone.frames(10);
		}
		assertEquals("fire closes the lines", null, GameEngine.activeDialog);
		// the outlaw's wind-up (states 8 and 9; its roll starts it) ends in its leap at the player (10) along an arc
		// that ends 40 px short of him, and the landing raises its dust, which fades (savedStats, the fade's record)
		Actor outlaw = null;
		for (int i = 0; i < GameEngine.numEntities; i++)
			if (GameEngine.entities[i].type == 30)
				outlaw = GameEngine.entities[i];
		outlaw.applyActionState(8);
		for (int f = 0; f < 60 && (outlaw.state == 8 || outlaw.state == 9); f++)
			phone.frames(1);
		assertEquals("the wind-up ends in the leap", 10, outlaw.state);
		assertEquals("aimed 40 px short of the player", (GameEngine.player.posX >> 8) + 40, outlaw.stats[18], 1);
		for (int f = 0; f < 20 && outlaw.stats[13] <= 10; f++)
			phone.frames(1);
		assertNotNull("the landing's dust fades", outlaw.savedStats);
		// the shots fell the outlaw, which walked up to strike (a shot needs a pause between its blows)
		for (int n = 0; n < 60 && outlawStanding(); n++)
		{
			phone.key(53);
			phone.frames(4);
		}
		phone.frames(30);
		int x = GameEngine.player.posX, start = x, sky = phone.frame.getPixel(400, 150);
		// a scroll zone (type 104, kind 8) the width of the street: the player's walk scrolls it on
		Actor zone = Actor.spawn(104, new short[] { 104, -1, 0, 0, 2000, 480, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0 });
		hold(phone, 54, 40);
		assertTrue("the player walks right", GameEngine.player.posX > x);
		assertTrue("and scrolls the zone", zone.stats[11] > 0);
		long now = SystemClock.uptimeMillis();
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 53, 0));
		phone.frames(3);
		assertEquals("fire reaches the player, who shoots at the aim mark", 3, GameEngine.player.state);
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, 53, 0));
		phone.frames(30);
		assertEquals("and goes back to standing", 1, GameEngine.player.state);
		// the touch pad held on its right walks him; slid through its dead centre and back, it walks him on
		pad(phone, MotionEvent.ACTION_DOWN, 200);
		pad(phone, MotionEvent.ACTION_MOVE, 120);
		pad(phone, MotionEvent.ACTION_MOVE, 200);
		x = GameEngine.player.posX;
		phone.frames(6);
		assertTrue("the pad walks him again", GameEngine.player.posX > x);
		pad(phone, MotionEvent.ACTION_UP, 200);
		phone.touch(764, 20);
		phone.frames(20);
		assertEquals("the pause button opens the pause menu", 11, GameEngine.levelIndex);
		phone.key(56);
		phone.key(53);
		assertTrue("Resume, its first entry, goes back to the level", phone.until(15, 60));
		phone.touch(764, 20);
		phone.frames(20);
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("Help, the fourth entry, shows the help text", phone.until(14, 60));
		assertEquals("laid out in the help layout's box", GameEngine.getText(72), GameEngine.currentText);
		phone.key(4);
		assertTrue("back to the pause menu", phone.until(11, 60));
		// Restart level (row 67) and yes: the level as it began, its street, the player at his start, the time afresh
		int time = GameEngine.counters[3], score = GameEngine.levelFlags;
		choose(phone, 67);
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("restarted", phone.until(15, 60));
		phone.frames(10);
		assertEquals("the player at his start", start, GameEngine.player.posX);
		assertEquals("the street drawn", sky, phone.frame.getPixel(400, 150));
		assertTrue("the time counted afresh", GameEngine.counters[3] < time);
		assertTrue("and the score, which the outlaw's fall raised", score > 0 && GameEngine.levelFlags == 0);
		assertNotNull("its opening lines", GameEngine.activeDialog);
		// Main menu (row 43) and yes leave the level; Play goes back into it
		phone.touch(764, 20);
		phone.frames(20);
		choose(phone, 43);
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("the main menu", phone.until(6, 200));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue(phone.until(4, 60));
		phone.frames(5);
		for (int f = 0; f < 400 && !GameEngine.gameOver; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue(phone.until(15, 30));
		phone.frames(20);
		assertEquals("the level's records again, the left level's released", 5, GameEngine.objectCount);
		assertNotNull("its opening lines", GameEngine.activeDialog);
		phone.touch(764, 20);
		phone.frames(20);
		assertEquals("and the pause button opens the pause menu", 11, GameEngine.levelIndex);
	}

	private static boolean outlawStanding()
	{
		for (int i = 0; i < GameEngine.numEntities; i++)
			if (GameEngine.entities[i] != null && GameEngine.entities[i].type == 30 && GameEngine.entities[i].stats[1] > 0)
				return true;
		return false;
	}

	/** Down until the pause menu's focused row is the one given, then fire. */
	private static void choose(Phone phone, int row)
	{
		for (int n = 0; n < 6 && (GameEngine.itemCursor < 0 || (GameEngine.itemBuffer[GameEngine.itemCursor] & 268435455) != row); n++)
			phone.key(56);
		phone.key(53);
	}

	/** A touch on the pad's row (y 360) at x, then six frames. */
	private static void pad(Phone phone, int action, int x)
	{
		long now = SystemClock.uptimeMillis();
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 360, 0));
		phone.frames(6);
	}

	private static void hold(Phone phone, int code, int frames)
	{
		long now = SystemClock.uptimeMillis();
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		phone.frames(frames);
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
		phone.frames(2);
	}
}
