package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest
{
	/** From the launcher through New game and the difficulty it opens on (the stored mode) into level 1, past its briefing. */
	static Phone enter()
	{
		Phone phone = new Phone();
		assertTrue(phone.until(3, 400));
		phone.frames(20);
		phone.key(23);
		assertTrue("the centre key leaves the title", phone.until(6, 20));
		phone.frames(40);
		phone.key(56);
		phone.frames(20);
		phone.key(56);
		phone.frames(20);
		phone.key(53);
		assertTrue("New game asks for the difficulty", phone.until(10, 40));
		phone.frames(30);
		int mode = GameScreen.currentMode;
		assertEquals("the difficulty choice opens on the stored mode", mode, GameScreen.itemIndex);
		phone.key(53);
		assertEquals("fire without a move takes that mode", mode, GameScreen.currentMode);
		for (int f = 0; f < 20 && GameScreen.currentState != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("the briefing leads into the level", 15, GameScreen.currentState);
		return phone;
	}

	/**
	 * Into level 1, fire tapped from its start: the taps close the opening lines and shoot down the outlaw as it
	 * walks up, before its blows (which stun the player each time) reach.
	 */
	static Phone play()
	{
		Phone phone = enter();
		for (int f = 0; f < 60 && (GameScreen.dialog != null || GameScreen.activeCutscene != null
				|| FightTest.outlaw() != null && FightTest.outlaw().params[1] > 0); f++)
			phone.tap(53);
		return phone;
	}

	@Test
	public void theLevelDrawsThePlayerWhoDashesRightAndPicksUpTheGold()
	{
		Phone phone = play();
		assertEquals("a key ends the dialogue", null, GameScreen.dialog);
		boolean drawn = false;
		for (int i = 0; i < GameScreen.effectCount2; i++)
			drawn |= GameScreen.effects[i] == GameScreen.player;
		assertTrue("the player is in the list the level draws", drawn);
		int x = GameScreen.player.posX;
		for (int f = 0; f < 60 && GameScreen.counters2[2] == 0; f++)
			phone.key(54);
		assertTrue("the player moves right", GameScreen.player.posX > x);
		assertEquals("the bag of gold is picked up", 1, GameScreen.counters2[2]);
	}
}
