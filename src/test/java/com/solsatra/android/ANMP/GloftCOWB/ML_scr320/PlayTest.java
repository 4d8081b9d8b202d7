/*
 * Exercises level 1 play through the Phone harness. The fire key spends ammo and hurts the outlaw
 * until it is felled, and drags page through and close the opening dialogue. Taps on the pad walk
 * the player to the gold, and a thumb held, slid away and slid back makes the player walk again.
 * The test also drives a unit's arc directly through its attrs and builds a type-27 unit from a
 * raw spawn record. The unit helper is shared with MissionTest.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
	/**
	 * Returns the first non-null entry of GameScreen.npcs with the given type, or null when none
	 * has it, as after the gold (type 15) is picked up.
	 */
	static Unit unit(int type)
	{
		for (int i = 0; i < GameScreen.npcs.length; i++)
			if (GameScreen.npcs[i] != null && GameScreen.npcs[i].type == type)
				return GameScreen.npcs[i];
		return null;
	}

	@Test
	public void playLoadsLevelOneWhereShotsFellTheOutlawDialogueDragsTurnAndThePlayerWalksToTheGold()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		assertTrue("Play loads level 1", phone.until(4, 60));
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("the briefing leads into the level", 15, GameScreen.currentScreen);
		assertNotNull("the touch controls' sheet", GameScreen.animSheets[37]);
		assertNotNull("the opening dialogue", GameScreen.hudSprite);
		Unit outlaw = unit(30);
		assertNotNull("the outlaw", outlaw);
		int ammo = GameScreen.gameCore.currentSlotAmmo();
		int health = outlaw.attrs[1];
		// fire while the opening lines wait: the outlaw walks up and strikes the player who does not shoot
		phone.key(53);
		phone.frames(10);
		assertTrue("the fire key shoots: one round less", GameScreen.gameCore.currentSlotAmmo() < ammo);
		assertTrue("the shot hits the outlaw", outlaw.attrs[1] < health);
		// Up to ten more shots, stopping once health is 0 or below; the outlaw must then be in
		// state 20.
		for (int f = 0; f < 10 && outlaw.attrs[1] > 0; f++)
		{
			phone.key(53);
			phone.frames(2);
		}
		assertEquals("felled", 20, outlaw.state);
		for (int f = 0; f < 10 && GameScreen.hudSprite != null; f++)
		{
			phone.drag(160, 120);
			phone.frames(20);
			// the box's fill (sprites[9] frame 0) between its text lines: the top box (y 30) or the lower one (y 200)
			int box = 0;
			// Samples 200 columns on two rows, y 30 and y 200, since the step of 170 yields only
			// those two, and keeps the top three bits of each channel. More than 150 matches of
			// the 400 samples means a box is drawn.
			for (int x = 100; x < 300; x++)
				for (int y = 30; y <= 200; y += 170)
					if ((phone.frame.getPixel(x, y) & 0xe0e0e0) == 0x202040)
						box++;
			assertTrue("the dialogue box shows while drags turn its pages", GameScreen.hudSprite == null || box > 150);
		}
		assertNull("drags turn the dialogue's pages and close it", GameScreen.hudSprite);
		int x = GameScreen.gameCore.posX;
		int score = GameScreen.baseScore;
		// Taps the pad's right side until the score changes, with at most 80 taps; the gold must
		// add exactly 100.
		for (int f = 0; f < 80 && GameScreen.baseScore == score; f++)
		{
			phone.touch(100, 180);
			phone.frames(10);
		}
		assertTrue("the pad's right side walks the player right", GameScreen.gameCore.posX > x);
		assertEquals("the bag of gold is picked up", score + 100, GameScreen.baseScore);
		phone.frames(30);
		assertNull("and gone", unit(15));
		// a thumb held on the pad's right side, slid into its centre and back right
		long now = SystemClock.uptimeMillis();
		// One down time and no up between the moves keep this a single gesture from press to
		// release.
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 180, 0));
		phone.frames(6);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 180, 0));
		phone.frames(6);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 180, 0));
		phone.frames(6);
		x = GameScreen.gameCore.posX;
		phone.frames(10);
		assertTrue("back on the pad's right side the player walks again", GameScreen.gameCore.posX > x);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 180, 0));
		phone.frames(6);
		// an item thrown along an arc of whole units, as the player's flash throws them, behind the player
		int toX = (GameScreen.gameCore.posX >> 8) - 80;
		int toY = GameScreen.gameCore.posY >> 8;
		// State 2 with attrs 4..9 as three points in whole units: 4/5 at 40 left of the player,
		// 8/9 at 60 left and 70 higher, 6/7 at 80 left. The asserts expect the item to rest on 6/7
		// after 12 frames.
		Unit item = Unit.createPlayerUnit(GameScreen.gameCore.posX, GameScreen.gameCore.posY, 0);
		item.state = 2;
		item.layer = 100;
		item.attrs[4] = toX + 40;
		item.attrs[5] = toY;
		item.attrs[8] = toX + 20;
		item.attrs[9] = toY - 70;
		item.attrs[6] = toX;
		item.attrs[7] = toY;
		phone.frames(12);
		assertEquals("flies its arc and lands at its end", toX << 8, item.posX);
		assertEquals("on the street", toY << 8, item.posY);
		// a type-27 spawn record as the level pack stores it, data[13] 2: the charger, whose attrs[14] is 5
		Unit rider = Unit.createUnit(27, new short[] { 27, -1, 200, 100, 0, 0, 0, 20, 50, 0, 0, 0, 0, 2, 0, 0, 0, 3 });
		assertEquals("a type-27 record loads", 5, rider.attrs[14]);
		assertFalse("and isStationary answers: not while it waits", rider.isStationary());
	}
}
