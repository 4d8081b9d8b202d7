package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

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
	public void theOutlawBeatsAPlayerWhoDoesNotFightAndTheFailedScreenLeadsToTheMainMenu()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.key(56);
		phone.key(53);
		phone.until(4, 50);
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		int x = GameScreen.player.posX;
		for (int tries = 0; tries < 2; tries++)
		{
			// the opening lines are closed by a tap on each while it waits (a tap is a one-frame press, which the
			// line takes for itself; a tap with no line waiting would fire)
			phone.frames(8);
			for (int n = 0; n < 4 && GameScreen.dialogBox != null; n++)
			{
				phone.touch(200, 30);
				phone.frames(12);
			}
			// the outlaw walks up to the player and strikes until the player falls
			assertTrue("mission failed", phone.until(20, 600));
			phone.frames(60);
			if (tries == 1)
				break;
			// the left soft key (OK) tries again: the level afresh, the try counted for the report
			phone.touch(30, 228);
			phone.frames(10);
			assertEquals("try again", 15, GameScreen.stage);
			assertEquals("the player at the start", x, GameScreen.player.posX);
			assertEquals("the try counted", 1, GameScreen.counters[4]);
		}
		// the right soft key (Exit) unloads the level to the main menu
		phone.touch(370, 228);
		assertTrue("the main menu", phone.until(6, 200));
	}
}
