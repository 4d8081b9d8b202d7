package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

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
		// the opening lines are closed by a tap on each while it waits (a tap is a one-frame press, which the
		// line takes for itself; a tap with no line waiting would fire)
		phone.frames(8);
		for (int n = 0; n < 4 && GameScreen.activeGameLoop != null; n++)
		{
			phone.touch(200, 30);
			phone.frames(12);
		}
		// the outlaw walks up to the player and strikes until the player falls
		assertTrue("mission failed", phone.until(20, 600));
		phone.frames(60);
		// the right soft key (Exit) unloads the level to the main menu
		phone.touch(370, 228);
		assertTrue("the main menu", phone.until(6, 200));
	}
}
