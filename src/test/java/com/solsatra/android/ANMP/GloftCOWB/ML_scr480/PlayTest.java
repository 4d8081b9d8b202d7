package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
	public void levelOneDrawsItsActorsTalksThenThePlayerWalksPicksUpTheGoldShootsAndPauses()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("level select", phone.until(7, 60));
		phone.frames(60);
		phone.key(53);
		assertTrue("loading the level", phone.until(4, 60));
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 1", phone.until(15, 30));
		phone.frames(10);
		assertTrue("the player is in the list the frame draws", drawn(GameScene.player));
		assertNotNull("the opening script's lines show", GameScene.overlay);
		for (int n = 0; n < 6 && GameScene.overlay != null; n++)
		{
			phone.key(53);
			phone.frames(10);
		}
		assertNull("fire closes them", GameScene.overlay);
		// the HUD's life bar (layout 1: 100 px from x 30 at y 7..14) shows the player's health: half of it, half the bar
		GameScene.player.params[2] = GameScene.player.params[1] / 2;
		phone.frames(3);
		int fill = phone.frame.getPixel(30, 10);
		int width = 0;
		while (width < 100 && phone.frame.getPixel(30 + width, 10) == fill)
			width++;
		assertEquals("the life bar shows the health", 50, width, 8);
		// the outlaw walks up and strikes: fire on until the shots fell it (50 points), then the street is free;
		// the fight itself is FightTest's, and with the outlaw's random moves the player may not outlast it, so here
		// the player has the health to
		GameScene.player.params[2] = 1000;
		Actor outlaw = null;
		for (int i = 0; i < GameScene.actorCount; i++)
			if (GameScene.actors[i].kind == 30)
				outlaw = GameScene.actors[i];
		// (taps ten frames apart, as FightTest's: on the game's clock closer ones do not shoot it)
		for (int n = 0; n < 60 && outlaw.state != 20; n++)
		{
			phone.key(53);
			phone.frames(4);
		}
		assertEquals("the shots fell the outlaw", 20, outlaw.state);
		phone.frames(40);
		int x = GameScene.player.posX;
		int score = GameScene.score;
		// the walk's speed follows the real time between frames, so the key is held until the score moves (at most 150)
		hold(phone, 54, 150);
		assertTrue("the player walks right", GameScene.player.posX > x);
		assertEquals("over the bag of gold, which scores", score + 100, GameScene.score);
		phone.frames(30);
		int ammo = GameScene.player.getAmmo();
		phone.key(53);
		phone.frames(20);
		// one round, or the reload that an emptied gun takes
		assertTrue("fire: the player shoots", GameScene.player.getAmmo() != ammo);
		phone.key(4);
		assertTrue("the back key opens the pause menu", phone.until(11, 30));
		phone.frames(20);
		// the labels are drawn on the buttons (white letters on Resume's button, y 90..110), and the help text in its box
		assertTrue("the pause menu's buttons show their labels", light(phone, 145, 92, 335, 108, true) > 20);
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("Help, its fourth entry, shows the help text", phone.until(14, 60));
		phone.frames(20);
		assertTrue("the help page shows its text", light(phone, 30, 60, 450, 260, false) > 100);
		phone.key(4);
		assertTrue("back to the pause menu", phone.until(11, 60));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("Resume, its first entry, goes back to the level", phone.until(15, 60));
		// a double tap of the left key dashes (state 22, its dust from sheet 7) far further than a step
		phone.frames(20);
		x = GameScene.player.posX;
		phone.key(52);
		phone.key(52);
		assertEquals("a double tap dashes", 22, GameScene.player.state);
		assertTrue("far", GameScene.player.posX < x - (100 << 8));
		// a finger on the touch pad's right (its centre at 80, 240) walks him; slid to the centre it stops him, and
		// slid back to the right it walks him again
		phone.frames(30);
		long down = SystemClock.uptimeMillis();
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 140, 240, 0));
		phone.frames(10);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 80, 240, 0));
		phone.frames(10);
		x = GameScene.player.posX;
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 140, 240, 0));
		phone.frames(10);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 140, 240, 0));
		assertTrue("the pad walks him again", GameScene.player.posX > x);
	}

	/** Pixels of the box that are white (light) or not. */
	private static int light(Phone phone, int x0, int y0, int x1, int y1, boolean light)
	{
		int count = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((android.graphics.Color.green(phone.frame.getPixel(x, y)) > 200) == light
						&& (android.graphics.Color.red(phone.frame.getPixel(x, y)) > 200) == light)
					count++;
		return count;
	}

	private static boolean drawn(Actor actor)
	{
		for (int i = 0; i < GameScene.countEA; i++)
			if (GameScene.effectPool[i] == actor)
				return true;
		return false;
	}

	private static void hold(Phone phone, int code, int frames)
	{
		long now = SystemClock.uptimeMillis();
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		int score = GameScene.score;
		for (int f = 0; f < frames && GameScene.score == score; f++)
			phone.frames(1);
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
		phone.frames(2);
	}
}
