package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionFailedTest
{
	@Test
	public void theOutlawsBlowsFellAPlayerWhoDoesNotFightThenTheFailedScreenTriesAgainAndExitsToTheMainMenu()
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
		int health = GameEngine.player.stats[2], tries = GameEngine.counters[4];
		phone.frames(2);
		int street = phone.frame.getPixel(400, 300);
		// the outlaw walks up while the opening lines wait and strikes from 3 tiles off; its blows reach the player
		assertTrue("mission failed", phone.until(20, 600));
		assertEquals("the player fell", 0, GameEngine.player.stats[2]);
		assertTrue("its actors stay for the try (the failed screen stops the sounds)", GameEngine.numEntities > 0);
		phone.frames(60);
		assertTrue("the failed screen darkens the street", phone.frame.getPixel(400, 300) != street);
		// the left soft key, OK, tries again: the level as it began, the try counted for the report
		phone.key(-6);
		assertTrue("try again", phone.until(15, 60));
		phone.frames(2);
		assertEquals("the player's health again", health, GameEngine.player.stats[2]);
		assertEquals("one try more", tries + 1, GameEngine.counters[4]);
		assertTrue("and beaten again", phone.until(20, 600));
		phone.frames(60);
		// the right soft key, Exit
		phone.key(-7);
		assertTrue("the main menu", phone.until(6, 300));
	}
}
