/*
 * Enters level 1 and taps fire so the outlaw, actor kind 30, is shot while it walks toward the
 * player; it must fall to state 20 before any blow lands and then leave the actor list.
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
public class FightTest
{
	/**
	 * Scans the first entityCount slots of GameScreen.actors, skipping empty ones, and returns the
	 * first kind-30 actor, or null once none remains; the last assertion relies on that null, and
	 * LevelTest and MissionTest reuse the lookup.
	 */
	static Actor outlaw()
	{
		for (int i = 0; i < GameScreen.entityCount; i++)
			if (GameScreen.actors[i] != null && GameScreen.actors[i].kind == 30)
				return GameScreen.actors[i];
		return null;
	}

	@Test
	public void theOutlawWalksUpToThePlayerAndShotsFellIt()
	{
		Phone phone = LevelTest.enter();
		// Fire is tapped up to five times until the opening dialogue appears.
		for (int f = 0; f < 5 && GameScreen.dialog == null; f++)
			phone.tap(53);
		assertNotNull("the opening dialogue", GameScreen.dialog);
		Actor outlaw = outlaw();
		assertNotNull(outlaw);
		// The starting x and params[1], the outlaw's health as the assertions read it, are kept to
		// measure its movement and the damage.
		int x = outlaw.posX, health = outlaw.params[1];
		// fire tapped while the opening lines show: the outlaw walks up, the shots meet it on the way
		for (int f = 0; f < 10 && outlaw.params[1] == health; f++)
			phone.tap(53);
		// The outlaw must have moved left yet still stand to the right of the player, so it walked
		// up without passing him.
		assertTrue("the outlaw walks up to the player", outlaw.posX < x && outlaw.posX > GameScreen.player.posX);
		assertTrue("a shot lowers its health", outlaw.params[1] < health);
		for (int f = 0; f < 20 && outlaw.params[1] > 0; f++)
			phone.tap(53);
		assertEquals("felled", 20, outlaw.state);
		// The player's params[2] still equals params[1] only if no blow has lowered it.
		assertEquals("before its blow lands", GameScreen.player.params[1], GameScreen.player.params[2]);
		phone.frames(40);
		assertEquals("and gone", null, outlaw());
	}
}
