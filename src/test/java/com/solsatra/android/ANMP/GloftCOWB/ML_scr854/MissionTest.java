/*
 * Plays level 1 to its end and checks the report: the unlocked count, what the Ghost5 profile
 * stores, and that the report's OK loads level 2, whose counters start from zero and whose outlaw
 * again walks up; report() is the path ContinueTest also takes.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest
{
	/** Level 1 played to its end: the outlaw felled, right to the sign post (drawn), fire there; the report. */
	static Phone report()
	{
		Phone phone = LevelTest.play();
		// Positions carry 8 fraction bits, so posX >> 8 is in pixels; right is pressed until x
		// reaches 1500 or 150 presses have passed.
		for (int f = 0; f < 150 && GameScreen.player.posX >> 8 < 1500; f++)
			phone.key(54);
		// Up is then pressed in short steps until y is 300 or less, to stand inside the sign
		// post's trigger box.
		for (int f = 0; f < 30 && GameScreen.player.posY >> 8 > 300; f++)
		{
			phone.key(50);
			phone.frames(4);
		}
		boolean drawn = false;
		// effects up to effectCount2 is the list the level draws; kind 32 is the sign post.
		for (int i = 0; i < GameScreen.effectCount2; i++)
			drawn |= GameScreen.effects[i].kind == 32;
		assertTrue("the sign post is in the list the level draws", drawn);
		phone.key(53);
		// Fire at the post must reach state 19 within 20 frames; the report, state 21, follows
		// within 60 more.
		assertTrue("the sign post completes the mission", phone.until(19, 20));
		assertTrue("the report follows", phone.until(21, 60));
		return phone;
	}

	@Test
	public void fireAtTheSignPostEndsTheLevelWithTheReportSavesLevelTwoUnlockedAndOkPlaysIt()
	{
		Phone phone = report();
		assertEquals(1, GameScreen.currentLevel);
		assertEquals("level 2 is unlocked", 2, GameScreen.progress);
		byte[] saved = MathUtil.loadBytes("Ghost5");
		// Offset 8 of the profile holds the unlocked count, 2, and offset 6 holds 1, matching
		// currentLevel.
		assertEquals("and saved", 2, MathUtil.readShort(saved, 8));
		assertEquals(1, MathUtil.readShort(saved, 6));
		phone.frames(40);
		// the report's OK, the left soft key, loads the next level; its briefing waits for a key
		phone.touch(40, 460);
		assertTrue("OK loads the next level", phone.until(4, 40));
		// Same loop as in ContinueTest: 24 frames then fire, at most 20 times, until the level
		// runs in state 15.
		for (int f = 0; f < 20 && GameScreen.currentState != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("level 2 starts", 15, GameScreen.currentState);
		assertEquals(1, GameScreen.currentLevel);
		// counters2[0] and counters2[2] are the felled and gold counts; a sum of 0 shows that both
		// were reset.
		assertEquals("its report counts afresh: nothing felled, no gold yet", 0, GameScreen.counters2[0] + GameScreen.counters2[2]);
		for (int f = 0; f < 40 && GameScreen.dialog == null; f++)
			phone.frames(1);
		assertNotNull("and plays: its opening lines", GameScreen.dialog);
		Actor outlaw = FightTest.outlaw();
		// x is taken before 20 frames are drawn, so the movement is measured over those frames.
		int x = outlaw.posX;
		phone.frames(20);
		assertTrue("its outlaw walks up to the player", outlaw.posX < x && outlaw.posX > GameScreen.player.posX);
	}
}
