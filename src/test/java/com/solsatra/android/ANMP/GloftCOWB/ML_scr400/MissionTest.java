package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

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
	public void fireAtTheSignPostCompletesTheLevelUnlocksTheNextThenTheReportGoesOn() throws Exception
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.key(56);
		phone.key(53);
		phone.until(4, 50);
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		int score = fellTheOutlawThenRollToTheSignPost(phone);
		assertEquals("one bag of gold adds 100", score + 100, GameScreen.runningScore);
		assertEquals("and counts one item", 1, GameScreen.stats[2]);
		// the sign post shows there, the player in its box: its yellow board (far more green than blue, unlike
		// the street's tan) below the HUD, once the roll is over
		phone.frames(20);
		int board = 0;
		for (int y = 60; y < 200; y++)
			for (int x = 200; x < 380; x++)
				if ((phone.frame.getPixel(x, y) >> 8 & 255) - (phone.frame.getPixel(x, y) & 255) > 90)
					board++;
		assertTrue("the sign post drawn", board > 100);
		assertTrue("mission complete", phone.keyUntil(53, 19, 10));
		assertEquals("the next level unlocked and saved", 2, Phone.saved()[8]);
		assertTrue("the report after the fade", phone.until(21, 100));
		// the left soft key goes on to the next level's loading
		phone.key(-6);
		assertEquals(4, GameScreen.stage);
		assertEquals(1, GameScreen.currentLevel);
		assertEquals("saved as the level to continue", 1, Phone.saved()[6]);
		// level 2 loads its own packs: its opening lines greet level 2
		assertTrue("level 2 plays", phone.keyUntil(53, 15, 60));
		assertTrue(GameScreen.strings[0], GameScreen.strings[0].contains("level 2"));
		// level 2's report counts level 2 alone: its score, its outlaw and its bag
		assertEquals("level 2's score 50 with its outlaw", 50, fellTheOutlawThenRollToTheSignPost(phone));
		phone.frames(20);
		assertTrue("level 2 complete", phone.keyUntil(53, 19, 10));
		assertTrue(phone.until(21, 100));
		assertEquals("Enemies", 1, GameScreen.stats[0]);
		assertEquals("Items", 1, GameScreen.stats[2]);
	}

	/** Closes the opening lines, fires until the outlaw is down, then rolls right over the bag of gold to the sign
	 * post at the map's right end, where fire in its box runs script 2; gives the score before the roll. */
	private static int fellTheOutlawThenRollToTheSignPost(Phone phone)
	{
		phone.frames(10);
		for (int n = 0; n < 10 && (GameScreen.dialogBox != null || GameScreen.activeDialog != null); n++)
			phone.key(53);
		// the outlaw walks up and fights back: fire until it is down
		for (int n = 0; n < 10 && outlawStanding(); n++)
			phone.key(53);
		int score = GameScreen.runningScore;
		for (int n = 0; n < 60 && GameScreen.player.posX < (785 << 8); n++)
			phone.key(54);
		return score;
	}

	private static boolean outlawStanding()
	{
		for (Actor actor : GameScreen.actors)
			if (actor != null && actor.type == 30 && actor.params[1] > 0)
				return true;
		return false;
	}
}
