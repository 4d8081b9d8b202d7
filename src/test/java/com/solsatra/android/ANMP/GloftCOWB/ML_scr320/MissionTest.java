/*
 * Plays level 1 to its end after one failed try. The outlaw fells an idle player, and the failed
 * screen's back key restarts the level. The player then shoots the outlaw down, pages through the
 * dialogue, walks to the sign post and taps Fire. The test then checks the report screen, the
 * unlocked level and the Ghost5 profile record. Last, it checks that the report's OK starts level
 * 2 with fresh stats.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest
{
	@Test
	public void aTryAgainThenATapOnFireAtTheSignPostEndsTheLevelWithTheReportCountingTheTrySavesLevelTwoUnlockedAndOkPlaysIt()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		// the outlaw fells a player who does not fight; the failed screen's back key tries again
		assertTrue("mission failed", phone.until(20, 400));
		phone.frames(40);
		// The try counter before the retry; the report must show it one higher.
		int tries = GameScreen.levelStats[4];
		phone.key(4);
		assertTrue("try again", phone.until(15, 200));
		// Fires until the outlaw (type 30) has no health left, with at most ten shots.
		for (int f = 0; f < 10 && PlayTest.unit(30).attrs[1] > 0; f++)
		{
			phone.key(53);
			phone.frames(2);
		}
		for (int f = 0; f < 10 && GameScreen.hudSprite != null; f++)
		{
			phone.drag(160, 120);
			phone.frames(20);
		}
		// posX >> 8 gives whole units; key 54 walks until the player reaches 740, with at most 80
		// presses.
		for (int f = 0; f < 80 && GameScreen.gameCore.posX >> 8 < 740; f++)
			phone.key(54);
		phone.frames(30);
		// If the walk ran past 760, key 52 brings the player back to 760 or less before the tap.
		for (int f = 0; f < 10 && GameScreen.gameCore.posX >> 8 > 760; f++)
		{
			phone.key(52);
			phone.frames(6);
		}
		phone.frames(10);
		int progress = GameScreen.progress;
		// a tap on the Fire button presses the key the sign post waits for (key 53)
		phone.touch(285, 210);
		assertTrue("a tap on Fire at the sign post completes the mission", phone.until(19, 20));
		assertTrue("the report follows", phone.until(21, 60));
		assertEquals("the next level is unlocked", progress + 1, GameScreen.progress);
		assertEquals("the report counts the try (row 18, 50 less each)", tries + 1, GameScreen.levelStats[4]);
		// The profile keeps the unlocked count as a short at offset 8 and the continue flag at
		// byte 3.
		byte[] saved = MathUtil.loadRecord("Ghost5");
		assertEquals("and saved", GameScreen.progress, MathUtil.readShort(saved, 8));
		assertEquals("with a game to continue", 1, saved[3]);
		phone.frames(40);
		// the report's left soft key, OK, loads the next level (its briefing waits for a key)
		phone.touch(20, 228);
		assertTrue("OK loads the next level", phone.until(4, 20));
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("a key starts it", 15, GameScreen.currentScreen);
		assertEquals("level 2", 1, GameScreen.levelIndex);
		assertEquals("its report counts afresh: nothing felled yet", 0, GameScreen.levelStats[0]);
		phone.frames(20);
		assertTrue("level 2 plays: its opening lines show", GameScreen.hudSprite != null);
		assertTrue("and its outlaw walks up to the player", PlayTest.unit(30).posX - GameScreen.gameCore.posX >> 8 < 100);
	}
}
